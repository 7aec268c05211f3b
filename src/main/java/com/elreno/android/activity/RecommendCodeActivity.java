/*
 * Shows the member number stored in shared user info as a referral code, and lets the user share a
 * referral link through the Umeng social SDK. onCreate registers the activity with the
 * application, sets the layout and binds the views. A tap on the share text opens a full-window
 * popup, and each platform row there calls toShare with one SHARE_MEDIA value. toShare builds a
 * link that carries the same member number, and umShareListener reports the outcome as a toast.
 * onActivityResult passes results to UMShareAPI so the SDK can finish a share after the platform
 * app returns.
 */
package com.elreno.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.application.MyApplication;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class RecommendCodeActivity extends AsyncTaskActivity{
	private ImageView title_left_btn;
	private TextView title_tv,tv_promotion_code,tv_share;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		setContentView(R.layout.activity_gc);
		title_left_btn=null;
		title_tv=null;
		tv_promotion_code=null;
		tv_share=null;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this activity to the application-wide instance before any layout is set.
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_recommend_code);
		initView();
		initData();
	}
	private void initView(){
		title_left_btn=(ImageView) findViewById(R.id.title_left_btn);
		title_tv=(TextView) findViewById(R.id.title_tv);
		tv_promotion_code=(TextView) findViewById(R.id.tv_promotion_code);
		tv_share=(TextView) findViewById(R.id.tv_share);
		title_tv.setText(getResources().getString(R.string.recommend_num));
		title_left_btn.setImageResource(R.drawable.bt_back);
		title_left_btn.setVisibility(View.VISIBLE);
		// The activity itself is the listener for both the back button and the share text, and
		// onClick tells them apart by view id.
		title_left_btn.setOnClickListener(this);
		tv_share.setOnClickListener(this);
		
		// Shows an empty code when no MemberNo is stored; toShare reads the same key for the link.
		tv_promotion_code.setText(MyApplication.getSharedUserInfo().getString("MemberNo", ""));
	}
	private void initData(){
		
		
	}
	/**
	 * Inflates layout_share into a popup that fills the window. The close icon only dismisses it.
	 * Each platform row dismisses it first and then starts a share: WEIXIN, WEIXIN_CIRCLE, SINA or
	 * QQ.
	 */
	private void showSharePop(){
    	View contentView = LayoutInflater.from(RecommendCodeActivity.this).inflate(R.layout.layout_share, null);
		final PopupWindow pw = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		ImageView iv_close=(ImageView) contentView.findViewById(R.id.iv_close);
		LinearLayout ll_weixin=(LinearLayout) contentView.findViewById(R.id.ll_weixin);
		LinearLayout ll_pengyouquan=(LinearLayout) contentView.findViewById(R.id.ll_pengyouquan);
		LinearLayout ll_sina=(LinearLayout) contentView.findViewById(R.id.ll_sina);
		LinearLayout ll_qq=(LinearLayout) contentView.findViewById(R.id.ll_qq);
		iv_close.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		ll_weixin.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				pw.dismiss();
				toShare(SHARE_MEDIA.WEIXIN);
			}
		});
		ll_pengyouquan.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				pw.dismiss();
				toShare(SHARE_MEDIA.WEIXIN_CIRCLE);
			}
		});
		ll_sina.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				pw.dismiss();
				toShare(SHARE_MEDIA.SINA);
			}
		});
		ll_qq.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				pw.dismiss();
				toShare(SHARE_MEDIA.QQ);
			}
		});
		// A background drawable together with setOutsideTouchable lets a tap outside the content
		// close the popup, and setFocusable lets the popup take key events such as back.
		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pw.setFocusable(true);
		pw.setTouchable(true); 
		pw.setOutsideTouchable(true);
		contentView.setFocusableInTouchMode(true);
		// title_tv only provides the window to attach to; Gravity.CENTER with zero offsets centres
		// the popup.
		pw.showAtLocation(title_tv,Gravity.CENTER,0,0);
    }
	/**
	 * Success, error and cancel each map to one string resource shown as a toast; neither the
	 * platform nor the throwable is inspected.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
 
        	RecommendCodeActivity.this.showToast(getResources().getString(R.string.share_success));
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {        	
        	RecommendCodeActivity.this.showToast(getResources().getString(R.string.share_fail));
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
        	RecommendCodeActivity.this.showToast(getResources().getString(R.string.share_cancel));
        	
        }
	};
	/**
	 * Builds one share with the app icon as image and a title and text from resources. The target
	 * link's memberNo query parameter is the stored member number, empty if none. The share is
	 * then handed to the SDK with umShareListener as callback.
	 */
	private void toShare(SHARE_MEDIA type){
		UMImage image = new UMImage(this, R.drawable.icon_72);
		new ShareAction(this).setPlatform(type)
		.withTitle(getResources().getString(R.string.share_recommend_title))
		.withText(getResources().getString(R.string.share_recommend_content))
		.withTargetUrl("http://m.sharehost.example/Appshare/MemberShare?memberNo="+MyApplication.getSharedUserInfo().getString("MemberNo", ""))
		.withMedia(image)
		.setCallback(umShareListener)
		.share();
		
}
	@Override
	public void onClick(View v) {
		// Any view id not listed falls to default and does nothing.
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.tv_share:
			showSharePop();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // requestCode is not checked, so every result that reaches this activity goes to the
		 // share SDK.
		 UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
