/*
 * Drives the start screens in Robolectric against the shared test server from AppTestBase: the
 * splash with its version check, the first-run guide, the main tabs and the coach marks. Each test
 * builds an activity, waits for the server's answers with awaitCalls or until, moves time on with
 * settle, and reads the next started activity from the shadow. Preferences and the static
 * MyApplication.mainPosition are set before the activity is built, because the screens read them
 * when they start. Tests that change the shared catalogue or an endpoint restore it in finally, so
 * later tests see the defaults.
 */
package com.elreno.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.application.MyApplication;
import com.elreno.android.databaseHelper.DatabaseHelper;
import com.elreno.android.model.Goods;
import com.elreno.android.util.Utils;
import com.elreno.android.widget.MyDialogProgressBar;
import com.elreno.android.widget.MyDialogTextView;
import com.elreno.host.AppTestBase;
import com.elreno.server.ApiServer;
import com.jauker.widget.BadgeView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start: splash with version check, first-run guide, the main tabs and coach marks. */
public class StartScreensTest extends AppTestBase {

	@Test
	public void splashChecksVersionThenOpensGuideOnFirstRun() throws Exception {
		WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		awaitCalls(1);
		assertEquals("APPVERSIONQUERY", server.calls.get(0));
		// Splitting the wait into 3900 and then 300 brackets the moment the splash moves on:
		// nothing has started after 3900, and the guide has started after 4200 in all.
		settle(3900);
		assertNull(shadowOf(a).getNextStartedActivity());
		settle(300);
		assertEquals(GuideActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		// The splash clears isFirst, so the next run takes the path checked in
		// splashOpensMainOnLaterRuns.
		assertFalse(a.getSharedPreferences("first_guide", Context.MODE_PRIVATE).getBoolean("isFirst", true));
	}

	@Test
	public void splashOpensMainOnLaterRuns() throws Exception {
		// commit writes the flag before the splash is built, so the splash reads false and picks
		// the later-run branch.
		MyApplication.getInstance().getSharedPreferences("first_guide", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirst", false).commit();
		WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		awaitCalls(1);
		settle(4200);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingTheSplashEarlyOpensNothing() throws Exception {
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		awaitCalls(1);
		// The screen is destroyed after the version answer but before the 4200 at which it would
		// move on; nothing may be started once it is gone.
		splash.pause().stop().destroy();
		settle(4200);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void newerVersionOffersUpdateAndStopsTimer() throws Exception {
		JSONObject app = server.catalogue.getJSONObject("app");
		// One above the app's own version code makes the server report a newer version; finally
		// puts 1 back because the catalogue is shared with other tests.
		app.put("AppVersion", Utils.getVersionCode() + 1);
		try {
			WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			until(() -> ShadowDialog.getLatestDialog() instanceof MyDialogTextView);
			// Waiting 6000, well past the 4200 at which the splash otherwise moves on, shows that
			// the update dialog stops the timer.
			settle(6000);
			assertNull(shadowOf(a).getNextStartedActivity());
			assertTrue(ShadowDialog.getLatestDialog() instanceof MyDialogTextView);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			// Confirming swaps the text dialog for a progress dialog while the apk downloads; the
			// install intent must then point to a file byte-for-byte equal to the served one.
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textview_ok).performClick();
			assertTrue(ShadowDialog.getLatestDialog() instanceof MyDialogProgressBar);
			until(() -> shadowOf(a).peekNextStartedActivity() != null);
			Intent install = shadowOf(a).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			File apk = new File(install.getData().getPath());
			assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/odop.apk").toPath()),
					Files.readAllBytes(apk.toPath()));
		} finally {
			app.put("AppVersion", 1);
		}
	}

	@Test
	public void guideShowsFivePagesAndReportsDevice() throws Exception {
		GuideActivity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
		awaitCalls(1);
		assertEquals(5, ((ViewPager) a.findViewById(R.id.adv_pager)).getAdapter().getCount());
		assertEquals(5, ((ViewGroup) a.findViewById(R.id.viewGroup)).getChildCount());
		JSONObject device = server.devices.get(Utils.getDeviceId(a));
		assertNotNull(device);
		assertEquals("2", device.getString("Os"));
		assertEquals(Utils.getPhoneModel(), device.getString("Model"));
	}

	@Test
	public void failedDeviceReportIsResentOnce() throws Exception {
		// on returns the endpoint it replaces, which finally restores; the replacement fails every
		// report.
		ApiServer.Endpoint report = server.on("DEVICEREPORT", call -> {
			throw new ApiServer.Fail(1, "服务器繁忙");
		});
		try {
			Robolectric.buildActivity(GuideActivity.class).setup();
			// Two calls are the first report and its one resend.
			awaitCalls(2);
			// Waiting for app threads, idling the main looper and waiting again gives any further
			// resend time to reach the server, so a count of exactly 2 shows the report is resent
			// only once.
			until(AppTestBase::appThreadsDone);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			until(AppTestBase::appThreadsDone);
			assertEquals(2, Collections.frequency(server.calls, "DEVICEREPORT"));
		} finally {
			server.on("DEVICEREPORT", report);
		}
	}

	@Test
	public void flingOnLastGuidePageOpensMain() throws Exception {
		GuideActivity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
		awaitCalls(1);
		((ViewPager) a.findViewById(R.id.adv_pager)).setCurrentItem(4);
		// The events move 450 px left within 30 ms on page 4, the last of five, a fling past the
		// end that the guide answers by opening the main screen.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 600, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 450, 600, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 600, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 150, 600, 0));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void mainHasFourTabsAndReopensTheLastOne() throws Exception {
		// Set before the build to choose the opening tab; setCurrentTab writes it back, which is
		// why a new MainActivity then opens tab 1.
		MyApplication.mainPosition = 3;
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost tabs = a.getTabHost();
		assertEquals(4, tabs.getTabWidget().getChildCount());
		String[] names = { "首页", "故事", "购物车", "个人中心" };
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], ((TextView) tabs.getTabWidget().getChildAt(i).findViewById(R.id.text)).getText().toString());
		}
		assertEquals(3, tabs.getCurrentTab());
		tabs.setCurrentTab(1);
		assertEquals(1, MyApplication.mainPosition);
		MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(1, b.getTabHost().getCurrentTab());
		// The first back only asks for a second one (a second within 2 s would end the process).
		assertTrue(b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(b.isFinishing());
	}

