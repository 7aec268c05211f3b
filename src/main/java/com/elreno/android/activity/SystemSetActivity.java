/*
 * Settings screen that shows the installed version, toggles push messages, clears cached data and
 * checks for a newer app build. Version checks and the push switch go through postNoProgressBar on
 * the shared mMap, which each request clears and refills. Replies come back in parseData, keyed by
 * request code: 52 is the silent check from creation, and 49 is the check the user starts by
 * tapping. Three quick taps on space_change open a popup that rewrites the stored server path and
 * wipes the user preferences.
 */
package com.elreno.android.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.application.MyApplication;
import com.elreno.android.databaseHelper.DatabaseHelper;
import com.elreno.android.util.UpdateManager;
import com.elreno.android.util.Utils;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class SystemSetActivity extends AsyncTaskActivity{
	private ImageView title_left_btn;
	private TextView title_tv;
	private ToggleButton tb_switch;
	private RelativeLayout rl_clear_cache;
	private RelativeLayout rl_version;
	private ImageView iv_new;
	private TextView tv_version;
	private View space_change;//切换环境
	
	/**
	 * Count of consecutive quick taps on space_change, and the time of the last one in
	 * milliseconds; together they detect three taps each within 500 ms.
	 */
	int press = 0;
	long lasttime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_system_set);
		initView();
		initData();
	}

	private void initView(){
		title_left_btn=(ImageView)findViewById(R.id.title_left_btn);
		title_tv=(TextView)findViewById(R.id.title_tv);
		tb_switch=(ToggleButton)findViewById(R.id.tb_switch);
		rl_clear_cache=(RelativeLayout)findViewById(R.id.rl_clear_cache);
		rl_version=(RelativeLayout)findViewById(R.id.rl_version);
		iv_new=(ImageView)findViewById(R.id.iv_new);
		tv_version=(TextView)findViewById(R.id.tv222);
		tv_version.setText(Utils.getVersion()+"("+Utils.getVersionCode()+")");
		
		title_tv.setText(getResources().getString(R.string.system_set));
		title_left_btn.setImageResource(R.drawable.bt_back);
		title_left_btn.setVisibility(View.VISIBLE);
		space_change=findViewById(R.id.space_change);
		space_change.setOnClickListener(this);
		
		title_left_btn.setOnClickListener(this);
		rl_clear_cache.setOnClickListener(this);
		rl_version.setOnClickListener(this);

		// The switch is set before its listener is attached, so restoring the saved state does not
		// send a setPush request; a missing isPush key counts as on.
		boolean push = MyApplication.getSharedUserInfo().getBoolean("isPush", true);
		if(push){
			tb_switch.setChecked(true);
		}else{
			tb_switch.setChecked(false);
		}
	    
		tb_switch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

	           @Override
	           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            	// Checked sends status 1 and unchecked sends 0, and the local isPush flag is
	            	// written right after posting the request.
	            	if(isChecked){
	        			setPush(1);
		            	MyApplication.getSharedUserInfo().edit().putBoolean("isPush", true).commit();
	        		}else{
	        			setPush(0);
		            	MyApplication.getSharedUserInfo().edit().putBoolean("isPush", false).commit();
	        		}
	            }
	        });
		
	}
	
	/**
	 * Silent version query on creation under request code 52; parseData only uses its reply to
	 * show the new-version badge.
	 */
	private void initData(){
		mMap.clear();
		mMap.put("Platform", 2);
		mMap.put("Token", MyApplication.getSharedUserInfo().getString("token", ""));
		postNoProgressBar(52,mMap,Constants.APPVERSIONQUERY);
	}
	private void showClearCachePop() {
		View view = getLayoutInflater().inflate(R.layout.pop_clear_cache,null);
		TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
		Button btn = (Button) view.findViewById(R.id.cancel);
		// Full-screen popup with a transparent background; with outside touch enabled, a touch
		// outside the inner view dismisses it, and title_tv only supplies the window to attach to.
		final PopupWindow pw = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		tv_clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is dismissed before the database and file deletion runs.
				pw.dismiss();
				clearCache();
			}
		});
		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pw.setFocusable(true);
		pw.setTouchable(true);
		pw.setOutsideTouchable(true);
		view.setFocusableInTouchMode(true);
		pw.showAtLocation(title_tv, Gravity.BOTTOM, 0, 0);
	}
	private void showServerPop() {
		View view = getLayoutInflater().inflate(R.layout.pop_change_server,null);
		TextView tv_change = (TextView) view.findViewById(R.id.tv_change);
		TextView tv_hint = (TextView) view.findViewById(R.id.tv_hint);
		Button btn = (Button) view.findViewById(R.id.cancel);
		final PopupWindow pw = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		// The current server path picks which label to show and which path to store; anything
		// other than the production path is treated as the test environment.
		if(MyApplication.SERVERPATH.equals("https://api.company.example/api/")){
			tv_hint.setText("确定切换环境？（当前为生产环境）");
			tv_change.setText("切换为测试环境");
			tv_change.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pw.dismiss();
					// Clearing user info also drops the saved token, and the guide preferences are
					// reset too; only the stored path changes, so the new server is used after a
					// restart, as the toast says.
					MyApplication.getSharedUserInfo().edit().clear().commit();
					SystemSetActivity.this.getSharedPreferences("first_guide", MODE_PRIVATE).edit().clear().apply();
					MyApplication.getSharedServerInfo().edit().putString("severpath","http://apitest.company.example/api/").commit();
					showToast("切换成功，重启应用后生效");
				}
			});
		}else{
			tv_hint.setText("确定切换环境？（当前为测试环境）");
			tv_change.setText("切换为生产环境");
			tv_change.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pw.dismiss();
					MyApplication.getSharedUserInfo().edit().clear().commit();
					SystemSetActivity.this.getSharedPreferences("first_guide", MODE_PRIVATE).edit().clear().apply();
					MyApplication.getSharedServerInfo().edit().putString("severpath","https://api.company.example/api/").commit();
					showToast("切换成功，重启应用后生效");
				}
			});
		}
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});

		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pw.setFocusable(true);
		pw.setTouchable(true);
		pw.setOutsideTouchable(true);
		view.setFocusableInTouchMode(true);
		pw.showAtLocation(title_tv, Gravity.BOTTOM, 0, 0);
	}
	
	
	/**
	 * Deletes the six cached database groups and the template directory, then calls initDBData so
	 * the template directory and its placeholder image exist again.
	 */
	private void clearCache(){
		DatabaseHelper databaseHelper = new DatabaseHelper();
		databaseHelper.deleteShopCars();
		databaseHelper.deleteTemplate();
		databaseHelper.deleteText();
		databaseHelper.deletePhotoListParent();
		databaseHelper.deleteTextParent();
		databaseHelper.deletePhotoList();
		Utils.deleteDirectory(Constants.templateDir);
		showToast("清空缓存成功");
		initDBData();
	}
	
	private void initDBData() {
		String path = Constants.templateDir;
		Utils.makeRootDirectory(path);
		// The file path is built by plain concatenation, so templateDir must end with a path
		// separator.
		File file = new File(path + "pictures_no.png");
		// The placeholder image is copied from the app's bundled data only when it is absent; an
		// IOException is only printed, so the clear still reports success.
		if (!file.exists()) {
			try {
				Utils.deleteFile(file.getPath());
				Utils.copyBigDataToSD(file.getPath(), "pictures_no.png",this);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.rl_clear_cache:
			showClearCachePop();
			break;
		case R.id.rl_version:
			getVersion();
			break;
	    case R.id.space_change:
	    	// The first tap ever, or any tap more than 500 ms after the previous one, resets the
	    	// count to 0. For example, taps at 0, 300 and 600 ms give press 0, 1 and 2, which
	    	// opens the server popup and resets the count.
	    	long current = System.currentTimeMillis();
	    	if (current-lasttime > 500){
	    		press = 0;
	    	}else{
	    		press ++;
	    	}
	    	lasttime = current;
	    	if(press == 2){
	    		press = 0;
	    		showServerPop();
	    	}
			break;
		default:
			break;
		}
	}
	/**
	 * 设置推送消息
	 * @param status
	 */
	private void setPush(int status){
		mMap.clear();
		mMap.put("Status", status);
		mMap.put("Token", MyApplication.getSharedUserInfo().getString("token", ""));
		postNoProgressBar(50,mMap,Constants.MODIFYPUSHMESSAGESTATUS);
	}
	
	/**
	 * Same query as initData but under request code 49, so parseData answers with an update prompt
	 * or a toast.
	 */
	private void getVersion(){
		mMap.clear();
		mMap.put("Platform", 2);
		mMap.put("Token", MyApplication.getSharedUserInfo().getString("token", ""));
		postNoProgressBar(49,mMap,Constants.APPVERSIONQUERY);
	}
	@Override
	public void parseData(int requestCode, JSONObject root) {
		if (requestCode==49) {
			// optInt gives 0 when AppVersion is missing, so a reply without it is reported as
			// already up to date.
			final int AppVersion = root.optInt("AppVersion");
			final String AppUrl = root.optString("AppUrl");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A newer build with an empty AppUrl does nothing; otherwise UpdateManager is
					// given the URL and the file name odop.apk.
					if (AppVersion > Utils.getVersionCode()) {
						if (AppUrl != null && !AppUrl.equals("")) {
							UpdateManager mUpdateManager = new UpdateManager(SystemSetActivity.this, AppUrl,"odop.apk");
							mUpdateManager.checkUpdate(true);
						}
					}else{
						showToast("当前已是最新版本");
					}
				}
			});
		}else if(requestCode == 52){
			final int AppVersion = root.optInt("AppVersion");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only a newer server version shows the iv_new badge; an equal or older one
					// leaves it in its layout state.
					if (AppVersion > Utils.getVersionCode()) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								iv_new.setVisibility(View.VISIBLE);
							}
						});
					}
				}
			});
		}
	}
}
