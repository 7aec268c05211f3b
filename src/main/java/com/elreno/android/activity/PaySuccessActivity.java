/*
 * Shows the confirmation screen after an order is paid: the recipient, address, amount and order
 * id are copied from static fields of whichever order screen is still alive, and that screen is
 * then finished. Tapping the amount row reopens the order's details, and the invitation text opens
 * a full-screen popup with four platform rows. Choosing a row starts a share through the UMShare
 * library, whose outcome comes back to umShareListener as a toast. Because some share flows return
 * through an activity result, onActivityResult hands each result to UMShareAPI.
 */
package com.elreno.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.application.MyApplication;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class PaySuccessActivity extends AsyncTaskActivity {
	private ImageView title_left_btn;
	private TextView title_tv, tv_right_btn, tv_invitation, tv_pay_price,
			tv_get_user, tv_address;
	private RelativeLayout rl_pay_price;
	private String name, phone, address, SaleOrderId;
	private double amount;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears these static references so the order screens do not keep pointing at instances
		// that were already finished in onCreate.
		ShoppingCarActivity.instance = null;
		MyOrderActivity.instance = null;
		// Swaps in the activity_gc layout so the payment layout's view tree is dropped along with
		// the fields cleared below.
		setContentView(R.layout.activity_gc);
		title_left_btn = null;
		title_tv = null;
		tv_right_btn = null;
		tv_invitation = null;
		tv_pay_price = null;
		tv_get_user = null;
		tv_address = null;
		rl_pay_price = null;
		address = null;
		name = null;
		phone = null;
		SaleOrderId = null;
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only the first live source is read, in this priority: shopping cart, then order detail,
		// then order list. If none is set, the text fields stay null and amount stays 0.0, and
		// initData displays those values.
		if (ShoppingCarActivity.instance != null) {
			address = ShoppingCarActivity.address;
			amount = ShoppingCarActivity.amount;
			name = ShoppingCarActivity.name;
			phone = ShoppingCarActivity.phone;
			SaleOrderId = ShoppingCarActivity.SaleOrderId;
			ShoppingCarActivity.instance.finish();
			OrderDetailActivity.instance = null;
			// The paid cart items are no longer pending, so the shared list of selected cart ids
			// is emptied here.
			ShoppingCarActivity.shopCarIds.clear();
		} else if (OrderDetailActivity.instance != null) {
			address = OrderDetailActivity.address;
			amount = OrderDetailActivity.amount;
			name = OrderDetailActivity.name;
			phone = OrderDetailActivity.phone;
			SaleOrderId = OrderDetailActivity.SaleOrderId;
			OrderDetailActivity.instance.finish();
			// Clears the order list's static reference so a later payment from order detail is not
			// mistaken for one started from the order list.
			MyOrderActivity.instance = null;
		} else if (MyOrderActivity.instance != null) {
			address = MyOrderActivity.address;
			amount = MyOrderActivity.amount;
			name = MyOrderActivity.name;
			phone = MyOrderActivity.phone;
			SaleOrderId = MyOrderActivity.SaleOrderId;
			MyOrderActivity.instance.finish();
		}
		// The values are copied before super.onCreate, so they are already in place when initView
		// and initData run below.
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_pay_success);
		initView();
		initData();
	}

	private void initView() {
		title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
		title_tv = (TextView) findViewById(R.id.title_tv);
		tv_right_btn = (TextView) findViewById(R.id.tv_right_btn);
		tv_invitation = (TextView) findViewById(R.id.tv_invitation);
		tv_pay_price = (TextView) findViewById(R.id.tv_pay_price);
		tv_get_user = (TextView) findViewById(R.id.tv_get_user);
		tv_address = (TextView) findViewById(R.id.tv_address);
		rl_pay_price = (RelativeLayout) findViewById(R.id.rl_pay_price);
		title_tv.setText(getResources().getString(R.string.buy_succes));
		title_left_btn.setImageResource(R.drawable.bt_close);
		title_left_btn.setVisibility(View.VISIBLE);
		title_left_btn.setOnClickListener(this);
		tv_invitation.setOnClickListener(this);
		rl_pay_price.setOnClickListener(this);
	}

	private void initData() {
		// The double is concatenated as is after a fixed prefix character, so an amount of 12.5
		// shows as "12.5" and 30 shows as "30.0".
		tv_pay_price.setText("\uFFE5" + amount);
		// Puts the recipient label, name and phone on one line, with two spaces between name and
		// phone.
		tv_get_user.setText(getResources().getString(R.string.shouhuoren)
				+ name + "  " + phone);
		tv_address.setText(address);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.tv_right_btn:
			//分享
			showSharePop();
			break;
		case R.id.tv_invitation:
			//邀请朋友购买
			showSharePop();
			break;
		// Opens the order detail screen for the order just paid, keyed only by SaleOrderId.
		case R.id.rl_pay_price:
			Intent intent = new Intent(this, OrderDetailActivity.class);
			intent.putExtra("SaleOrderId", SaleOrderId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a new popup every time it is called; each platform row dismisses the popup before
	 * starting its share, and the close icon only dismisses it.
	 */
	private void showSharePop(){
		final View view = LayoutInflater.from(this).inflate(
				R.layout.layout_share, null);
		final PopupWindow pw = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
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
		
		// A background drawable plus focusable and outside-touchable settings let the popup close
		// on a touch outside it or on the back key, while the transparent color keeps the popup's
		// own layout visible.
		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pw.setFocusable(true);
		pw.setTouchable(true);
		pw.setOutsideTouchable(true);
		view.setFocusableInTouchMode(true);
		// title_tv only supplies a window to attach to; Gravity.CENTER with zero offsets centers
		// the full-screen popup in that window.
		pw.showAtLocation(title_tv, Gravity.CENTER, 0, 0);
	}

    /**
     * Every platform gets the same title, text, link and app icon image; only the target platform
     * differs.
     */
    private void toShare(SHARE_MEDIA shareMedia){
        UMImage image = new UMImage(PaySuccessActivity.this, R.drawable.icon_72);
        new ShareAction(PaySuccessActivity.this).setPlatform(shareMedia)
                .withTitle(getResources().getString(R.string.share_pay_title)).withText(getResources().getString(R.string.share_pay_content))
                .withTargetUrl("http://m.shop.example/appshare/download/?token=")
                .withMedia(image)
                .setCallback(umShareListener).share();
    }

    /**
     * Called by the share library when a share finishes, fails or is cancelled, and shows a
     * matching toast in each case.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            showToast(getResources().getString(R.string.share_success));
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