	@Test
	public void cartBadgeCountsTheMembersCartRows() throws Exception {
		// A unique member id keeps cart rows from other tests out of the count.
		String member = "start-badge-" + System.nanoTime();
		MyApplication.getSharedUserInfo().edit().putString("token", "t-start").putString("MemberId", member).commit();
		DatabaseHelper db = new DatabaseHelper();
		db.createTableByObject("ODOP.db", "shop_car", new Goods());
		// Three rows, two in state 0 and one in state 2; the badge expects 2, so the state-2 row
		// is not counted.
		for (int state : new int[] { 0, 0, 2 }) {
			Goods g = new Goods();
			g.setGoodsId(member + state + System.nanoTime());
			g.setMemberId(member);
			g.setState(state);
			db.addShopCar(g);
		}
		MyApplication.mainPosition = 0;
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(100);
		// The badge is the wrapper's second child, beside icon4, the cart tab's icon.
		FrameLayout wrapper = (FrameLayout) a.icon4.getParent();
		BadgeView badge = (BadgeView) wrapper.getChildAt(1);
		assertEquals("2", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		// The tab's label must start at or below the wrapper's bottom, so the badge does not cover
		// it.
		assertTrue(((View) wrapper.getParent()).findViewById(R.id.text).getTop() >= wrapper.getBottom());
	}

	@Test
	public void coachMarksShowOnce() throws Exception {
		MainFirstActivity a = Robolectric.buildActivity(MainFirstActivity.class).setup().get();
		settle(100);
		assertEquals(View.VISIBLE, a.gp.getVisibility());
		a.iv.performClick();
		a.iv.performClick();
		assertEquals(View.GONE, a.gp.getVisibility());
		// The key is the drawable id written as a string; once it is true, a new home screen
		// builds no overlay, so b.gp stays null.
		assertTrue(MyApplication.getSharedServerInfo().getBoolean(R.drawable.gp01 + "", false));
		MainFirstActivity b = Robolectric.buildActivity(MainFirstActivity.class).setup().get();
		settle(100);
		assertNull(b.gp);
	}

	@Test
	public void coachMarkWindowGoesWithItsScreen() throws Exception {
		ActivityController<MainFirstActivity> home = Robolectric.buildActivity(MainFirstActivity.class).setup();
		settle(100);
		View overlay = home.get().gp;
		// After the screen is destroyed the overlay must be detached, so its window does not
		// outlive the screen.
		assertTrue(overlay.isAttachedToWindow());
		home.pause().stop().destroy();
		settle(100);
		assertFalse(overlay.isAttachedToWindow());
	}
}
