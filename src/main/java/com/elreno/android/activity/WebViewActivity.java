package com.elreno.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.application.MyApplication;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.lang.reflect.Method;

public class WebViewActivity extends AsyncTaskActivity {

	private ImageView title_left_btn,iv_right_btn,iv_content;
	private TextView title_tv,tv_right_btn,tv_main_title,tv_author,tv_content,tv_content2;
	private WebView wv_main;
	private ProgressBar pb;
	/**
	 * Base URL from the "path" intent extra, or null when the caller passed none; query parameters
	 * are appended to it for each page load and for the share link.
	 */
	private String path;
	/**
	 * Container for the WebView, which is added here in code rather than declared in the layout;
	 * onDestroy removes it from this container before destroying it.
	 */
	private LinearLayout ll_wv;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		setContentView(R.layout.activity_gc);
		title_left_btn = null;
		iv_right_btn = null;
		title_tv = null;
		tv_main_title = null;
		tv_author = null;
		tv_content = null;
		tv_content2 = null;
		iv_content = null;
		if (wv_main != null) {
			ll_wv.removeView(wv_main);
			wv_main.removeAllViews();
			wv_main.destroy();
			wv_main = null;
		}
		pb = null;
		path = null;
		ll_wv = null;
		// This is only a request to the runtime, which may ignore it.
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_story);
		// Null when the extra is absent; initData checks for this before choosing which URL to
		// load.
		path = getIntent().getStringExtra("path");
		// initView must run first because initData configures wv_main, which initView creates.
		initView();
		initData();
	}

	private void initView() {
		title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
		title_tv = (TextView) findViewById(R.id.title_tv);
		iv_right_btn = (ImageView) findViewById(R.id.iv_right_btn);
		tv_main_title = (TextView) findViewById(R.id.tv_main_title);
		tv_author = (TextView) findViewById(R.id.tv_author);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_content2 = (TextView) findViewById(R.id.tv_content2);
		iv_content = (ImageView) findViewById(R.id.iv_content);
		pb = (ProgressBar) findViewById(R.id.pb);
		ll_wv = (LinearLayout) findViewById(R.id.ll_wv);
		// Built with this activity as context and sized to fill ll_wv; onDestroy relies on it
		// being a child of ll_wv.
		wv_main = new WebView(this);
		wv_main.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		ll_wv.addView(wv_main);
		tv_right_btn = (TextView) findViewById(R.id.tv_right_btn);
		tv_right_btn.setText(getResources().getString(R.string.share));
		tv_right_btn.setVisibility(View.VISIBLE);
		tv_right_btn.setOnClickListener(this);
		title_left_btn.setImageResource(R.drawable.bt_back);
		title_left_btn.setVisibility(View.VISIBLE);
		// Both title bar buttons report to this activity's onClick, which dispatches on the view
		// id.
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
	        // LOAD_NO_CACHE loads from the network instead of the cache, so the reload after a
	        // successful share fetches fresh content.
	        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	        //注入js对象（第一个参数为所要注入的JSAPI）
	        wv_main.addJavascriptInterface(new JavascriptInterfaceAndroid(), "odop");
	       
	        // Called after the settings above and before the first loadUrl, so the setting is
	        // already in place for the first page.
	        enablecrossdomain();
	        if(path!=null){
	        	// Mode 1 marks the first load. Path P and token T give P + "?&token=T&mode=1".
	        	// With no stored token, the token value is empty.
	        	wv_main.loadUrl(path+"?&token="+MyApplication.getSharedUserInfo().getString("token", "")+"&mode="+1);
	     }else{
	     	  // Fallback when no path extra was passed; no token or mode is appended here.
	     	  wv_main.loadUrl("http://www.app-home.example/");  
	        }
	    }  
	 
	 /**
	     * 解决API>=16本地URL跨域问题
	     */
	    public void enablecrossdomain() {
	        try {
	            // The setter is found by reflection at runtime; below JELLY_BEAN nothing is done.
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	                Class<?> clazz = wv_main.getSettings().getClass();
	                Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
	                if (method != null) {
	                    method.invoke(wv_main.getSettings(), true);
	                }
	            }
	        } catch (Exception e) {
	            // Any reflection failure is only logged; loading continues with the WebView's
	            // default setting.
	            e.printStackTrace();
	        }
	    }
	
	@Override
	public void onClick(View v) {
		// Only the two title bar ids wired in initView are handled; any other id is ignored.
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.tv_right_btn:
			showSharePop();
			break;
		}
	}
	
	private void showSharePop(){
		View view = LayoutInflater.from(this).inflate(R.layout.layout_share, null);
		// Full-screen popup built fresh on each call; the listeners below capture it as final so
		// they can dismiss it.
		final PopupWindow pw = new PopupWindow(view, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
		LinearLayout ll_weixin = (LinearLayout) view.findViewById(R.id.ll_weixin);
		LinearLayout ll_pengyouquan = (LinearLayout) view.findViewById(R.id.ll_pengyouquan);
		LinearLayout ll_sina = (LinearLayout) view.findViewById(R.id.ll_sina);
		LinearLayout ll_qq = (LinearLayout) view.findViewById(R.id.ll_qq);
		
		iv_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		// Each target dismisses the popup before starting the share, so the popup is gone when the
		// share flow takes over.
		ll_weixin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pw.dismiss();
				toShare(SHARE_MEDIA.WEIXIN);
			}
		});
		ll_pengyouquan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pw.dismiss();
				toShare(SHARE_MEDIA.WEIXIN_CIRCLE);
			}
		});
		ll_sina.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pw.dismiss();
				toShare(SHARE_MEDIA.SINA);
			}
		});
		ll_qq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pw.dismiss();
				toShare(SHARE_MEDIA.QQ);
			}
		});
		
		// The transparent background keeps the page visible behind the full-screen popup.
		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pw.setFocusable(true);
		pw.setTouchable(true);
		pw.setOutsideTouchable(true);
		view.setFocusableInTouchMode(true);
		// title_tv only supplies the window to attach to; Gravity.CENTER with zero offsets centers
		// the popup on screen.
		pw.showAtLocation(title_tv, Gravity.CENTER, 0, 0);
	}
	
	private void toShare(SHARE_MEDIA platform){
		
		UMImage image = new  UMImage(this, R.drawable.icon_72);
	
		// Shares the app icon with fixed title and text strings. Path P gives the link P +
		// "?mode=3", which carries no token, unlike the page loads.
		new ShareAction(this).setPlatform(platform)
	                .withTitle(getResources().getString(R.string.share_web_title))
	                .withText(getResources().getString(R.string.share_web))
	                .withTargetUrl(path+"?mode="+3)
	                .withMedia(image)
	                .setCallback(umShareListener)
	                .share();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Every result is forwarded to the share library so that a platform's response can reach
		// umShareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	
	 /**
	  * Callback for each share started by toShare: success reloads the page, while errors and
	  * cancels only show a toast.
	  */
	 private UMShareListener umShareListener = new UMShareListener() {
		    @Override
		    public void onResult(SHARE_MEDIA platform) {
		    	// Same URL form as the first load but with mode 2: P + "?&token=T&mode=2", with
		    	// the token read again at this moment.
		    	wv_main.loadUrl(path+"?&token="+MyApplication.getSharedUserInfo().getString("token", "")+"&mode="+2);
		    }
		    @Override
		    public void onError(SHARE_MEDIA platform, Throwable t) {
		        showToast(getResources().getString(R.string.share_fail));
		    }
		    @Override
		    public void onCancel(SHARE_MEDIA platform) {
		        showToast(getResources().getString(R.string.share_cancel));
		    }
		};
	
	 private class ViewClient extends WebViewClient {  
	    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    		// The share link opens the popup, and the return rule below still applies to it.
	    		if(url.equals("odop://share")){
	    			showSharePop();
	    		}
	    		return !url.startsWith("http");
	    	}
	    }
	
	  private class ChromeClient extends WebChromeClient {  

	        @Override  
	        public void onProgressChanged(WebView view, int newProgress) {  
	            // newProgress runs from 0 to 100; the bar is hidden once a load reaches 100.
	            pb.setProgress(newProgress);  
	            if (newProgress == 100) {  
	                pb.setVisibility(View.GONE);  
	            }  
	            super.onProgressChanged(view, newProgress);  
	        }  

	        @Override  
	        public void onReceivedTitle(WebView view, String title) {  
	            super.onReceivedTitle(view, title);  
	            // The title bar shows the page's own document title once the WebView reports it.
	            title_tv.setText(title);  
	        }  

	    }  
	  
	  public final class JavascriptInterfaceAndroid {  
	        @JavascriptInterface  
	        public void share(){  
	        }  
	  
	    } 
}
