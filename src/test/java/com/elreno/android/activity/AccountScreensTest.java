package com.elreno.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elreno.android.R;
import com.elreno.android.application.MyApplication;
import com.elreno.host.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Each account, settings and web screen opens: its layout inflates and onCreate/onResume run. */
public class AccountScreensTest extends AppTestBase {

	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title_tv)).getText().toString();
	}

	private static void login() {
		MyApplication.getSharedUserInfo().edit().putString("token", "t1").putString("MemberNo", "A1001").commit();
	}

	@Test
	public void loginOpens() {
		LoginActivity a = open(LoginActivity.class, intent(LoginActivity.class));
		assertFalse(a.isFinishing());
		assertTrue(a.findViewById(R.id.et_password) instanceof EditText);
		assertFalse(a.findViewById(R.id.tv_login).isEnabled());
	}

	@Test
	public void registOpens() {
		RegistActivity a = open(RegistActivity.class, intent(RegistActivity.class));
		assertEquals(a.getString(R.string.regist), title(a));
	}

	@Test
	public void verificationCodeOpens() {
		Intent i = intent(VerificationCodeActivity.class).putExtra("mobile", "13800000000").putExtra("countryId", "cn");
		VerificationCodeActivity a = open(VerificationCodeActivity.class, i);
		assertTrue(((TextView) a.findViewById(R.id.tv_info)).getText().toString().endsWith("13800000000"));
	}

	@Test
	public void forgetPasswordOpens() {
		ForgetPasswordActivity a = open(ForgetPasswordActivity.class, intent(ForgetPasswordActivity.class));
		assertEquals(a.getString(R.string.forget_pwd), title(a));
	}

	@Test
	public void resetPasswordOpens() {
		ResetPasswordActivity a = open(ResetPasswordActivity.class, intent(ResetPasswordActivity.class));
		assertEquals(a.getString(R.string.reset_pwd), title(a));
	}

	@Test
	public void changePasswordOpens() {
		ChangePasswordActivity a = open(ChangePasswordActivity.class, intent(ChangePasswordActivity.class));
		EditText confirm = (EditText) a.findViewById(R.id.et_confim_input_pwd);
		confirm.setText("ab中c");
		assertEquals("abc", confirm.getText().toString());
	}

	@Test
	public void bindPhoneOpens() {
		BindPhoneActivity a = open(BindPhoneActivity.class, intent(BindPhoneActivity.class).putExtra("openid", "o1"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_right_btn).getVisibility());
	}

	@Test
	public void bindPhoneNextOpens() {
		Intent i = intent(BindPhoneNextActivity.class).putExtra("mobile", "13800000000").putExtra("countryId", "cn");
		BindPhoneNextActivity a = open(BindPhoneNextActivity.class, i);
		assertEquals(View.GONE, a.findViewById(R.id.rl_bind_success).getVisibility());
	}

	@Test
	public void selectCountryOpens() throws Exception {
		SelectCountryActivity a = open(SelectCountryActivity.class, intent(SelectCountryActivity.class));
		awaitCalls(1);
		assertTrue(a.findViewById(R.id.lv_main) instanceof ListView);
	}

	@Test
	public void recommendCodeOpens() {
		login();
		RecommendCodeActivity a = open(RecommendCodeActivity.class, intent(RecommendCodeActivity.class));
		assertEquals("A1001", ((TextView) a.findViewById(R.id.tv_promotion_code)).getText().toString());
	}

	@Test
	public void systemSetOpens() throws Exception {
		login();
		SystemSetActivity a = open(SystemSetActivity.class, intent(SystemSetActivity.class));
		awaitCalls(1);
		assertTrue(((ToggleButton) a.findViewById(R.id.tb_switch)).isChecked());
	}

	@Test
	public void helpAndSupportOpens() {
		HelpAndSupportActivity a = open(HelpAndSupportActivity.class, intent(HelpAndSupportActivity.class));
		assertTrue(a.findViewById(R.id.wv_main) instanceof WebView);
	}

	@Test
	public void webViewOpens() {
		WebViewActivity a = open(WebViewActivity.class, intent(WebViewActivity.class).putExtra("path", "http://127.0.0.1/a"));
		assertEquals(a.getString(R.string.share), ((TextView) a.findViewById(R.id.tv_right_btn)).getText().toString());
	}

	@Test
	public void webView2Opens() {
		Intent i = intent(WebViewActivity2.class).putExtra("AlbumId", "1").putExtra("name", "相册");
		WebViewActivity2 a = open(WebViewActivity2.class, i);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_right_btn).getVisibility());
	}

	@Test
	public void fillInDatumOpens() {
		FillInDatumActivity a = open(FillInDatumActivity.class, intent(FillInDatumActivity.class).putExtra("token", "t1"));
		assertEquals(a.getString(R.string.fill_in_datum), title(a));
	}
}
