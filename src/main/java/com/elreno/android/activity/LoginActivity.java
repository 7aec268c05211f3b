/*
 * Drives the sign-in screen: a phone-and-password form, sign-in through the QQ, WEIXIN and SINA
 * platforms via UMShareAPI, and a skip button that goes straight to MainActivity. Each server call
 * refills the shared mMap and posts it with a numeric request code, and parseData or parseError
 * branch on that same code when the reply arrives. On success the token and member profile are
 * written to MyApplication's shared user preferences and the push registration id is bound to the
 * token. The user then goes to MainActivity, to BindPhoneActivity, or back to the calling screen,
 * depending on isUseLogin and IsBindMobile. For third-party sign-in, getUserInfo holds the profile
 * in instance fields until the matching login method posts them.
 */
package com.elreno.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.application.MyApplication;
import com.elreno.android.model.Country;
import com.elreno.android.util.Utils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONObject;

/**
 * Request codes in use: 9 password login, 6 WEIXIN, 12 QQ, 14 SINA, 29 token check and 34 push
 * binding. Keep them distinct, because replies are routed only by this number.
 */
public class LoginActivity extends AsyncTaskActivity {

    // 不登录直接进入主页
    private TextView tv_look;
    // 当前的国家区号
    private TextView tv_country_code_number;
    // 登录
    private TextView tv_login;
    // 忘记密码
    private TextView tv_forget_pwd;
    // 注册
    private TextView tv_regist;
    // 手机号码(电子邮箱)
    private EditText et_phone;
    // 密码
    private EditText et_password;
    // 微博登录
    private ImageView iv_sina;
    // 微信登录
    private ImageView iv_weixin;
    // QQ登录
    private ImageView iv_qq;
    // 从购物车跳转过来的
    private boolean isfromshop;
    private String uid;
    /**
     * Records which platform started the current third-party sign-in: 1 WEIXIN, 2 QQ, 3 SINA, 0 if
     * none. It is saved with the session and passed to BindPhoneActivity, so it must be set before
     * the platform flow begins.
     */
    private int thirdFlag = 0;
    /**
     * When true, a successful sign-in just finishes this screen and returns to whatever opened it,
     * instead of opening MainActivity or BindPhoneActivity.
     */
    private boolean isUseLogin;

