/*
 * Drives the app's main tab screen under Robolectric against the local ApiServer that AppTestBase
 * starts, checking what the home, stories and me tabs show and which screen each tap opens. Each
 * test first seeds the server's members, orders or tokens and the shared user preferences. It then
 * opens a tab through openTab and waits with until or awaitColour for the app's background
 * requests and image loads to reach the main looper. Finally it reads started intents, toasts and
 * popups through Robolectric shadows. server.calls, cleared by the base class before each test,
 * lists the API names the app called in order, so a test can check which requests went out and
 * which did not.
 */
package com.elreno.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.application.MyApplication;
import com.elreno.android.widget.RecycledImageView;
import com.elreno.host.AppTestBase;
import com.jauker.widget.BadgeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Home, stories and me tabs, from the main screen against the replacement server. */
public class TabsScreensTest extends AppTestBase {

	/** Opens the main screen the splash opens and shows the tab at index, as a tap on it would. */
	private static <T extends Activity> T openTab(int index, Class<T> type) {
		// The static position is set before MainActivity is built, and the tab is also switched
		// after setup, so the requested index is current either way.
		MyApplication.mainPosition = index;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getTabHost().setCurrentTab(index);
		// The tab's embedded screen sits under android.R.id.content of the current tab view; the
		// context of its first child is that screen, and the cast fails with ClassCastException if
		// the index opens another type.
		ViewGroup content = (ViewGroup) main.getTabHost().getCurrentView().findViewById(android.R.id.content);
		return type.cast(content.getChildAt(0).getContext());
	}

	/** A member the server knows, logged in as LoginActivity stores it. */
	private static JSONObject login(String id) throws Exception {
		// Registering the member in server.members lets authenticated calls for this id resolve;
		// the avatar points at a server file whose centre colour later tests wait for.
		JSONObject member = new JSONObject().put("MemberId", id).put("NickName", "小明")
				.put("Avator", server.fileUrl("home/set2.png")).put("PushMessageStatus", 0);
		server.members.put(id, member);
		// The token comes from the server, so the app's requests carrying it are accepted as this
		// member's.
		String token = server.newToken(id);
		// commit() writes synchronously, so the preferences are in place before the tab is opened
		// and reads them.
		MyApplication.getSharedUserInfo().edit().putString("token", token).putString("MemberId", id)
				.putString("NickName", "小明").putString("Avator", member.getString("Avator"))
				.putBoolean("IsRegistered", true).commit();
		return member;
	}

	private static void order(String id, String memberId, int status) throws Exception {
		// Orders are keyed by id on the server; the member id decides whose badges and lists count
		// them, and status is the integer the badge test groups by.
		server.orders.put(id, new JSONObject().put("SaleOrderId", id).put("MemberId", memberId).put("Status", status));
	}

