/*
 * Runs each account and settings job through real activities built by Robolectric, checking the
 * results in the inherited server's members, tokens, SMS codes and call list, and in the app's
 * shared preferences. Tests seed members directly into the server, and SMS codes are keyed
 * "mobile/scene": scene 1 is register, 10 is bind phone and 11 is password reset. Activities are
 * not reached by navigation. A test opens the first screen with open, and each following screen
 * with follow, which rebuilds the intent the previous screen started. The @Before method empties
 * the server's member data so each test starts with no accounts.
 */
package com.elreno.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.application.MyApplication;
import com.elreno.android.databaseHelper.DatabaseHelper;
import com.elreno.android.util.Utils;
import com.elreno.android.whell.WheelView;
import com.elreno.android.widget.MyDialogTextView;
import com.elreno.host.AppTestBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** The account and settings jobs, each through the app's own screens against the replacement server. */
public class AccountScreensTest extends AppTestBase {

	/**
	 * Only these four are reset. server.calls and the preferences carry over from earlier test
	 * steps, which is why later call counts accumulate within a test.
	 */
	@Before
	public void resetServer() {
		server.members.clear();
		server.tokens.clear();
		server.smsCodes.clear();
		MyApplication.registrationId = null;
	}

	// ---- helpers: open screens as the app starts them, click and type ----

	private static <T extends Activity> T open(Class<T> c) {
		// Builds the activity from an explicit intent for its class; setup drives it through
		// create, start and resume, so its views and listeners are live on return.
		return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	/** The screen of the expected class the activity starts (waited for), opened with the app's own intent. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
		// Peeks rather than pops, so an intent stays queued until the expected class is at the
		// head. An earlier start of a different class would therefore hold up the wait.
		until(() -> shadowOf(from).peekNextStartedActivity() != null
				&& expected.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// Uses the very intent the app sent, so the new screen receives the extras the previous
		// screen put in.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static SharedPreferences prefs() {
		return MyApplication.getSharedUserInfo();
	}

	/** The texts a wheel draws within its width, laid out width px wide (the popup isn't laid out here). */
	private static List<String> drawnWithin(WheelView wheel, int width) {
		// Lays the wheel out by hand because the popup's windows are not laid out in this
		// environment. Without a width, nothing would be drawn.
		wheel.layout(0, 0, width, 200);
		Canvas canvas = new Canvas(Bitmap.createBitmap(width, 200, Bitmap.Config.ARGB_8888));
		wheel.draw(canvas);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			// Keeps only texts whose x lies in [0, width). With width 240, an item drawn at x =
			// 250 is left out, so the assertion proves the item is visible, not merely present.
			if (drawn.getDrawnTextEvent(i).x >= 0 && drawn.getDrawnTextEvent(i).x < width) {
				texts.add(drawn.getDrawnTextEvent(i).text);
			}
		}
		return texts;
	}

	/** A phone member put straight into the server; with login, its token goes into the prefs as LoginActivity stores it. */
	private static JSONObject member(String mobile, String password, boolean login) throws Exception {
		// Always uses MemberId "7", so seeding a second member replaces the first. The password is
		// stored as the getMD5IgCase hash, because the server compares against that form.
		JSONObject m = new JSONObject().put("MemberId", "7").put("MemberNo", "00000007").put("NickName", "小红")
				.put("Avator", "").put("Gender", "2").put("Birthday", "1992-03-04").put("Mobile", mobile)
				.put("Country", "cn").put("Password", Utils.getMD5IgCase(password)).put("PushMessageStatus", 1);
		server.members.put("7", m);
		if (login) {
			// commit writes synchronously, so a screen opened on the next line already sees the
			// login.
			prefs().edit().putString("token", server.newToken("7")).putString("MemberId", "7")
					.putString("NickName", "小红").putString("Gender", "2").putString("Birthday", "1992-03-04")
					.putString("MemberNo", "00000007").putBoolean("IsRegistered", true).commit();
		}
		return m;
	}

