/*
 * Shows a help page in a WebView, with a progress bar and a back button in the title. onCreate
 * builds the page address from the stored login token. initView then wires the title, and initData
 * configures the WebView before loading the page. ChromeClient drives the progress bar and
 * ViewClient decides which links load in the view, while onClick closes the screen or opens a call
 * confirmation dialog.
 */
package com.elreno.android.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.application.MyApplication;
import com.elreno.android.widget.DbtnLinster;
import com.elreno.android.widget.MyDialogTextView;

import java.lang.reflect.Method;

public class HelpAndSupportActivity extends AsyncTaskActivity {

	private WebView wv_main;
	private ProgressBar pb;
	private String path;
	private ImageView title_left_btn;
	private TextView title_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_help_and_support);
		// The token is read from the shared user info and appended as the query value; when none
		// is stored an empty value is sent.
		path = "https://m.helpsite.example/Help/App/?token="
				+ MyApplication.getSharedUserInfo().getString("token", "");
		initView();
		initData();
	}

	private void initView() {
		title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
		title_tv = (TextView) findViewById(R.id.title_tv);
		wv_main = (WebView) findViewById(R.id.wv_main);
		pb = (ProgressBar) findViewById(R.id.pb);

		title_tv.setText(getResources().getString(R.string.help_support));
		title_left_btn.setImageResource(R.drawable.bt_back);
		title_left_btn.setVisibility(View.VISIBLE);
		// The activity handles its own clicks, routed by view id in onClick.
		title_left_btn.setOnClickListener(this);
	}

	private void initData() {
		wv_main.setWebChromeClient(new ChromeClient());
		wv_main.setWebViewClient(new ViewClient());
		WebSettings webSettings = wv_main.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setDisplayZoomControls(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setGeolocationEnabled(true);
		// LOAD_NO_CACHE makes each load fetch from the network instead of the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Runs before loadUrl so the setting already applies to the first page.
		enablecrossdomain();
		wv_main.loadUrl(path);
	}

	public void enablecrossdomain() {
		// Normal reflection stuff
		try {
			// The setter is looked up by reflection, and only on API 16 and above, so nothing is
			// called on older versions. Any lookup or invoke failure is printed and ignored, and
			// the page still loads.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Method ourMethod = wv_main.getSettings().getClass()
						.getMethod("setAllowUniversalAccessFromFileURLs",
								boolean.class);
				// Enable cross domain settings on the settings object
				// in the webview
				if (ourMethod != null) {
					ourMethod.invoke(wv_main.getSettings(), true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:// 返回
			finish();
			break;
		// This case shows a confirmation dialog instead of acting at once.
		case R.id.ll_call:// 拨打电话
			toConfim();
			break;
		default:
			break;
		}
	}

	private void toConfim() {
		final MyDialogTextView dialog = new MyDialogTextView(this);
		// Touching outside does not close the dialog, so it ends only through its two buttons, and
		// each button dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setText(getResources().getString(R.string.prompt),
				getResources().getString(R.string.confim_call));
		dialog.setBt_cancle_text(getResources().getString(R.string.cancel));
		dialog.setBt_ok_text(getResources().getString(R.string.call));
		dialog.setCancle_linster(new DbtnLinster() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOk_linster(new DbtnLinster() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private class ChromeClient extends WebChromeClient {
		// Set the progress.
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			pb.setProgress(newProgress);
			// The bar hides when progress reaches 100, and nothing here makes it visible again.
			if (newProgress == 100) {
				pb.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	private class ViewClient extends WebViewClient {

		// Web links load in place; other schemes are blocked
		@Override
		public boolean shouldOverrideUrlLoading(WebView view,
				String url) {
			// Returning true keeps the WebView from loading the address. "https" also starts with
			// "http", so both web schemes open in place, while an address such as "tel:123" is
			// dropped.
			return !url.startsWith("http");
		}
	}
}