	private static int colourOf(ImageView view) {
		// Only a BitmapDrawable's pixels can be read here; any other drawable, or none, yields 0.
		Drawable d = view.getDrawable();
		Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		// Samples the centre pixel, so a border or rounding on the loaded image does not matter; 0
		// is transparent black, which no awaited opaque colour equals, so waiting goes on.
		return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** Lets the image loader fetch from the server until the view shows that colour. */
	private static void awaitColour(ImageView view, int colour) throws Exception {
		// until runs the main looper between checks, letting the loader's callbacks apply the
		// image, and fails after 60 s.
		until(() -> colourOf(view) == colour);
	}

	private static String started(Activity a) {
		// getNextStartedActivity removes the intent it returns from the shadow's queue, so
		// successive calls see successive starts; null means nothing was started.
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	private static RecycledImageView bannerImage(ViewPager pager, int page) {
		// No smooth scroll, so the page is current at once; settle0 then runs the posted work that
		// lays out and binds the page.
		pager.setCurrentItem(page, false);
		settle0();
		// Banner files are numbered from 1, so page 0 shows banner1.png.
		String url = server.fileUrl("home/banner" + (page + 1) + ".png");
		// ViewPager keeps only a few pages as children and their order need not match the page
		// index, so the page is found by the URL its image view was given.
		for (int i = 0; i < pager.getChildCount(); i++) {
			RecycledImageView iv = (RecycledImageView) pager.getChildAt(i).findViewById(R.id.iv_1);
			if (url.equals(iv.path)) {
				return iv;
			}
		}
		throw new AssertionError("no page " + page);
	}

	private static void settle0() {
		// idle runs every task already due without moving the looper's clock, unlike settle, which
		// advances app time.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void homeShowsBannersAndSetsFromTheServerAndPagesEvery5s() throws Exception {
		MainFirstActivity home = openTab(0, MainFirstActivity.class);
		ViewPager pager = (ViewPager) home.findViewById(R.id.adv_pager);
		// The adapter is set only once the HOMEINDEX answer has been parsed on the main thread.
		until(() -> pager.getAdapter() != null);
		assertEquals("HOMEINDEX", server.calls.get(0));
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.viewGroup);
		assertEquals(3, pager.getAdapter().getCount());
		// One dot per banner, so the dots' count tracks the three banners the server returns.
		assertEquals(3, dots.getChildCount());
		ListView sets = (ListView) home.findViewById(R.id.lv_main);
		assertEquals(2, sets.getAdapter().getCount());
		// A null convertView makes the adapter build a fresh row, independent of what the list has
		// laid out.
		View first = sets.getAdapter().getView(0, null, sets);
		assertEquals("照片书", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
		// Images come from the server's URLs through the app's image loader.
		awaitColour(bannerImage(pager, 0), Color.parseColor("#e86a5c"));
		awaitColour((ImageView) first.findViewById(R.id.iv_1), Color.parseColor("#f2b134"));
		// The carousel is the top of the tab: the sets' list, given the focus as Android gives it
		// to the first focusable view, doesn't scroll it away.
		sets.requestFocus();
		// The list's grandparent is the scrolling container holding carousel and list; a scrollY
		// of 0 means the carousel is still at the top.
		assertEquals(0, ((View) sets.getParent().getParent()).getScrollY());

		// The carousel moves on by itself after 5 s, and the dots follow.
		long end = System.currentTimeMillis() + 6000;
		// A wall-clock limit of 6 s leaves one second beyond the 5 s period; each settle advances
		// app time by 100 ms, and the loop stops as soon as the page changes.
		while (pager.getCurrentItem() == 0 && System.currentTimeMillis() < end) {
			settle(100);
		}
		assertEquals(1, pager.getCurrentItem());
		// The current dot gets the point2 background and the others point1; getCreatedFromResId
		// tells which resource built each drawable.
		assertEquals(R.drawable.point2, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.point1, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
	}

	/** Threads running the home screen's code, such as its banner paging. */
	private static long homeThreads() {
		// startsWith also matches nested and anonymous classes such as MainFirstActivity$1, so a
		// thread counts when any frame of its stack is in the home screen's code.
		return Thread.getAllStackTraces().values().stream().filter(s -> Arrays.stream(s)
				.anyMatch(f -> f.getClassName().startsWith(MainFirstActivity.class.getName()))).count();
	}

	@Test
	public void bannerPagingEndsWithTheHomeScreen() throws Exception {
		// The baseline excludes threads left by earlier tests, so only the thread this screen
		// starts is counted.
		long before = homeThreads();
		ActivityController<MainFirstActivity> home = Robolectric.buildActivity(MainFirstActivity.class).setup();
		until(() -> ((ViewPager) home.get().findViewById(R.id.adv_pager)).getAdapter() != null);
		// Exactly one more thread must appear once the banners are loaded; the check after destroy
		// then expects it to end.
		until(() -> homeThreads() == before + 1);
		home.pause().stop().destroy();
		until(() -> homeThreads() == before);
	}

	@Test
	public void bannerLinksAndSetImagesRoute() throws Exception {
		MainFirstActivity home = openTab(0, MainFirstActivity.class);
		ViewPager pager = (ViewPager) home.findViewById(R.id.adv_pager);
		until(() -> pager.getAdapter() != null);

		((View) bannerImage(pager, 0).getParent()).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ProductList2Activity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("ProductSetId"));

		((View) bannerImage(pager, 1).getParent()).performClick();
		// The second banner leads to one product's detail.
		next = shadowOf(home).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("ProductId"));

		((View) bannerImage(pager, 2).getParent()).performClick();
		next = shadowOf(home).getNextStartedActivity();
		// The third banner opens a web page, its URL passed under the extra "path".
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(server.fileUrl("home/promo.html"), next.getStringExtra("path"));

		ListView sets = (ListView) home.findViewById(R.id.lv_main);
		// A tap on the second set's image opens that set's list, passing the set's id and its name
		// as "type".
		sets.getAdapter().getView(1, null, sets).findViewById(R.id.iv_1).performClick();
		next = shadowOf(home).getNextStartedActivity();
		assertEquals(ProductList2Activity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("ProductSetId"));
		assertEquals("台历", next.getStringExtra("type"));
	}

	@Test
	public void offlineHomeAndStoriesShowPlaceholderThatRetries() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored before the retry below.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network is how the app sees being offline here.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainFirstActivity home = openTab(0, MainFirstActivity.class);
		MainSecondActivity stories = openTab(1, MainSecondActivity.class);
		settle(300);
		// Offline, neither tab sends its request: the server saw no call at all.
		assertTrue(server.calls.isEmpty());
		for (Activity tab : new Activity[] { home, stories }) {
			View placeholder = tab.findViewById(R.id.iv_bg);
			assertEquals(View.VISIBLE, placeholder.getVisibility());
			// A tap on the placeholder retries, but while offline it only toasts the network error
			// and the placeholder stays visible.
			placeholder.performClick();
			settle0();
			assertEquals("网络连接异常，请检查网络", toast());
			assertEquals(View.VISIBLE, placeholder.getVisibility());
		}
		shadowOf(cm).setActiveNetworkInfo(online);
		// Back online, each tab's placeholder tap fetches again: home calls HOMEINDEX and stories
		// calls LISTTOPICS.
		home.findViewById(R.id.iv_bg).performClick();
		stories.findViewById(R.id.iv_bg).performClick();
		ViewPager pager = (ViewPager) home.findViewById(R.id.adv_pager);
		ListView topics = (ListView) stories.findViewById(R.id.lv_main);
		until(() -> pager.getAdapter() != null && topics.getAdapter() != null);
		assertTrue(server.calls.contains("HOMEINDEX") && server.calls.contains("LISTTOPICS"));
		assertEquals(View.GONE, home.findViewById(R.id.iv_bg).getVisibility());
		assertEquals(3, pager.getAdapter().getCount());
		// The stories list shows five topics, the same count as in the stories test.
		assertEquals(5, topics.getAdapter().getCount());
	}