    /**
     * After the base teardown this swaps in a different layout and drops the view and SDK
     * references. From this point mShareAPI is null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        setContentView(R.layout.activity_gc);
        tv_look = null;
        tv_country_code_number = null;
        tv_login = null;
        tv_forget_pwd = null;
        tv_regist = null;
        et_phone = null;
        et_password = null;
        iv_sina = null;
        iv_weixin = null;
        iv_qq = null;
        uid = null;
        mShareAPI = null;
        System.gc();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the application before anything else, so the app-wide activity list
        // includes this screen.
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_login);
        // The SDK handle must exist before any platform button is tapped, and before
        // onActivityResult forwards results to it.
        mShareAPI = UMShareAPI.get(this);
        //是否从需要使用登录  true 需要，false 不需要
        isUseLogin = getIntent().getBooleanExtra("isUseLogin",false);
        //是否从购物车进来 true 是 ，false 否
        isfromshop = getIntent().getBooleanExtra("isfromshop",false);
        //验证TOKEN
        if (MyApplication.getSharedUserInfo().getString("token",null) != null){
            // A stored token means a session already exists, so the user is sent on to
            // MainActivity at once. finish() does not end onCreate, so the verify request below
            // and initView still run. If the check fails, parseError code 29 clears the session
            // and reopens this screen.
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
            finish();
            // mMap is shared by every request, so it is cleared first to keep keys from an earlier
            // call out of this one.
            mMap.clear();
            mMap.put("Udid", Utils.getDeviceId(this));
            mMap.put("Token", MyApplication.getSharedUserInfo().getString("token", null));
            postNoProgressBar(29,mMap,Constants.VERIFYTOKEN);
        }
        // Views are bound here, after setContentView. findViewById would return null before the
        // layout is set.
        initView();
        initData();
    }

    /**
     *  初始化控件
     */
    private void initView() {
        tv_look = (TextView)findViewById(R.id.tv_look);
        tv_country_code_number = (TextView)findViewById(R.id.tv_country_code_number);
        tv_login = (TextView)findViewById(R.id.tv_login);
        tv_forget_pwd = (TextView)findViewById(R.id.tv_forget_pwd);
        tv_regist = (TextView)findViewById(R.id.tv_regist);
        iv_sina = (ImageView)findViewById(R.id.iv_sina);
        iv_weixin = (ImageView)findViewById(R.id.iv_weixin);
        iv_qq = (ImageView)findViewById(R.id.iv_qq);
        et_phone = (EditText)findViewById(R.id.et_phone);
        et_password = (EditText)findViewById(R.id.et_password);
        tv_look.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_forget_pwd.setOnClickListener(this);
        tv_regist.setOnClickListener(this);
        iv_sina.setOnClickListener(this);
        iv_weixin.setOnClickListener(this);
        iv_qq.setOnClickListener(this);
        tv_country_code_number.setOnClickListener(this);
        // The login button is enabled only while both fields hold non-blank text after trimming.
        // For example, phone "  " with password "abc" leaves it disabled. The phone and password
        // watchers use the same test so that editing either field updates the state.
        et_phone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!et_phone.getText().toString().trim().equals("") && !et_password.getText().toString().trim().equals("")){
                    tv_login.setEnabled(true);
                }else {
                    tv_login.setEnabled(false);
                }
            }
        });
        et_password.addTextChangedListener(new TextWatcher() {
            // tmp holds the last filtered password written back to the field. Comparing against it
            // stops the setText call below from filtering over and over, because that setText
            // fires afterTextChanged again.
            String tmp = "";
            // Whitelist of the characters allowed in the password. Anything else typed or pasted
            // is removed.
            String digits="._0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ";
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!tmp.equals("")){
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!et_phone.getText().toString().trim().equals("") && !et_password.getText().toString().trim().equals("")){
                    tv_login.setEnabled(true);
                }else {
                    tv_login.setEnabled(false);
                }
                // 过滤掉不允许的密码字符
                String str = s.toString();
                if(!str.equals(tmp)){
                    StringBuffer sb = new StringBuffer();
                    for(int i=0;i<str.length();i++){
                        if(digits.indexOf(str.charAt(i))>=0){
                            sb.append(str.charAt(i));
                        }
                    }
                    tmp = sb.toString();
                    et_password.setText(tmp);

                    // setText moves the cursor to the start, so it is moved back to the end to let
                    // typing continue where it left off.
                    et_password.setSelection(et_password.getText().length());
                }
            }

        });
    }

    /**
     *  给控件填充数据
     */
    private void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_country_code_number:
                Intent intent = new Intent(this, SelectCountryActivity.class);
                // Request code 2 opens the country picker. The chosen code comes back through
                // onActivityResult.
                startActivityForResult(intent, 2);
                break;
            case R.id.title_left_btn:
                // When the screen was opened from the shopping cart, MainActivity is started
                // before finishing, so closing does not just fall back to the cart.
                if (isfromshop){
                    Intent intent1 = new Intent(this, MainActivity.class);
                    startActivity(intent1);
                }
                finish();
                break;
            case R.id.tv_look:
                // If the main screen was last on position 2, it is reset to position 0 before
                // entering without signing in.
                if (MyApplication.mainPosition == 2){
                    MyApplication.mainPosition = 0;
                }
                Intent intent1 = new Intent(this, MainActivity.class);
                startActivity(intent1);
                finish();
                break;
            case R.id.tv_login:
                toLogin();
                break;
            case R.id.tv_forget_pwd:
                startActivity(new Intent(this,ForgetPasswordActivity.class));
                break;
            case R.id.tv_regist:
                startActivity(new Intent(this,RegistActivity.class));
                break;
            case R.id.iv_sina:
                // WEIXIN and SINA first run OAuth verification through login(). QQ skips that step
                // and asks for the profile directly through getUserInfo().
                thirdFlag = 3;
                login(SHARE_MEDIA.SINA);
                break;
            case R.id.iv_weixin:
                thirdFlag = 1;
                login(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.iv_qq:
                thirdFlag = 2;
                getUserInfo(SHARE_MEDIA.QQ);
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The first Back release only hides the keyboard while the password field has the input
        // method. A later Back closes the screen, and opens MainActivity first if the screen came
        // from the cart.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive(et_password)){
                imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
            }else {
                if (isfromshop) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void parseData(int requestCode, JSONObject root) {
        // Code 9 is the phone-and-password reply. MemberInfo is read without a null check, and
        // each profile value is committed one at a time to the shared user preferences.
        if (requestCode == 9){
            String Token = root.optString("Token");
            JSONObject object = root.optJSONObject("MemberInfo");
            String MemberId = object.optString("MemberId");
            String NickName = object.optString("NickName");
            String Avator = object.optString("Avator");
            String Gender = object.optString("Gender");
            String Birthday = object.optString("Birthday");
            String MemberNo = object.optString("MemberNo");
            boolean IsRegistered = root.optBoolean("IsRegistered");
            MyApplication.getSharedUserInfo().edit().putString("token",Token).commit();
            MyApplication.getSharedUserInfo().edit().putString("MemberId",MemberId).commit();
            MyApplication.getSharedUserInfo().edit().putString("NickName",NickName).commit();
            MyApplication.getSharedUserInfo().edit().putString("Avator",Avator).commit();
            MyApplication.getSharedUserInfo().edit().putString("Gender",Gender).commit();
            MyApplication.getSharedUserInfo().edit().putString("Birthday",Birthday).commit();
            MyApplication.getSharedUserInfo().edit().putString("MemberNo",MemberNo).commit();
            MyApplication.getSharedUserInfo().edit().putBoolean("IsRegistered",IsRegistered).commit();
            // With isUseLogin set, the screen only finishes, so control returns to the screen that
            // asked for a login.
            if (!isUseLogin){
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            finish();
            // Runs after finish() because finish() only schedules the close. The push binding is
            // still sent with the new token.
            updateDeviceToken(Token);
        }else if (requestCode == 6){
            showToast(getResources().getString(R.string.login_success));
            boolean IsBindMobile = root.optBoolean("IsBindMobile");
            String Token = root.optString("Token");
            MyApplication.getSharedUserInfo().edit().putString("token",Token).commit();
            JSONObject object = root.optJSONObject("MemberInfo");
            if (object != null){
                String MemberId = object.optString("MemberId");
                String NickName = object.optString("NickName");
                String Avator = object.optString("Avator");
                String Gender = object.optString("Gender");
                String Birthday = object.optString("Birthday");
                String MemberNo = object.optString("MemberNo");
                MyApplication.getSharedUserInfo().edit().putString("MemberId", MemberId).commit();
                MyApplication.getSharedUserInfo().edit().putString("NickName", NickName).commit();
                MyApplication.getSharedUserInfo().edit().putString("Avator", Avator).commit();
                MyApplication.getSharedUserInfo().edit().putString("Gender", Gender).commit();
                MyApplication.getSharedUserInfo().edit().putString("Birthday", Birthday).commit();
                MyApplication.getSharedUserInfo().edit().putString("MemberNo", MemberNo).commit();
            }
            MyApplication.getSharedUserInfo().edit().putString("openid", openid).commit();
            MyApplication.getSharedUserInfo().edit().putInt("thirdFlag", thirdFlag).commit();
            MyApplication.getSharedUserInfo().edit().putBoolean("IsBindMobile", IsBindMobile).commit();
            // An account without a bound mobile goes to BindPhoneActivity with openid and
            // thirdFlag, so that screen can link the number to this platform identity.
            if (!isUseLogin) {
                if (IsBindMobile) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, BindPhoneActivity.class);
                    intent.putExtra("openid", openid);
                    intent.putExtra("thirdFlag", thirdFlag);
                    startActivity(intent);
                }
            }
            finish();
            updateDeviceToken(Token);
        }else if (requestCode == 12){
            boolean IsBindMobile = root.optBoolean("IsBindMobile");
            String Token = root.optString("Token");
            MyApplication.getSharedUserInfo().edit().putString("token",Token).commit();
            JSONObject object = root.optJSONObject("MemberInfo");
            if (object != null){
                String MemberId = object.optString("MemberId");
                String NickName = object.optString("NickName");
                String Avator = object.optString("Avator");
                String Gender = object.optString("Gender");
                String Birthday = object.optString("Birthday");
                String MemberNo = object.optString("MemberNo");
                MyApplication.getSharedUserInfo().edit().putString("MemberId",MemberId).commit();
                MyApplication.getSharedUserInfo().edit().putString("NickName",NickName).commit();
                MyApplication.getSharedUserInfo().edit().putString("Avator",Avator).commit();
                MyApplication.getSharedUserInfo().edit().putString("Gender",Gender).commit();
                MyApplication.getSharedUserInfo().edit().putString("Birthday",Birthday).commit();
                MyApplication.getSharedUserInfo().edit().putString("MemberNo",MemberNo).commit();
            }
            MyApplication.getSharedUserInfo().edit().putString("openid",openid).commit();
            MyApplication.getSharedUserInfo().edit().putInt("thirdFlag", thirdFlag).commit();
            MyApplication.getSharedUserInfo().edit().putBoolean("IsBindMobile", IsBindMobile).commit();
            if (!isUseLogin) {
                if (IsBindMobile) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, BindPhoneActivity.class);
                    intent.putExtra("openid", openid);
                    intent.putExtra("thirdFlag", thirdFlag);
                    startActivity(intent);
                }
            }
            finish();
            updateDeviceToken(Token);
        }else if (requestCode == 14){
            boolean IsBindMobile = root.optBoolean("IsBindMobile");
            String Token = root.optString("Token");
            MyApplication.getSharedUserInfo().edit().putString("token",Token).commit();
            JSONObject object = root.optJSONObject("MemberInfo");
            if (object != null){
                String MemberId = object.optString("MemberId");
                String NickName = object.optString("NickName");
                String Avator = object.optString("Avator");
                String Gender = object.optString("Gender");
                String Birthday = object.optString("Birthday");
                String MemberNo = object.optString("MemberNo");
                MyApplication.getSharedUserInfo().edit().putString("MemberId",MemberId).commit();
                MyApplication.getSharedUserInfo().edit().putString("NickName",NickName).commit();
                MyApplication.getSharedUserInfo().edit().putString("Avator",Avator).commit();
                MyApplication.getSharedUserInfo().edit().putString("Gender",Gender).commit();
                MyApplication.getSharedUserInfo().edit().putString("Birthday",Birthday).commit();
                MyApplication.getSharedUserInfo().edit().putString("MemberNo",MemberNo).commit();
            }
            MyApplication.getSharedUserInfo().edit().putString("openid",openid).commit();
            MyApplication.getSharedUserInfo().edit().putInt("thirdFlag",thirdFlag).commit();
            MyApplication.getSharedUserInfo().edit().putBoolean("IsBindMobile",IsBindMobile).commit();
            if (!isUseLogin) {
                if (IsBindMobile) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, BindPhoneActivity.class);
                    intent.putExtra("openid", openid);
                    intent.putExtra("thirdFlag", thirdFlag);
                    startActivity(intent);
                }
            }
            finish();
            updateDeviceToken(Token);
        }
    }

    /**
     *  将TOKEN与推送设备号绑定
     */
    private void updateDeviceToken(String token) {
        // Binding happens only after push registration has produced an id. parseData has no branch
        // for code 34, so a successful reply is ignored. A failure reaches the general branch of
        // parseError.
        if (MyApplication.registrationId != null){
            mMap.clear();
            mMap.put("DeviceToken",MyApplication.registrationId);
            mMap.put("Token", token);
            post(34, mMap, Constants.UPDATADEVICETOKEN);
        }
    }

    @Override
    public void parseError(int requestCode, JSONObject root) {
        // Code 29 is the stored-token check from onCreate. Failure clears all saved user info and
        // reopens this screen for a fresh sign-in.
        if (requestCode == 29){
            MyApplication.getSharedUserInfo().edit().clear().commit();
            showToast(getResources().getString(R.string.token_past_due));
            startActivity(new Intent(this, LoginActivity.class));
        }else {
            // For any other request, error number "1002" is treated like an expired token: the
            // session is cleared and sign-in restarts. Otherwise the server's ErrorMessage is
            // shown, and nothing is shown when that message is empty.
            if (root.optString("ErrorNumber").equals("1002")) {
                showToast(getResources().getString(R.string.token_past_due));
                MyApplication.getSharedUserInfo().edit().clear().commit();
                startActivity(new Intent(context, LoginActivity.class));
            } else if (!root.optString("ErrorMessage").equals("")) {
                showToast(root.optString("ErrorMessage"));
            }
        }
    }

    /**
     * Runs the platform's OAuth verification. Only on completion does it go on to getUserInfo, so
     * cancel or error ends the flow with a toast and sends no server request.
     */
    private void login(SHARE_MEDIA platform) {
        mShareAPI.doOauthVerify(this,platform,new UMAuthListener() {
            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                showToast(getResources().getString(R.string.login_fail));
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                getUserInfo(platform);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                showToast(getResources().getString(R.string.login_cancle));
            }
        });
    }

    /**
     * Profile values gathered in getUserInfo and read by sinaLogin, qqLogin and weixinLogin. They
     * are overwritten on each attempt. unionid is set only by the WEIXIN branch.
     */
    private String openid;
    private String unionid;
    private String name;
    private String sex;
    private String url;
    /**
     * Fetches the platform profile, copies it into the fields above, and then calls the login
     * method for that platform, so those fields are always set before the request is built.
     */
    private void getUserInfo(SHARE_MEDIA platform) {
        mShareAPI.getPlatformInfo(this, platform, new UMAuthListener() {

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                showToast(getResources().getString(R.string.login_error));
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                if (platform == SHARE_MEDIA.QQ){
                    openid = data.get("openid");
                    url = data.get("profile_image_url");
                    name = data.get("screen_name");
                    sex = data.get("gender");
                    // Maps the platform's gender text to the server code: "男" becomes "1", "女"
                    // becomes "2", and any other value also becomes "1".
                    if (sex.equals("男")){
                        sex = "1";
                    }else if (sex.equals("女")){
                        sex = "2";
                    }else {
                        sex = "1";
                    }
                    qqLogin();
                }else if (platform == SHARE_MEDIA.WEIXIN){
                    unionid = data.get("unionid");
                    openid = data.get("openid");
                    url = data.get("profile_image_url");
                    name = data.get("screen_name");
                    sex = data.get("gender");
                    if (sex.equals("男")){
                        sex = "1";
                    }else if (sex.equals("女")){
                        sex = "2";
                    }else {
                        sex = "1";
                    }
                    weixinLogin();
                }else if (platform == SHARE_MEDIA.SINA){
                    // SINA reports its account id under "uid", which is stored in openid and later
                    // sent as UId.
                    openid = data.get("uid");
                    url = data.get("profile_image_url");
                    name = data.get("screen_name");
                    sex = data.get("gender");
                    if (sex.equals("男")){
                        sex = "1";
                    }else if (sex.equals("女")){
                        sex = "2";
                    }else {
                        sex = "1";
                    }
                    sinaLogin();
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                showToast(getResources().getString(R.string.login_cancle));
            }
        });
    }

    /**
     *  新浪微博登陆
     */
    private void sinaLogin() {
        // Sends the SINA profile under request code 14. Its reply is handled by the code-14 branch
        // of parseData.
        mMap.clear();
        mMap.put("Udid", Utils.getDeviceId(this));
        mMap.put("UId",openid);
        mMap.put("Gender", sex);
        mMap.put("NickName",name);
        mMap.put("HeadImage",url);
        post(14,mMap,Constants.WEIBOLOGIN);
    }

    /**
     *  QQ登陆
     */
    private void qqLogin() {
        // Sends the QQ profile under request code 12, keyed by OpenId.
        mMap.clear();
        mMap.put("Udid", Utils.getDeviceId(this));
        mMap.put("OpenId",openid);
        mMap.put("Gender", sex);
        mMap.put("NickName",name);
        mMap.put("HeadImage",url);
        post(12,mMap,Constants.QQLOGIN);
    }

    /**
     *  微信登陆
     */
    private void weixinLogin() {
        // Sends the WEIXIN profile under request code 6. It is the only third-party request that
        // also carries UnionId.
        mMap.clear();
        mMap.put("Udid", Utils.getDeviceId(this));
        mMap.put("OpenId",openid);
        mMap.put("UnionId",unionid);
        mMap.put("HeadImage",url);
        mMap.put("Gender", sex);
        mMap.put("NickName",name);
        post(6,mMap,Constants.WECHATLOGIN);
    }

    /**
     *  普通登录
     */
    private void toLogin() {
        // Sends the trimmed phone number and the trimmed password, passed through
        // Utils.getMD5IgCase, under request code 9. The password goes out only in that processed
        // form.
        mMap.clear();
        mMap.put("Udid", Utils.getDeviceId(this));
        mMap.put("Mobile",et_phone.getText().toString().trim());
        mMap.put("Password",Utils.getMD5IgCase(et_password.getText().toString().trim()));
        post(9,mMap,Constants.LOGIN);
    }


    /**
     * Set in onCreate and shared by login, getUserInfo and onActivityResult. It is cleared in
     * onDestroy.
     */
    UMShareAPI mShareAPI = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to the SDK first, because the platform sign-in screens report
        // back through this callback.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
        // The country is applied only when the picker returns result code 2 with data, and the
        // code it carries replaces the shown area code. Other results, such as a cancelled picker,
        // leave the field unchanged.
        if (resultCode == 2){
            if (data != null){
                Country country = (Country) data.getSerializableExtra("country");
                tv_country_code_number.setText(country.getCode());
            }
        }
    }
}
