/*
 * Shows a story page in a WebView and lets the user share its topic through the Umeng share SDK.
 * onCreate reads the story URL, topicId and title from the Intent. initView then builds the
 * WebView at runtime inside ll_wv, and initData configures and loads it. ChromeClient drives the
 * progress bar, and ViewClient decides which URLs the WebView follows. The share button opens a
 * popup whose entries call toShare, and onActivityResult forwards results to UMShareAPI so that
 * umShareListener can report the outcome as a toast.
 */
package com.elreno.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

public class StoryActivity extends AsyncTaskActivity{
	private ImageView title_left_btn;
	private ImageView iv_right_btn;
	private TextView title_tv;
	private TextView tv_main_title;
	private TextView tv_author;
	private TextView tv_content;
	private TextView tv_content2;
	private ImageView iv_content;
	private WebView wv_main;//显示小故事内容
	private LinearLayout ll_wv;
	/**
	 * A URL passed to loadUrl, not the story text itself.
	 */
	private String story;
	private String title;
	/**
	 * Appended to the share target link in toShare.
	 */
	private String topicId;
	private ProgressBar pb;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Replaces the layout with activity_gc and drops the view references, including the
		// runtime-created WebView.
		setContentView(R.layout.activity_gc);
		title_left_btn=null;
		iv_right_btn=null;
		title_tv=null;
		tv_main_title=null;
		tv_author=null;
		tv_content=null;
		tv_content2=null;
		iv_content=null;
		wv_main=null;
		ll_wv=null;
		System.gc();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_story);
		story=getIntent().getStringExtra("story");
		topicId=getIntent().getStringExtra("topicId");
		title=getIntent().getStringExtra("title");
		initView();
		initData();
	}
	
	private void initView(){
		title_left_btn=(ImageView) findViewById(R.id.title_left_btn);
		title_tv=(TextView) findViewById(R.id.title_tv);
		iv_right_btn=(ImageView) findViewById(R.id.iv_right_btn);
		tv_main_title=(TextView) findViewById(R.id.tv_main_title);
		tv_author=(TextView) findViewById(R.id.tv_author);
		tv_content=(TextView) findViewById(R.id.tv_content);
		tv_content2=(TextView) findViewById(R.id.tv_content2);
		iv_content=(ImageView) findViewById(R.id.iv_content);
		pb=(ProgressBar) findViewById(R.id.pb);
		ll_wv=(LinearLayout) findViewById(R.id.ll_wv);
		
		// Created in code rather than inflated, then added to ll_wv filling it in both directions.
		wv_main=new WebView(this);
		wv_main.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		ll_wv.addView(wv_main);
		
		title_tv.setText(getResources().getString(R.string.odop_story));
		title_left_btn.setImageResource(R.drawable.bt_back);
		title_left_btn.setVisibility(View.VISIBLE);
		title_left_btn.setOnClickListener(this);
		
		iv_right_btn.setImageResource(R.drawable.share);
		iv_right_btn.setVisibility(View.VISIBLE);
		iv_right_btn.setOnClickListener(this);
	}
	
	private void initData(){
		wv_main.setWebChromeClient(new ChromeClient());
		wv_main.setWebViewClient(new ViewClient());
		
		// Enables JavaScript, DOM storage and databases, and allows pinch zoom with the on-screen
		// controls hidden. LOAD_NO_CACHE makes each load fetch from the network.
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
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存	
        enablecrossdomain();
        // When no story URL was passed, a fixed default page is loaded instead.
        if (story!=null) {
			wv_main.loadUrl(story);
		}
        else{
        	wv_main.loadUrl("http://www.baidu.com");
        }
	}
	
	/**
	 * On API 16 and above, calls setAllowUniversalAccessFromFileURLs(true) through reflection.
	 * getMethod throws NoSuchMethodException rather than returning null, and that error and any
	 * invocation error are caught and printed; below API 16 nothing happens.
	 */
	@SuppressLint("NewApi") 
	 public void enablecrossdomain(){ 
		try{
	            if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN) {      
	                Class<?> clazz = wv_main.getSettings().getClass();
	                Method method = clazz.getMethod(
	                        "setAllowUniversalAccessFromFileURLs", boolean.class);
	                if (method != null) {
	                        method.invoke(wv_main.getSettings(), true);
	               }
	          }
	      }catch(Exception e){
	    	  e.printStackTrace();
	      }
     }
	
	private class ViewClient extends WebViewClient{
		@Override
	 	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	     	// Returning false lets the WebView load URLs starting with "http", which includes
	     	// https. Any other scheme returns true, so the WebView skips it and nothing else opens
	     	// it.
	     	return !url.startsWith("http");
	 	}
	}
	
	private class ChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			 try {
				pb.setProgress(newProgress);
				// The bar hides once loading reaches 100; the empty catch keeps a progress update
				// error from interrupting the page.
				if (newProgress==100) {
					pb.setVisibility(View.GONE);
				}
			} catch (Exception e) {}
			 
		     super.onProgressChanged(view, newProgress);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left_btn:
				finish();
				break;
			case R.id.iv_right_btn:
				showSharePop();
				break;
			default:
				break;
		}		
	}
	
	/**
	 * Opens a full-screen share popup; each platform row dismisses it first, then calls toShare
	 * with that platform.
	 */
	private void showSharePop(){
		View view=LayoutInflater.from(this).inflate(R.layout.layout_share, null);
		final PopupWindow pw=new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		ImageView iv_close=(ImageView) view.findViewById(R.id.iv_close);
		LinearLayout ll_weixin=(LinearLayout) view.findViewById(R.id.ll_weixin);
		LinearLayout ll_pengyouquan=(LinearLayout) view.findViewById(R.id.ll_pengyouquan);
		LinearLayout ll_sina=(LinearLayout) view.findViewById(R.id.ll_sina);
		LinearLayout ll_qq=(LinearLayout) view.findViewById(R.id.ll_qq);
		
		iv_close.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		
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

		// The transparent background together with the focusable and outside-touch settings lets
		// the popup close on outside taps and the back key.
		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pw.setFocusable(true);
		pw.setTouchable(true);
		pw.setOutsideTouchable(true);
		view.setFocusableInTouchMode(true);
		// title_tv serves only as the anchor for the window token; the popup is centred on screen.
		pw.showAtLocation(title_tv, Gravity.CENTER, 0, 0);
	}
	
	private void toShare(SHARE_MEDIA platform){
		UMImage image = new UMImage(this, R.drawable.icon_72);//资源文件
		
		// Shares the story title, a fixed text, the app icon and a topic link that ends in topicId
		// to the chosen platform, with umShareListener receiving the result.
		new ShareAction(this)
		  .setPlatform(platform)
		  .withTitle(title)
		  .withText(this.getResources().getString(R.string.share_story))
		  .withTargetUrl("http://m.share.example/Appshare/Topic?topicId="+topicId)
		  .withMedia(image)
		  .setCallback(umShareListener)
		  .share();
	}
	
	//分享结果回调接口
	private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
        	showToast(StoryActivity.this.getResources().getString(R.string.share_success));
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        	showToast(StoryActivity.this.getResources().getString(R.string.share_fail));
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        	showToast(StoryActivity.this.getResources().getString(R.string.share_cancel));
        }
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    		// Forwards every activity result to the share SDK so that a platform's share flow can
    		// complete and trigger umShareListener.
    		UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);
     }
}