	@Test
	public void storiesListFirstFiveTopicsAndOpenOneToShare() throws Exception {
		MainSecondActivity stories = openTab(1, MainSecondActivity.class);
		ListView list = (ListView) stories.findViewById(R.id.lv_main);
		until(() -> list.getAdapter() != null);
		assertTrue(server.calls.contains("LISTTOPICS"));
		// Only five topics are listed, whatever else the server's answer holds.
		assertEquals(5, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("宝宝的第一年", ((TextView) row.findViewById(R.id.tv_photo)).getText().toString());
		assertEquals("成长的每一个瞬间", ((TextView) row.findViewById(R.id.tv_info1)).getText().toString());
		awaitColour((ImageView) row.findViewById(R.id.iv_1), Color.parseColor("#48b8b0"));

		// Position 1 is the second topic, so its TopicId 2 appears in the story URL, the topicId
		// extra and the share link below.
		list.performItemClick(row, 1, 1);
		Intent open = shadowOf(stories).getNextStartedActivity();
		assertEquals(StoryActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(server.fileUrl("home/story.html?TopicId=2"), open.getStringExtra("story"));
		assertEquals("2", open.getStringExtra("topicId"));
		assertEquals("成长的每一个瞬间", open.getStringExtra("title"));

		StoryActivity story = Robolectric.buildActivity(StoryActivity.class, open).setup().get();
		// The WebView is the first child of the ll_wv container rather than a view found by id.
		android.webkit.WebView wv = (android.webkit.WebView) ((ViewGroup) story.findViewById(R.id.ll_wv)).getChildAt(0);
		assertEquals(open.getStringExtra("story"), shadowOf(wv).getLastLoadedUrl());
		// false lets the WebView load the link itself, so another story opens in place instead of
		// leaving the screen.
		assertFalse(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, server.fileUrl("home/story.html?TopicId=3")));
		story.findViewById(R.id.iv_right_btn).performClick();
		PopupWindow share = popup();
		share.getContentView().findViewById(R.id.ll_weixin).performClick();
		settle0();
		// Choosing a share target dismisses the popup before the success toast shows.
		assertFalse(share.isShowing());
		assertEquals(story.getString(R.string.share_success), toast());
		// The logged share ends with the share link carrying the topic's id.
		assertTrue(lastShare().endsWith(" http://m.share.example/Appshare/Topic?topicId=2"));
	}

	@Test
	public void meTabLoggedOutOffersLoginAndGatesEntries() throws Exception {
		// Index 3 is the me tab.
		MainFifthActivity me = openTab(3, MainFifthActivity.class);
		awaitCalls(1);
		// Only the home tab's request goes out; logged out, the me tab sends no MEMBERCENTER call.
		assertEquals("[HOMEINDEX]", server.calls.toString());
		assertEquals(View.VISIBLE, me.findViewById(R.id.ll_nologin).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.ll_login).getVisibility());
		me.findViewById(R.id.tv_login).performClick();
		assertEquals(LoginActivity.class.getName(), started(me));
		me.findViewById(R.id.tv_regist).performClick();
		assertEquals(RegistActivity.class.getName(), started(me));
		int[] gated = { R.id.rl_order, R.id.ll_no_payment, R.id.ll_indevelopment, R.id.ll_delivered, R.id.ll_done,
				R.id.rl_my_works, R.id.rl_my_coupon, R.id.rl_take_address, R.id.rl_recommend, R.id.rl_userinfo,
				R.id.rl_system_set };
		// Each gated entry, tapped while logged out, opens LoginActivity instead of its own
		// screen.
		for (int id : gated) {
			me.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), started(me));
		}
		me.findViewById(R.id.iv_avatar).performClick();
		// Logged out, the avatar offers no picture popup.
		assertNull(popup());
	}

	@Test
	public void meTabLoggedInShowsMemberAndOpensEachEntry() throws Exception {
		login("m4");
		order("o41", "m4", 2);
		MainFifthActivity me = openTab(3, MainFifthActivity.class);
		// The wait ends when isPush reads false; it defaults to true when absent, so the test uses
		// this as the sign that the member center answer was handled.
		until(() -> !MyApplication.getSharedUserInfo().getBoolean("isPush", true));
		assertTrue(server.calls.contains("MEMBERCENTER"));
		assertEquals(View.VISIBLE, me.findViewById(R.id.ll_login).getVisibility());
		assertEquals("小明", ((TextView) me.findViewById(R.id.tv_username)).getText().toString());
		assertEquals(me.getString(R.string.bind_phone), ((TextView) me.findViewById(R.id.tv_bind_phone)).getText().toString());
		awaitColour((ImageView) me.findViewById(R.id.iv_avatar), Color.parseColor("#9b6cd0"));

		int[] types = { R.id.rl_order, R.id.ll_no_payment, R.id.ll_indevelopment, R.id.ll_delivered, R.id.ll_done };
		// The order entries pass type 0 to 4, in the order of the types array.
		for (int type = 0; type < 5; type++) {
			me.findViewById(types[type]).performClick();
			Intent next = shadowOf(me).getNextStartedActivity();
			assertEquals(MyOrderActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(type, next.getIntExtra("type", -1));
		}
		int[] ids = { R.id.rl_my_works, R.id.rl_my_coupon, R.id.rl_take_address, R.id.rl_recommend, R.id.rl_userinfo,
				R.id.rl_system_set };
		Class<?>[] screens = { MyWorksActivity.class, MyCouponActivity.class, MyDeliveryAddressActivity.class,
				RecommendCodeActivity.class, UserinfoActivity.class, SystemSetActivity.class };
		// ids and screens are parallel arrays: entry i must open screens[i].
		for (int i = 0; i < ids.length; i++) {
			me.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), started(me));
		}
		me.findViewById(R.id.rl_help_support).performClick();
		Intent help = shadowOf(me).getNextStartedActivity();
		assertEquals(HelpAndSupportActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(server.fileUrl("home/help.html"), help.getStringExtra("path"));
	}

	@Test
	public void badgesCountTheMembersOrdersByStatus() throws Exception {
		login("m5");
		order("o51", "m5", 1);
		order("o52", "m5", 2);
		order("o53", "m5", 2);
		order("o54", "m5", 3);
		// The expected counts sum to four while m5 has five orders, so one status shows on no
		// badge, and the other member's order counts nowhere.
		order("o55", "m5", 5);
		order("o56", "other", 4);
		MainFifthActivity me = openTab(3, MainFifthActivity.class);
		until(() -> !MyApplication.getSharedUserInfo().getBoolean("isPush", true));
		int[] icons = { R.id.iv_no_payment, R.id.iv_indevelopment, R.id.iv_delivered, R.id.iv_done };
		String[] counts = { "2", "1", "0", "1" };
		for (int i = 0; i < 4; i++) {
			ViewGroup frame = (ViewGroup) me.findViewById(icons[i]).getParent();
			// The badge is the second child of the frame around each order icon.
			BadgeView badge = (BadgeView) frame.getChildAt(1);
			assertEquals(counts[i], badge.getText().toString());
			// A zero count hides its badge.
			assertEquals(counts[i].equals("0") ? View.GONE : View.VISIBLE, badge.getVisibility());
		}
	}

	@Test
	public void meTabWithExpiredTokenLogsOut() throws Exception {
		// The server never issued "gone", so the member center call is answered as an expired
		// token.
		MyApplication.getSharedUserInfo().edit().putString("token", "gone").putString("NickName", "小明").commit();
		MainFifthActivity me = openTab(3, MainFifthActivity.class);
		awaitToast(me.getString(R.string.token_past_due));
		// Logging out removes the stored token before LoginActivity opens.
		assertNull(MyApplication.getSharedUserInfo().getString("token", null));
		assertEquals(LoginActivity.class.getName(), started(me));
	}

	@Test
	public void avatarFromGalleryAndCropIsUploadedAndShown() throws Exception {
		JSONObject member = login("m6");
		MainFifthActivity me = openTab(3, MainFifthActivity.class);
		awaitColour((ImageView) me.findViewById(R.id.iv_avatar), Color.parseColor("#9b6cd0"));
		me.findViewById(R.id.iv_avatar).performClick();
		PopupWindow pop = popup();
		pop.getContentView().findViewById(R.id.tv_choose).performClick();
		assertFalse(pop.isShowing());
		// Choosing from the gallery dismisses the popup and starts a pick for a result.
		Intent pick = shadowOf(me).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// The gallery answers a picture; the app hands it to the crop screen, which writes the file.
		shadowOf(me).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		Intent crop = shadowOf(me).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop intent names the file it should write under "output"; no crop app runs here, so
		// the test writes an 80×80 JPEG there itself.
		File out = new File(((Uri) crop.getParcelableExtra("output")).getPath());
		Bitmap picture = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		FileOutputStream stream = new FileOutputStream(out);
		picture.compress(Bitmap.CompressFormat.JPEG, 95, stream);
		stream.close();

		// A cancelled crop changes nothing.
		server.calls.clear();
		// A cancelled crop must not upload: no call reaches the server.
		shadowOf(me).receiveResult(crop, Activity.RESULT_CANCELED, null);
		settle(300);
		assertTrue(server.calls.isEmpty());

		shadowOf(me).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// The Avator preference moves to the server's avatar path for m6 once the upload's answer
		// is handled.
		until(() -> MyApplication.getSharedUserInfo().getString("Avator", "").startsWith(server.fileUrl("avatar/m6-")));
		assertEquals("UPLOADHEADIMAGE", server.calls.get(0));
		// The shown avatar is 80 pixels wide, the picture that was cropped rather than the earlier
		// one.
		assertEquals(80, ((BitmapDrawable) ((ImageView) me.findViewById(R.id.iv_avatar)).getDrawable()).getBitmap().getWidth());
		String url = MyApplication.getSharedUserInfo().getString("Avator", "");
		// The server's member record now holds the same URL the app stored.
		assertEquals(url, member.getString("Avator"));
		// Fetching the stored URL returns the uploaded 80-pixel picture.
		InputStream in = new URL(url).openStream();
		Bitmap kept = BitmapFactory.decodeStream(in);
		in.close();
		assertEquals(80, kept.getWidth());
	}
}
