/*
 * Builds the user-center screen and lets the user change their avatar. On each resume, initData
 * reads the stored login state to choose the logged-in or logged-out panel, then posts request 47.
 * parseData receives responses by request code and fills four order-count badges, the push flag
 * and the help-center URL, doing view work through runOnUiThread. onClick opens other screens,
 * most of them only after MyApplication.isLogin passes. Tapping the avatar runs the camera (code
 * 2) or album pick then crop (codes 1 and 3), decodes the bitmap and uploads it as request 5,
 * whose reply stores the new avatar URL.
 */
package com.elreno.android.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.application.MyApplication;
import com.elreno.android.util.Utils;
import com.elreno.android.widget.RoundImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen requests go through the inherited postNoProgressBar and upLoadImage calls, and their
 * replies come back through the parseData override with the same request code.
 */
public class MainFifthActivity extends AsyncTaskActivity {

	private ImageView iv_no_payment, iv_indevelopment, iv_delivered, iv_done;
	private TextView tv_login, tv_regist, tv_username, tv_bind_phone;
	private RelativeLayout rl_recommend, rl_order, rl_my_coupon, rl_take_address,
			rl_userinfo, rl_help_support, rl_my_works, rl_system_set;
	/**
	 * Set only by initData and read by the tv_bind_phone click; it stays false until a logged-in
	 * refresh finds an unregistered user with no bound mobile.
	 */
	private boolean canBindPhone = false;
	private RoundImageView iv_avatar;
	private LinearLayout ll_no_payment, ll_indevelopment, ll_delivered, ll_done, ll_login,
	ll_nologin;
	/**
	 * Created detached in initView; each badge is attached to its icon by setTargetView only when
	 * a count arrives in parseData.
	 */
	private BadgeView noPaymentBadge, inDevelopmentBadge, deliveredBadge, doneBadge;
	/**
	 * Stays null until a request-47 reply arrives, and is passed as is to the help screen, so an
	 * early tap sends null.
	 */
	private String helpCenterUrl;
	/**
	 * Set before leaving for the camera, picker or crop so the onResume that follows the return
	 * skips initData and the bitmap just shown in iv_avatar is not replaced by the stored avatar
	 * URL.
	 */
	private boolean isFromResult = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the application object, which keeps a collection of running
		// activities.
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_user_center);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.mainPosition = 3;
		showGuidePage(R.drawable.gp03);

		// onActivityResult runs before onResume, so the flag set for a picker return is still true
		// here and the refresh is skipped once.
		if (!isFromResult) {
			initData();
		}
		// Cleared after the check so only one resume is skipped; the next resume refreshes again.
		isFromResult = false;

		// MainActivity.instance is a static field that can be null when that activity is gone,
		// hence the check before initNum.
		if (MainActivity.instance != null) {
			MainActivity.instance.initNum();
		}
	}

	private void initView() {
		iv_avatar = (RoundImageView) findViewById(R.id.iv_avatar);
		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_regist = (TextView) findViewById(R.id.tv_regist);
		rl_recommend = (RelativeLayout) findViewById(R.id.rl_recommend);
		rl_order = (RelativeLayout) findViewById(R.id.rl_order);
		rl_my_coupon = (RelativeLayout) findViewById(R.id.rl_my_coupon);
		rl_take_address = (RelativeLayout) findViewById(R.id.rl_take_address);
		rl_userinfo = (RelativeLayout) findViewById(R.id.rl_userinfo);
		rl_help_support = (RelativeLayout) findViewById(R.id.rl_help_support);
		ll_no_payment = (LinearLayout) findViewById(R.id.ll_no_payment);
		ll_indevelopment = (LinearLayout) findViewById(R.id.ll_indevelopment);
		ll_delivered = (LinearLayout) findViewById(R.id.ll_delivered);
		ll_done = (LinearLayout) findViewById(R.id.ll_done);
		iv_no_payment = (ImageView) findViewById(R.id.iv_no_payment);
		iv_indevelopment = (ImageView) findViewById(R.id.iv_indevelopment);
		iv_delivered = (ImageView) findViewById(R.id.iv_delivered);
		iv_done = (ImageView) findViewById(R.id.iv_done);
		ll_nologin = (LinearLayout) findViewById(R.id.ll_nologin);
		ll_login = (LinearLayout) findViewById(R.id.ll_login);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_bind_phone = (TextView) findViewById(R.id.tv_bind_phone);
		rl_my_works = (RelativeLayout) findViewById(R.id.rl_my_works);
		rl_system_set = (RelativeLayout) findViewById(R.id.rl_system_set);

		tv_login.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		rl_recommend.setOnClickListener(this);
		rl_order.setOnClickListener(this);
		rl_my_coupon.setOnClickListener(this);
		rl_take_address.setOnClickListener(this);
		rl_userinfo.setOnClickListener(this);
		rl_help_support.setOnClickListener(this);
		ll_no_payment.setOnClickListener(this);
		ll_indevelopment.setOnClickListener(this);
		ll_delivered.setOnClickListener(this);
		ll_done.setOnClickListener(this);
		tv_bind_phone.setOnClickListener(this);
		rl_my_works.setOnClickListener(this);
		iv_avatar.setOnClickListener(this);
		rl_system_set.setOnClickListener(this);

		// The badges need a Context but no target yet; parseData attaches them, so initView must
		// run before any response is handled.
		noPaymentBadge = new BadgeView(this);
		inDevelopmentBadge = new BadgeView(this);
		deliveredBadge = new BadgeView(this);
		doneBadge = new BadgeView(this);
	}

	private void initData() {
		// All four badges are hidden first so counts from an earlier refresh do not stay visible
		// while logged out or before the new reply arrives.
		noPaymentBadge.setVisibility(View.GONE);
		inDevelopmentBadge.setVisibility(View.GONE);
		deliveredBadge.setVisibility(View.GONE);
		doneBadge.setVisibility(View.GONE);
		// A stored token is taken as the logged-in state; with no token the logged-out panel and
		// the default avatar image are shown and no request is sent.
		if (MyApplication.getSharedUserInfo().getString("token", null) != null) {
			ll_login.setVisibility(View.VISIBLE);
			ll_nologin.setVisibility(View.GONE);
			String avatar = MyApplication.getSharedUserInfo()
					.getString("Avator", "");
			// An empty stored avatar URL skips loading, leaving whatever image iv_avatar already
			// shows.
			if (!avatar.equals("")) {
				MyApplication.getImageLoder().loadImage(avatar, iv_avatar,
						true);
			}
			tv_username.setText(MyApplication.getSharedUserInfo().getString(
					"NickName", ""));
			boolean isRegistered = MyApplication.getSharedUserInfo()
					.getBoolean("IsRegistered", false);
			// Registered users and users with a bound mobile both get bind_phone and a disabled
			// bind click; only unregistered, unbound users set canBindPhone, which onClick requires
			// before opening BindPhoneActivity.
			if (isRegistered) {
				tv_bind_phone.setText(getResources()
						.getString(R.string.bind_phone));
				canBindPhone = false;
			} else {
				if (MyApplication.getSharedUserInfo().getBoolean("IsBindMobile",
						false)) {
					tv_bind_phone.setText(getResources().getString(
							R.string.bind_phone));
					canBindPhone = false;
				} else {
					tv_bind_phone.setText(getResources().getString(
							R.string.no_bind_phone));
					canBindPhone = true;
				}
			}

			// mMap is a shared parameter map, cleared so entries left from an earlier request are
			// not sent with this one.
			mMap.clear();
			mMap.put("Token",
					MyApplication.getSharedUserInfo().getString("token", ""));
			// Request code 47 is the key that routes the reply to the member-center branch of
			// parseData.
			postNoProgressBar(47, mMap, Constants.MEMBERCENTER);
		}else {
			ll_login.setVisibility(View.GONE);
			ll_nologin.setVisibility(View.VISIBLE);
			iv_avatar.setImageResource(R.drawable.pic1b);
		}
	}

	@Override
	public void parseData(int requestCode, JSONObject root) {
		// Codes 40 to 43 share one pattern: the badge shows the length of the SaleOrders array,
		// and an empty or missing array leaves the badge hidden. An array of 3 orders shows "3".
		if (requestCode == 40) {// 待付款
			final JSONArray array = root.optJSONArray("SaleOrders");
			if (array != null && array.length() > 0) {
				// The badge setup is posted to the UI thread because view changes must run there.
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							noPaymentBadge.setVisibility(View.VISIBLE);
							noPaymentBadge.setTargetView(iv_no_payment);
							noPaymentBadge.setBadgeMargin(10, 0, 0, 0);
							noPaymentBadge.setText(array.length() + "");
							// The first argument here is 3 dp converted to pixels by Utils.dip2px.
							noPaymentBadge.setBackground(Utils.dip2px(
									MainFifthActivity.this, 3), getResources()
									.getColor(R.color.e60012));
							noPaymentBadge.setTextSize(8);
							noPaymentBadge.setTextColor(getResources().getColor(
									R.color.white));
						} catch (Exception e) {
						}
					}
				});
			}
		} else if (requestCode == 41) {// 制作中
			final JSONArray array = root.optJSONArray("SaleOrders");
			if (array != null && array.length() > 0) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							inDevelopmentBadge.setVisibility(View.VISIBLE);
							inDevelopmentBadge.setTargetView(iv_indevelopment);
							inDevelopmentBadge.setBadgeMargin(10, 0, 0, 0);
							inDevelopmentBadge.setText(array.length() + "");
							inDevelopmentBadge.setBackground(Utils.dip2px(
									MainFifthActivity.this, 3), getResources()
									.getColor(R.color.e60012));
							inDevelopmentBadge.setTextSize(8);
							inDevelopmentBadge.setTextColor(getResources().getColor(
									R.color.white));
						} catch (Exception e) {
						}
					}
				});
			}
		} else if (requestCode == 42) {// 邮递中
			final JSONArray array = root.optJSONArray("SaleOrders");
			if (array != null && array.length() > 0) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							deliveredBadge.setVisibility(View.VISIBLE);
							deliveredBadge.setTargetView(iv_delivered);
							deliveredBadge.setBadgeMargin(10, 0, 0, 0);
							deliveredBadge.setText(array.length() + "");
							deliveredBadge.setBackground(Utils.dip2px(
									MainFifthActivity.this, 3), getResources()
									.getColor(R.color.e60012));
							deliveredBadge.setTextSize(8);
							deliveredBadge.setTextColor(getResources().getColor(
									R.color.white));
						} catch (Exception e) {
						}
					}
				});
			}
		} else if (requestCode == 43) {// 已完成
			final JSONArray array = root.optJSONArray("SaleOrders");
			if (array != null && array.length() > 0) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							doneBadge.setVisibility(View.VISIBLE);
							doneBadge.setTargetView(iv_done);
							doneBadge.setBadgeMargin(10, 0, 0, 0);
							doneBadge.setText(array.length() + "");
							doneBadge.setBackground(Utils.dip2px(
									MainFifthActivity.this, 3), getResources()
									.getColor(R.color.e60012));
							doneBadge.setTextSize(8);
							doneBadge.setTextColor(getResources().getColor(
									R.color.white));
						} catch (Exception e) {
						}
					}
				});
			}
		} else if (requestCode == 5) {// 上传头像
			// Stores the uploaded image URL so the next initData loads the new avatar from it.
			MyApplication.getSharedUserInfo().edit()
					.putString("Avator", root.optString("ImageUrl")).commit();
		} else if (requestCode == 47) {// 会员中心
			// optInt yields 0 for a missing key, and the branch below shows all four badges even
			// at 0, so a reply without counts shows "0" on each.
			final int NotPaySaleOrder = root.optInt("NotPaySaleOrder");
			final int MakeSaleOrder = root.optInt("MakeSaleOrder");
			final int DeliverGoodsSaleOrder = root
					.optInt("DeliverGoodsSaleOrder");
			final int FinishSaleOrder = root.optInt("FinishSaleOrder");
			// PushMessageStatus stays 0 when MemberInfo is absent, so isPush is stored as false;
			// any nonzero value stores true.
			int PushMessageStatus = 0;
			JSONObject object = root.optJSONObject("MemberInfo");
			if (object != null) {
				PushMessageStatus = object.optInt("PushMessageStatus");
			}
			if (PushMessageStatus == 0) {
				MyApplication.getSharedUserInfo().edit()
						.putBoolean("isPush", false).commit();
			} else {
				MyApplication.getSharedUserInfo().edit()
						.putBoolean("isPush", true).commit();
			}
			// optString returns an empty string, not null, when HelpCenterUrl is missing.
			helpCenterUrl = root.optString("HelpCenterUrl");// 帮助与支持路径
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						noPaymentBadge.setVisibility(View.VISIBLE);
						noPaymentBadge.setTargetView(iv_no_payment);
						noPaymentBadge.setBadgeMargin(10, 0, 0, 0);
						noPaymentBadge.setText(NotPaySaleOrder + "");
						// Unlike the code 40 to 43 branches, the 3 is passed directly here,
						// without conversion by Utils.dip2px.
						noPaymentBadge.setBackground(3, getResources()
								.getColor(R.color.e60012));
						noPaymentBadge.setTextSize(8);
						noPaymentBadge.setTextColor(getResources().getColor(
								R.color.white));

						inDevelopmentBadge.setVisibility(View.VISIBLE);
						inDevelopmentBadge.setTargetView(iv_indevelopment);
						inDevelopmentBadge.setBadgeMargin(10, 0, 0, 0);
						inDevelopmentBadge.setText(MakeSaleOrder + "");
						inDevelopmentBadge.setBackground(3, getResources()
								.getColor(R.color.e60012));
						inDevelopmentBadge.setTextSize(8);
						inDevelopmentBadge.setTextColor(getResources().getColor(
								R.color.white));

						deliveredBadge.setVisibility(View.VISIBLE);
						deliveredBadge.setTargetView(iv_delivered);
						deliveredBadge.setBadgeMargin(10, 0, 0, 0);
						deliveredBadge.setText(DeliverGoodsSaleOrder + "");
						deliveredBadge.setBackground(3, getResources()
								.getColor(R.color.e60012));
						deliveredBadge.setTextSize(8);
						deliveredBadge.setTextColor(getResources().getColor(
								R.color.white));

						doneBadge.setVisibility(View.VISIBLE);
						doneBadge.setTargetView(iv_done);
						doneBadge.setBadgeMargin(10, 0, 0, 0);
						doneBadge.setText(FinishSaleOrder + "");
						doneBadge.setBackground(3, getResources()
								.getColor(R.color.e60012));
						doneBadge.setTextSize(8);
						doneBadge.setTextColor(getResources().getColor(
								R.color.white));
					} catch (Exception e) {
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		// The avatar tap opens the change-photo popup only when a token is stored; otherwise it
		// does nothing.
		case R.id.iv_avatar:
			if (MyApplication.getSharedUserInfo().getString("token", null) != null) {
				showChangeHeadPop();
			}
			break;
		case R.id.tv_login:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.tv_regist:
			startActivity(new Intent(this, RegistActivity.class));
			break;
		case R.id.tv_bind_phone:
			// Both the flag from initData and a passing MyApplication.isLogin check are needed;
			// the stored openid, or an empty string, goes with the intent.
			if (canBindPhone && MyApplication.isLogin(this)) {
				Intent intent = new Intent(this, BindPhoneActivity.class);
				intent.putExtra("openid", MyApplication.getSharedUserInfo()
						.getString("openid", ""));
				startActivity(intent);
			}
			break;
		case R.id.rl_recommend:
			if (MyApplication.isLogin(this)) {
				startActivity(new Intent(this, RecommendCodeActivity.class));
			}
			break;
		case R.id.rl_order:
			// The intent is built before the login check, and the four order panels below reuse
			// this variable. The extra "type" is 0 here and 1 to 4 for the no-payment,
			// in-development, delivered and done panels, in that order.
			Intent intent = new Intent(MainFifthActivity.this,
					MyOrderActivity.class);
			if (MyApplication.isLogin(this)) {
				intent.putExtra("type", 0);
				startActivity(intent);
			}
			break;
		case R.id.ll_no_payment:
			if (MyApplication.isLogin(this)) {
				intent = new Intent(MainFifthActivity.this,
						MyOrderActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
			break;
		case R.id.ll_indevelopment:
			if (MyApplication.isLogin(this)) {
				intent = new Intent(MainFifthActivity.this,
						MyOrderActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
			break;
		case R.id.ll_delivered:
			if (MyApplication.isLogin(this)) {
				intent = new Intent(MainFifthActivity.this,
						MyOrderActivity.class);
				intent.putExtra("type", 3);
				startActivity(intent);
			}
			break;
		case R.id.ll_done:
			if (MyApplication.isLogin(this)) {
				intent = new Intent(MainFifthActivity.this,
						MyOrderActivity.class);
				intent.putExtra("type", 4);
				startActivity(intent);
			}
			break;
		case R.id.rl_my_works:
			if (MyApplication.isLogin(this)) {
				startActivity(new Intent(this, MyWorksActivity.class));
			}
			break;
		case R.id.rl_my_coupon:
			if (MyApplication.isLogin(this)) {
				startActivity(new Intent(this, MyCouponActivity.class));
			}
			break;
		case R.id.rl_take_address:
			if (MyApplication.isLogin(this)) {
				startActivity(new Intent(this, MyDeliveryAddressActivity.class));
			}
			break;
		case R.id.rl_userinfo:
			if (MyApplication.isLogin(this)) {
				startActivity(new Intent(this, UserinfoActivity.class));
			}
			break;
		case R.id.rl_system_set:
			if (MyApplication.isLogin(this)) {
				startActivity(new Intent(this, SystemSetActivity.class));
			}
			break;
		// The help screen opens without a login check and receives helpCenterUrl as last set by a
		// request-47 reply.
		case R.id.rl_help_support:
			Intent helpIntent = new Intent(MainFifthActivity.this,
					HelpAndSupportActivity.class);
			helpIntent.putExtra("path", helpCenterUrl);
			startActivity(helpIntent);
			break;

		default:
			break;
		}
	}

	/**
	 * Uploads the bitmap field as bytes together with the token, so bitmap must be set before this
	 * is called; the reply arrives as request code 5 in parseData.
	 */
	private void upLoadHeadImage() {
		upLoadImage(5, Utils.getByteArray(bitmap), Utils.tokenToJson(MyApplication
				.getSharedUserInfo().getString("token", "")),
				Constants.UPLOADHEADIMAGE);
	}

	private void showChangeHeadPop() {
		View view = getLayoutInflater().inflate(R.layout.pop_change_head, null);
		TextView tv_photograph = (TextView) view
				.findViewById(R.id.tv_photograph);
		TextView tv_choose = (TextView) view.findViewById(R.id.tv_choose);
		Button btn = (Button) view.findViewById(R.id.cancel);

		// The popup fills the screen. With a non-null background, outside touch and focus enabled,
		// a tap outside its content or the back key dismisses it.
		final PopupWindow popupWindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// Each choice starts its capture flow first and then dismisses the popup; Cancel only
		// dismisses.
		tv_photograph.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shootPictureClick();
				popupWindow.dismiss();
			}
		});
		tv_choose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseFromAlbumClick();
				popupWindow.dismiss();
			}
		});
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		view.setFocusableInTouchMode(true);
		popupWindow.showAtLocation(iv_avatar, Gravity.BOTTOM, 0, 0);
	}

	private Bitmap bitmap;
	private Uri imageUri;

	@SuppressLint("SimpleDateFormat")
	private void shootPictureClick() {
		isFromResult = true;
		// The name is the current time formatted with underscores between year, month, day, hour,
		// minute and second, and becomes the title of a new MediaStore image row.
		SimpleDateFormat timeStampFormat = new SimpleDateFormat(
				"yyyy_MM_dd_HH_mm_ss");
		String filename = timeStampFormat.format(new Date());
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, filename);
		// The camera writes its photo into this new row's URI, which onActivityResult later
		// queries for a file path.
		imageUri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 保存到sd卡中
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, 2);
	}

	private void chooseFromAlbumClick() {
		isFromResult = true;
		// An empty output_image.jpg is recreated on external storage, and its file URI becomes
		// imageUri, the target later handed to the crop step.
		File outputImage = new File(Environment.getExternalStorageDirectory(),
				"output_image.jpg");
		imageUri = Uri.fromFile(outputImage);
		try {
			if (outputImage.exists()) {
				outputImage.delete();
			}
			outputImage.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// Result code 1 leads to the crop step in onActivityResult, not straight to decoding.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled return uploads nothing while isFromResult
		// still skips one refresh.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// The crop is a second round trip, so the flag is set again to skip the refresh on
				// the resume after it returns.
				isFromResult = true;
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(data.getData(), "image/*");
				intent.putExtra("scale", true);
				// The crop writes into imageUri, the file prepared in chooseFromAlbumClick, and
				// code 3 reads it back from there.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, 3);
				break;
			case 2:

				// The row's file path is looked up through the DATA column because fixPicture
				// decodes from a path and reads EXIF data from the same file.
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor actualimagecursor = managedQuery(imageUri, proj, null,
						null, null);
				int actual_image_column_index = actualimagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				String img_path = actualimagecursor
						.getString(actual_image_column_index);

				bitmap = fixPicture(img_path);
				iv_avatar.setImageBitmap(bitmap);
				upLoadHeadImage();
				break;
			case 3:
				try {
					InputStream in = getContentResolver().openInputStream(imageUri);
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					iv_avatar.setImageBitmap(bitmap);

					upLoadHeadImage();
				} catch (IOException e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}
		}
		// super.onActivityResult runs for every result, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Decodes the image at half size and, when the device is in portrait, rotates it by the EXIF
	 * angle. On OutOfMemoryError it retries at a quarter size with the same rotation, and after a
	 * second failure decodes at an eighth with no rotation. A 4000x3000 photo tagged 90 degrees
	 * becomes 2000x1500, then 1500x2000 after rotation.
	 */
	private Bitmap fixPicture(String filePath) {
		Bitmap bMap = BitmapFactory.decodeFile(filePath, getBitmapOption(2));
		try {
			Configuration config = this.getResources().getConfiguration();
			if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				Matrix matrix = new Matrix();
				matrix.reset();
				matrix.postRotate(readPictureDegree(filePath));
				// createBitmap with the matrix returns a new rotated copy; the filter flag set to
				// true smooths the resampling.
				bMap = Bitmap.createBitmap(bMap, 0, 0,
						bMap.getWidth(), bMap.getHeight(), matrix, true);
			}
		} catch (java.lang.OutOfMemoryError e) {
			try {
				bMap = BitmapFactory.decodeFile(filePath, getBitmapOption(4));
				Configuration config = this.getResources().getConfiguration();
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
					Matrix matrix = new Matrix();
					matrix.reset();
					matrix.postRotate(readPictureDegree(filePath));
					bMap = Bitmap.createBitmap(bMap, 0, 0,
							bMap.getWidth(), bMap.getHeight(), matrix, true);
				}
			} catch (java.lang.OutOfMemoryError e2) {
				bMap = BitmapFactory.decodeFile(filePath, getBitmapOption(8));
			}
		}

		return bMap;
	}

	/**
	 * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees. Mirrored orientations, a missing
	 * tag or a file that cannot be read all give 0.
	 */
	private int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * inSampleSize n makes the decoder keep every nth pixel in each direction, so 2 gives half the
	 * width and height and a quarter of the pixels. System.gc asks for a collection before the
	 * large allocation.
	 */
	private BitmapFactory.Options getBitmapOption(int inSampleSize) {
		System.gc();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inSampleSize = inSampleSize;
		return options;
	}
}