	private static LoginActivity loginWith(String mobile, String password) throws Exception {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_phone, mobile);
		type(login, R.id.et_password, password);
		click(login, R.id.tv_login);
		return login;
	}

	// ---- the jobs ----

	@Test
	public void registerFromMeTabWithPickedCountryAndSmsCode() throws Exception {
		// Starts from the Me tab and walks every screen of registration: country pick, phone and
		// password, SMS code, then profile fill-in.
		MainFifthActivity me = open(MainFifthActivity.class);
		click(me, R.id.tv_regist);
		RegistActivity regist = follow(me, RegistActivity.class);
		click(regist, R.id.tv_country_code_number);
		SelectCountryActivity select = follow(regist, SelectCountryActivity.class);
		ListView list = (ListView) select.findViewById(R.id.lv_main);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// Row 1 of the country list; the assertions below expect it to be +852, saved as country
		// "hk".
		list.performItemClick(null, 1, 1);
		assertEquals(2, shadowOf(select).getResultCode());
		// Hands the selector's result back to the register screen as onActivityResult would, with
		// the same result code 2.
		shadowOf(regist).receiveResult(new Intent(regist, SelectCountryActivity.class), 2, shadowOf(select).getResultIntent());
		assertEquals("+852", text(regist, R.id.tv_country_code_number));

		type(regist, R.id.et_phone, "13800000001");
		type(regist, R.id.et_password, "secret1");
		click(regist, R.id.tv_regist);
		VerificationCodeActivity verify = follow(regist, VerificationCodeActivity.class);
		// Records the first code for scene 1 so the last assertion can check its format after the
		// resend has replaced it.
		String first = server.smsCodes.get("13800000001/1");
		// the resend waits out its 60 s countdown, then sends a new code for the same scene
		assertFalse(verify.findViewById(R.id.tv_ver_code).isEnabled());
		// Advances the main looper past the 60-second countdown, which re-enables the resend
		// button without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(verify.findViewById(R.id.tv_ver_code).isEnabled());
		click(verify, R.id.tv_ver_code);
		awaitToast(verify.getString(R.string.msg_to_phone));
		// Read after the resend, this is the newer code, and it is the one the verify screen must
		// accept.
		String code = server.smsCodes.get("13800000001/1");
		type(verify, R.id.et_ver, code);
		click(verify, R.id.tv_next);

		FillInDatumActivity fill = follow(verify, FillInDatumActivity.class);
		JSONObject m = server.members.values().iterator().next();
		assertEquals("hk", m.getString("Country"));
		assertEquals(Utils.getMD5IgCase("secret1"), m.getString("Password"));
		// The token stored in prefs must map to the new member's id on the server, which proves
		// registration also logged the user in.
		assertEquals(m.getString("MemberId"), server.tokens.get(prefs().getString("token", null)));
		assertTrue(prefs().getBoolean("IsRegistered", false));
		assertEquals(fill.getString(R.string.fill_in_datum), text(fill, R.id.title_tv));
		assertTrue(first.matches("\\d{6}") && code.matches("\\d{6}"));
	}

	@Test
	public void registeringAKnownMobileOffersLoginOrReset() throws Exception {
		// The mobile already exists, so registering must not send a scene-1 code and must show the
		// choice dialog instead.
		member("13800000002", "secret1", false);
		RegistActivity regist = open(RegistActivity.class);
		type(regist, R.id.et_phone, "13800000002");
		type(regist, R.id.et_password, "other1");
		click(regist, R.id.tv_regist);
		until(() -> ShadowDialog.getLatestDialog() instanceof MyDialogTextView);
		assertNull(server.smsCodes.get("13800000002/1"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog's cancel button is the one that leads to password reset.
		dialog.findViewById(R.id.dialog_textview_cancle).performClick();
		follow(regist, ForgetPasswordActivity.class);
	}

	@Test
	public void fillInProfileWithWheelsIsSavedAndReadBack() throws Exception {
		member("13800000003", "secret1", false);
		// The token is put both in the intent extras and in prefs, matching how the fill-in screen
		// is normally reached after registration.
		String token = server.newToken("7");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FillInDatumActivity.class)
				.putExtra("password", "secret1").putExtra("token", token);
		prefs().edit().putString("token", token).putBoolean("IsRegistered", true).commit();
		FillInDatumActivity fill = Robolectric.buildActivity(FillInDatumActivity.class, intent).setup().get();
		type(fill, R.id.et_nickname, "阿明");
		click(fill, R.id.rl_gender);
		View pop = popup().getContentView();
		((WheelView) pop.findViewById(R.id.wv_one)).setCurrentItem(0);
		pop.findViewById(R.id.tv_ok).performClick();
		assertEquals(fill.getString(R.string.male), text(fill, R.id.tv_gender));
		click(fill, R.id.rl_birthday);
		pop = popup().getContentView();
		WheelView year = (WheelView) pop.findViewById(R.id.wv_year);
		// Item 60 is 2000, month item 1 is February, and day item 28 is the 29th, which is only
		// offered in a leap February.
		year.setCurrentItem(60); // 2000, a leap year
		// Checks the year is actually drawn inside the wheel's width, not just selected.
		assertTrue(drawnWithin(year, 240).contains("2000"));
		((WheelView) pop.findViewById(R.id.wv_month)).setCurrentItem(1);
		((WheelView) pop.findViewById(R.id.wv_day)).setCurrentItem(28); // the 29th day is there only in a leap February
		pop.findViewById(R.id.tv_ok).performClick();
		assertEquals("2000-02-29", text(fill, R.id.tv_birthday));
		click(fill, R.id.tv_save);
		follow(fill, MainActivity.class);
		// After saving, the server record and a freshly opened profile screen must both show the
		// new values.
		JSONObject m = server.members.get("7");
		assertEquals("阿明", m.getString("NickName"));
		assertEquals("1", m.getString("Gender"));
		assertEquals("2000-02-29", m.getString("Birthday"));
		UserinfoActivity info = open(UserinfoActivity.class);
		assertEquals("阿明", ((EditText) info.findViewById(R.id.et_nickname)).getText().toString());
		assertEquals("2000-02-29", text(info, R.id.tv_birthday));
	}

	@Test
	public void loginStoresMemberShownOnMeTabAndExpiredTokenLogsOut() throws Exception {
		member("13800000004", "secret1", false);
		// The push registration id set here must reach the server as the member's DeviceToken
		// during login.
		MyApplication.registrationId = "push-1";
		MainFifthActivity me = open(MainFifthActivity.class);
		click(me, R.id.tv_login);
		LoginActivity login = follow(me, LoginActivity.class);
		type(login, R.id.et_phone, "13800000004");
		type(login, R.id.et_password, "secret1");
		click(login, R.id.tv_login);
		// awaitCalls is given a running total, so each later count includes the calls counted
		// before it.
		awaitCalls(2);
		follow(login, MainActivity.class);
		assertTrue(login.isFinishing());
		assertEquals("7", server.tokens.get(prefs().getString("token", null)));
		assertEquals("00000007", prefs().getString("MemberNo", null));
		assertEquals("push-1", server.members.get("7").getString("DeviceToken"));
		me = open(MainFifthActivity.class);
		assertEquals("小红", text(me, R.id.tv_username));
		awaitCalls(3);

		// reopening the login screen checks the stored token; once the server forgets it, it logs out
		server.calls.clear();
		LoginActivity again = open(LoginActivity.class);
		awaitCalls(1);
		assertEquals("[VERIFYTOKEN]", server.calls.toString());
		follow(again, MainActivity.class);
		assertTrue(prefs().contains("token"));
		// With its tokens forgotten, the server rejects the stored token. The screen then shows
		// the expired-token toast, drops the token and restarts LoginActivity.
		server.tokens.clear();
		again = open(LoginActivity.class);
		awaitToast(again.getString(R.string.token_past_due));
		assertFalse(prefs().contains("token"));
		follow(again, LoginActivity.class);
	}

	@Test
	public void thirdPartySignInMakesMemberThatBindsPhone() throws Exception {
		int[] buttons = { R.id.iv_weixin, R.id.iv_qq, R.id.iv_sina };
		String[] keys = { "WeChatOpenId", "QQOpenId", "WeiboUId" };
		String[] ids = { "local-weixin", "local-qq", "local-sina" };
		// One pass each for WeChat, QQ and Weibo; thirdFlag becomes 1, 2 and 3 and the default
		// nickname names the platform.
		for (int i = 0; i < 3; i++) {
			LoginActivity login = open(LoginActivity.class);
			click(login, buttons[i]);
			// Calls are not reset between passes, so the count grows by one per sign-in.
			awaitCalls(i + 1);
			BindPhoneActivity bind = follow(login, BindPhoneActivity.class);
			assertEquals(ids[i], prefs().getString("openid", null));
			assertEquals(i == 0 ? 1 : i == 1 ? 2 : 3, prefs().getInt("thirdFlag", 0));
			JSONObject m = server.members.get(server.tokens.get(prefs().getString("token", null)));
			assertEquals(ids[i], m.getString(keys[i]));
			assertEquals(i == 1 ? "QQ用户" : i == 2 ? "微博用户" : "微信用户", m.getString("NickName"));
			assertFalse(bind.isFinishing());
		}
		// Each platform's openid produced its own member, giving three members.
		assertEquals(3, server.members.size());
		// a member whose phone is bound goes straight to the main screen
		server.members.get("1").put("Mobile", "13800000005");
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.iv_weixin);
		awaitCalls(4);
		follow(login, MainActivity.class);
		until(() -> prefs().getBoolean("IsBindMobile", false));
	}

	@Test
	public void bindPhoneSendsCodeAndBindsIt() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.iv_qq);
		awaitCalls(1);
		BindPhoneActivity bind = follow(login, BindPhoneActivity.class);
		type(bind, R.id.et_phone, "13800000006");
		click(bind, R.id.tv_next);
		awaitCalls(2);
		BindPhoneNextActivity next = follow(bind, BindPhoneNextActivity.class);
		// Picks a code certain to differ from the one sent, so the wrong-code path is always
		// exercised.
		type(next, R.id.et_phone, "000000".equals(server.smsCodes.get("13800000006/10")) ? "111111" : "000000");
		click(next, R.id.tv_next);
		awaitToast("验证码错误");
		type(next, R.id.et_phone, server.smsCodes.get("13800000006/10"));
		click(next, R.id.tv_next);
		awaitCalls(4);
		until(() -> next.findViewById(R.id.rl_bind_success).isShown());
		// Gives the success panel's delayed move to the main screen time to fire before follow
		// checks for it.
		settle(500);
		follow(next, MainActivity.class);
		assertTrue(prefs().getBoolean("IsBindMobile", false));
		assertEquals("13800000006", server.members.get("1").getString("Mobile"));

		// a number already bound gets its toast; skip goes to the main screen
		bind = Robolectric.buildActivity(BindPhoneActivity.class, new Intent(login, BindPhoneActivity.class)
				.putExtra("openid", "x")).setup().get();
		type(bind, R.id.et_phone, "13800000006");
		click(bind, R.id.tv_next);
		awaitToast(bind.getString(R.string.the_phone_binded));
		assertNull(shadowOf(bind).getNextStartedActivity());
		click(bind, R.id.tv_right_btn);
		follow(bind, MainActivity.class);
	}

	@Test
	public void forgotPasswordResetsItByCode() throws Exception {
		member("13800000007", "oldpass", false);
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.tv_forget_pwd);
		ForgetPasswordActivity forget = follow(login, ForgetPasswordActivity.class);
		type(forget, R.id.et_phone, "13800000007");
		click(forget, R.id.tv_next);
		awaitCalls(1);
		VerificationCodeActivity verify = follow(forget, VerificationCodeActivity.class);
		// Scene 11 is the reset code sent only after the mobile was found registered.
		type(verify, R.id.et_ver, server.smsCodes.get("13800000007/11"));
		click(verify, R.id.tv_next);
		awaitCalls(2);
		ResetPasswordActivity reset = follow(verify, ResetPasswordActivity.class);
		type(reset, R.id.et_password, "newpass");
		// The confirmation differs by one character. The toast appears before any request, and
		// awaitCalls(3) below confirms no call was added.
		type(reset, R.id.et_confim_input_pwd, "newpas");
		click(reset, R.id.tv_save);
		assertEquals(reset.getString(R.string.twice_no_same), toast());
		type(reset, R.id.et_confim_input_pwd, "newpass");
		click(reset, R.id.tv_save);
		awaitCalls(3);
		follow(reset, LoginActivity.class);
		assertEquals(Utils.getMD5IgCase("newpass"), server.members.get("7").getString("Password"));

		// After the reset, the old password must fail and leave no token in prefs.
		loginWith("13800000007", "oldpass");
		awaitToast("密码错误");
		assertFalse(prefs().contains("token"));
		loginWith("13800000007", "newpass");
		until(() -> "7".equals(server.tokens.get(prefs().getString("token", null))));
	}

	@Test
	public void profileLeadsToChangePassword() throws Exception {
		// The seeded member is already logged in, so the Me tab opens the profile directly.
		member("13800000008", "oldpass", true);
		MainFifthActivity me = open(MainFifthActivity.class);
		click(me, R.id.rl_userinfo);
		UserinfoActivity info = follow(me, UserinfoActivity.class);
		assertEquals("小红", ((EditText) info.findViewById(R.id.et_nickname)).getText().toString());
		assertEquals("00000007", text(info, R.id.tv_member_no));
		click(info, R.id.rl_change_password);
		ChangePasswordActivity change = follow(info, ChangePasswordActivity.class);
		type(change, R.id.et_password, "newpass");
		type(change, R.id.et_confim_input_pwd, "newpass");
		click(change, R.id.tv_save);
		awaitToast(change.getString(R.string.change_success));
		assertTrue(change.isFinishing());
		assertEquals(Utils.getMD5IgCase("newpass"), server.members.get("7").getString("Password"));
	}

	@Test
	public void recommendCodeSharesInviteLink() throws Exception {
		member("13800000009", "secret1", true);
		MainFifthActivity me = open(MainFifthActivity.class);
		click(me, R.id.rl_recommend);
		RecommendCodeActivity rec = follow(me, RecommendCodeActivity.class);
		assertEquals("00000007", text(rec, R.id.tv_promotion_code));
		click(rec, R.id.tv_share);
		popup().getContentView().findViewById(R.id.ll_weixin).performClick();
		assertEquals(rec.getString(R.string.share_success), toast());
		// The shared text must end with the invite link built from the member number.
		assertTrue(lastShare().endsWith("http://m.sharehost.example/Appshare/MemberShare?memberNo=00000007"));
	}

	@Test
	public void settingsVersionPushCacheAndServerSwitch() throws Exception {
		member("13800000010", "secret1", true);
		// Raising the catalogue's AppVersion above the installed 1 makes the settings screen show
		// the new-version mark. finally restores it so later screens in this test and other tests
		// see no update.
		JSONObject app = server.catalogue.getJSONObject("app");
		app.put("AppVersion", 2);
		try {
			SystemSetActivity set = open(SystemSetActivity.class);
			assertEquals("1.0(1)", text(set, R.id.tv222));
			until(() -> set.findViewById(R.id.iv_new).getVisibility() == View.VISIBLE);
			click(set, R.id.rl_version);
			until(() -> ShadowDialog.getLatestDialog() instanceof MyDialogTextView);
			Dialog offer = ShadowDialog.getLatestDialog();
			assertEquals(set.getString(R.string.update_found), ((TextView) offer.findViewById(R.id.dialog_textview_edt_dialog_TextView)).getText().toString());
			offer.findViewById(R.id.dialog_textview_ok).performClick();
			until(() -> shadowOf(set).peekNextStartedActivity() != null);
			Intent install = shadowOf(set).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			// The install intent must point to a downloaded file that has content.
			assertTrue(new File(install.getData().getPath()).length() > 0);
		} finally {
			app.put("AppVersion", 1);
		}
		SystemSetActivity set = open(SystemSetActivity.class);
		// push off: stored at once and on the server
		click(set, R.id.tb_switch);
		assertFalse(prefs().getBoolean("isPush", true));
		until(() -> server.members.get("7").getInt("PushMessageStatus") == 0);
		// clear cache: the local tables and the template folder are emptied, pictures_no.png put back
		DatabaseHelper db = new DatabaseHelper();
		db.createTablePhotoListParent();
		db.createTablePhotoList();
		db.addPhotoListParent("a1", 0);
		db.addPhotoList("a1", "/x.png", 0, 0, 1, 0);
		assertFalse(db.getPhotoList("a1").isEmpty());
		File old = new File(Constants.templateDir, "old.png");
		old.getParentFile().mkdirs();
		old.createNewFile();
		click(set, R.id.rl_clear_cache);
		popup().getContentView().findViewById(R.id.tv_clear).performClick();
		assertFalse(old.exists());
		assertTrue(db.getPhotoList("a1").isEmpty());
		assertTrue(new File(Constants.templateDir, "pictures_no.png").exists());
		// three quick taps on the hidden space open the server switch
		for (int i = 0; i < 3; i++) {
			click(set, R.id.space_change);
		}
		View pop = popup().getContentView();
		assertEquals("确定切换环境？（当前为测试环境）", ((TextView) pop.findViewById(R.id.tv_hint)).getText().toString());
		pop.findViewById(R.id.tv_change).performClick();
		// Switching stores the production base path and logs out. The next line points the app
		// back at the test server for the tests that follow.
		assertEquals("https://api.company.example/api/", MyApplication.getSharedServerInfo().getString("severpath", null));
		assertFalse(prefs().contains("token"));
		MyApplication.getSharedServerInfo().edit().putString("severpath", server.baseUrl()).commit();
	}

	@Test
	public void helpAndWebPagesCarryTokenAndShare() throws Exception {
		member("13800000011", "secret1", true);
		String token = prefs().getString("token", "");
		MainFifthActivity me = open(MainFifthActivity.class);
		click(me, R.id.rl_help_support);
		HelpAndSupportActivity help = follow(me, HelpAndSupportActivity.class);
		WebView wv = (WebView) help.findViewById(R.id.wv_main);
		// The help page URL carries the stored token as a query parameter.
		assertEquals("https://m.helpsite.example/Help/App/?token=" + token, shadowOf(wv).getLastLoadedUrl());
		// Returning false means the WebView follows help links itself instead of handing them off.
		assertFalse(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "https://m.helpsite.example/Help/Order/"));

		String path = server.fileUrl("home/promo.html");
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
				new Intent(me, WebViewActivity.class).putExtra("path", path)).setup().get();
		LinearLayout ll_wv = (LinearLayout) web.findViewById(R.id.ll_wv);
		wv = (WebView) ll_wv.getChildAt(ll_wv.getChildCount() - 1);
		// The page is first loaded with the token and mode=1. After sharing it reloads with
		// mode=2, while the shared link carries mode=3 and no token.
		assertEquals(path + "?&token=" + token + "&mode=1", shadowOf(wv).getLastLoadedUrl());
		assertFalse(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, server.fileUrl("home/help.html")));
		click(web, R.id.tv_right_btn);
		popup().getContentView().findViewById(R.id.ll_qq).performClick();
		assertTrue(lastShare().endsWith(" " + path + "?mode=3"));
		assertEquals(path + "?&token=" + token + "&mode=2", shadowOf(wv).getLastLoadedUrl());
	}

	// ---- the rules the jobs rest on ----

	@Test
	public void emptyFieldsKeepButtonsOffAndPasswordsKeepAllowedCharacters() {
		// Tests the input rules: the login button stays off until both fields are filled, and
		// password fields drop characters such as Chinese and spaces as they are typed.
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_phone, "13800000012");
		assertFalse(login.findViewById(R.id.tv_login).isEnabled());
		type(login, R.id.et_password, "ab中c");
		assertEquals("abc", text(login, R.id.et_password));
		assertTrue(login.findViewById(R.id.tv_login).isEnabled());
		RegistActivity regist = open(RegistActivity.class);
		type(regist, R.id.et_password, "ab中c");
		assertEquals("abc", text(regist, R.id.et_password));
		ResetPasswordActivity reset = open(ResetPasswordActivity.class);
		type(reset, R.id.et_password, "ab中c");
		assertEquals("abc", text(reset, R.id.et_password));
		ChangePasswordActivity change = open(ChangePasswordActivity.class);
		type(change, R.id.et_confim_input_pwd, "x y.1");
		assertEquals("xy.1", text(change, R.id.et_confim_input_pwd));
		type(change, R.id.et_password, "a bc");
		assertEquals("abc", text(change, R.id.et_password));
		click(change, R.id.tv_save);
		assertEquals(change.getString(R.string.twice_no_same), toast());
		// No request reaches the server when the two passwords differ.
		assertTrue(server.calls.isEmpty());
	}

	@Test
	public void smsCodesAreCheckedPerMobileAndScene() throws Exception {
		// a wrong code registers no one; a reset code is only sent to a registered mobile
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerificationCodeActivity.class)
				.putExtra("mobile", "13800000013").putExtra("password", "secret1").putExtra("referralcode", "")
				.putExtra("countryId", "cn");
		VerificationCodeActivity verify = Robolectric.buildActivity(VerificationCodeActivity.class, intent).setup().get();
		type(verify, R.id.et_ver, "123456");
		click(verify, R.id.tv_next);
		awaitToast("验证码错误");
		assertTrue(server.members.isEmpty());
		assertNull(shadowOf(verify).getNextStartedActivity());

		ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
		type(forget, R.id.et_phone, "13800000013");
		click(forget, R.id.tv_next);
		awaitToast("该手机号未注册");
		assertNull(shadowOf(forget).getNextStartedActivity());

		// a register code does not reset a password
		member("13800000013", "secret1", false);
		// Seeds a scene-1 code and turns on the reset flag. Reset checks scene 11, so the same
		// digits must be rejected.
		server.smsCodes.put("13800000013/1", "654321");
		intent.putExtra("isFromResetPassword", true);
		verify = Robolectric.buildActivity(VerificationCodeActivity.class, intent).setup().get();
		type(verify, R.id.et_ver, "654321");
		click(verify, R.id.tv_next);
		awaitToast("验证码错误");
		assertNull(shadowOf(verify).getNextStartedActivity());
	}
}
