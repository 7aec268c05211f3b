/*
 * Renders each page of an album template into offscreen views and saves the pages as JPEG files.
 * It then uploads the image files of the album folder one at a time, together with an optional
 * spine image, and records the album in the local cart and works tables. Pressing save names the
 * album, and createUploadData and onCallBack then alternate page by page until every page is
 * saved. After that, upLoad scans the folder and toUploadImage walks it by position, resending a
 * page until it is taken. State lives in static fields shared by all instances, so onCreate resets
 * it and onDestroy releases bitmaps and drops view references.
 */
package com.elreno.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.application.MyApplication;
import com.elreno.android.databaseHelper.DatabaseHelper;
import com.elreno.android.imageloader.ImageLoader;
import com.elreno.android.model.Goods;
import com.elreno.android.model.Image;
import com.elreno.android.model.ImageItem;
import com.elreno.android.model.TemplateList;
import com.elreno.android.model.Text;
import com.elreno.android.network.HttpRequestProcessCookieTask;
import com.elreno.android.network.HttpsManager;
import com.elreno.android.util.Utils;
import com.elreno.android.widget.DbtnLinster;
import com.elreno.android.widget.MyDialogTextViewPass;
import com.elreno.android.widget.MyEditText;
import com.elreno.android.widget.MyImageView;
import com.elreno.android.widget.MyView;
import com.elreno.android.widget.RoundProgressBar;
import com.ugoodtech.android.tasks.TaskManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.http.Consts;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumNameActivity extends AsyncTaskActivity implements ImageLoader.OnImageLoadCallBack {

	/**
	 * Set in onCreate and set back to null whenever the activity finishes itself or is destroyed.
	 */
	public static AlbumNameActivity instance = null;
	/**
	 * Index of the page being rendered. createUploadData reads it and onCallBack advances it after
	 * saving a page, so it runs from 0 up to the page count, which ends the render pass.
	 */
	private static int pageIndex = 0;
	/**
	 * Set once every page has been saved, so a later save press uploads at once instead of
	 * rendering again.
	 */
	private static boolean isRendered = false;
	private static boolean isSavePressed = false;

	/**
	 * Folder that getImagePathFromSD scans for the files to upload; it is also stored on cart rows
	 * and passed to the preview screen.
	 */
	private static String path;
	private static String childPath;
	/**
	 * Template subfolder under Constants.templateDir holding decoration images, fonts and the
	 * spine image, with the rendered pages below it in a folder named by AlbumId.
	 */
	private static String chPath;
	/**
	 * Cart row id taken from the intent; updateGoodsCarState uses it, and so does
	 * toSaveEditProgress after a finished upload of an album from my works.
	 */
	private static String goodId;
	/**
	 * Key of the album in every photo, text and cart update, the name of the render output folder,
	 * and a value in the upload Data part.
	 */
	private static String AlbumId;
	private static String ProductSpecId;
	private static boolean isFromShopCar;
	private static boolean isFromMyWorks;
	private static ImageView title_left_btn;
	private static TextView title_tv;
	private static TextView tv_right_btn;
	private static EditText et_album_name;

	private static TextView tv_save;
	private static Goods goods;
	private static DatabaseHelper databaseHelper;
	/**
	 * Decoration views of every page rendered so far in this pass. Each carries its page index, so
	 * only the current page's views are loaded, and the list is emptied once the pass ends.
	 */
	private static List<MyImageView> myImageviewsPaint;
	/**
	 * Photo container views, kept page by page the same way as the decoration views.
	 */
	private static List<MyView> myViewsPaint;
	private static List<com.elreno.android.model.Object> objects;
	/**
	 * Image loads queued for the current page; with myViewCount it forms the target that
	 * callbackCount must reach in onCallBack.
	 */
	private static int myImageviewCount = 0;
	private static int myViewCount = 0;

	/**
	 * Loader callbacks counted for the current page; reset before each page is built.
	 */
	private static int callbackCount = 0;

	/**
	 * showGuidePage is called on every resume, not only the first.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		showGuidePage(R.drawable.gp105);
	}

	/**
	 * Releases what the render pass holds: drawing caches and the bitmaps attached to each MyView
	 * are recycled, each image path is evicted from the loader cache, and the shared collections
	 * are emptied. Static view fields are then nulled; upload callbacks that arrive later check
	 * them, and toUploadImage stops on a null tv_save.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.isFinish = true;
		callbackCount = 0;
		myImageviewCount = 0;
		myViewCount = 0;
		pageIndex = 0;
		for (int i = 0; i < myImageviewsPaint.size(); i++) {
			Bitmap bitmap = myImageviewsPaint.get(i).getDrawingCache();
			if (bitmap != null) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			myImageviewsPaint.get(i).setBackgroundResource(0);
			myImageviewsPaint.get(i).setImageBitmap(null);
			myImageviewsPaint.get(i).setImageDrawable(null);
			MyApplication.getImageLoder().recycleLruCache(myImageviewsPaint.get(i).getImagePath());
		}
		System.gc();
		for (int i = 0; i < myViewsPaint.size(); i++) {
			Bitmap bitmap = myViewsPaint.get(i).getDrawingCache();
			if (bitmap != null) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			myViewsPaint.get(i).setBackgroundResource(0);
			myViewsPaint.get(i).setImageBitmap(null);
			myViewsPaint.get(i).setImageDrawable(null);

			// The MyView bitmap field is recycled and dropped only when it is not already
			// recycled.
			if (myViewsPaint.get(i).bitmap != null) {
				if (!myViewsPaint.get(i).bitmap.isRecycled()) {
					myViewsPaint.get(i).bitmap.recycle();
					myViewsPaint.get(i).bitmap = null;
				}
			}

			MyApplication.getImageLoder().recycleLruCache(myViewsPaint.get(i).getImagePath());
		}

		images.clear();
		myImageviewsPaint.clear();
		myViewsPaint.clear();
		framesPaint.clear();
		// Replacing the content view detaches this screen's layout, including the page frames
		// added to rl_main_hiden.
		this.setContentView(R.layout.activity_gc);
		title_left_btn = null;

		title_tv = null;
		tv_right_btn = null;
		tv_save = null;
		tv_count = null;
		pv = null;
		pwUpload = null;
		pwCreate = null;

		rl_main_hiden = null;
		ll_uploading = null;
		ll_success = null;
		instance = null;
		System.gc();
	}

	/**
	 * Static state outlives the activity, so every field is refilled from the intent or reset here
	 * before the views are bound.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = AlbumNameActivity.this;
		MyApplication.getInstance().addActivity(AlbumNameActivity.this);
		setContentView(R.layout.activity_album_name);
		// A missing string extra leaves its field null, and getdata then sends it as the text
		// null.
		path = getIntent().getStringExtra("path");
		AlbumId = getIntent().getStringExtra("AlbumId");
		ProductSpecId = getIntent().getStringExtra("ProductSpecId");
		childPath = getIntent().getStringExtra("childPath");
		chPath = getIntent().getStringExtra("chPath");
		isFromShopCar = getIntent().getBooleanExtra("isFromShopCar", false);
		isFromMyWorks = getIntent().getBooleanExtra("isFromMyWorks",
				false);
		goods = (Goods) getIntent().getSerializableExtra("goods");

		goodId = getIntent().getStringExtra("goodId");
		images = new ArrayList<Image>();
		framesPaint = new HashMap<Integer, FrameLayout>();
		myImageviewsPaint = new ArrayList<MyImageView>();
		myViewsPaint = new ArrayList<MyView>();
		objects = new ArrayList<com.elreno.android.model.Object>();
		myImageviewCount = 0;
		myViewCount = 0;
		callbackCount = 0;
		pageIndex = 0;
		isRendered = false;
		isSavePressed = false;
		isUploadSuccess = false;
		position = 0;
		databaseHelper = new DatabaseHelper();

		// 查找作品是是否已经在购物车中添加
		String gid = databaseHelper.isExsitShopCar(AlbumId);
		// The cart lookup replaces the isFromMyWorks extra. An album already in the cart is later
		// updated in place by toSaveEditProgress; otherwise a new row is written.
		if (gid == null) {
			isFromMyWorks = false;
		} else {
			isFromMyWorks = true;
		}

		initView();
		initData();
	}

	// #region //////////////////////// 视图加载

	private void initView() {
		// This activity is the click listener for all three buttons, and onClick dispatches by
		// view id.
		title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
		title_tv = (TextView) findViewById(R.id.title_tv);
		tv_right_btn = (TextView) findViewById(R.id.tv_right_btn);
		et_album_name = (EditText) findViewById(R.id.et_album_name);
		tv_save = (TextView) findViewById(R.id.tv_save);
		rl_main_hiden = (LinearLayout) findViewById(R.id.rl_main_hiden);
		title_tv.setText(getResources().getString(R.string.album_named));
		tv_right_btn.setText(getResources().getString(R.string.pass));
		title_left_btn.setImageResource(R.drawable.bt_back);
		title_left_btn.setVisibility(View.VISIBLE);
		title_left_btn.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		tv_right_btn.setOnClickListener(this);

		et_album_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace counts as empty: a name of two spaces trims to an empty string and
				// keeps the save button disabled.
				if (!et_album_name.getText().toString().trim().equals("")) {
					tv_save.setEnabled(true);
				} else {
					tv_save.setEnabled(false);
				}
			}
		});

	}

	private void initData() {

		
	}

	/**
	 * Full-screen popup shown during the render pass; dismissed when the pass ends or when upLoad
	 * starts.
	 */
	private static PopupWindow pwCreate;
	/**
	 * Layout container that receives each page frame before that frame's images are loaded.
	 */
	private static LinearLayout rl_main_hiden;

	private void showCreatePop() {
		View view = getLayoutInflater().inflate(R.layout.pop_create_photo, null);
		pwCreate = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		pwCreate.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pwCreate.setFocusable(true);
		pwCreate.setTouchable(true);
		pwCreate.setOutsideTouchable(true);
		view.setFocusableInTouchMode(true);
		pwCreate.showAtLocation(title_tv, Gravity.BOTTOM, 0, 0);
		// Rendering always restarts at the first page, even after an earlier pass.
		pageIndex = 0;
		// The thread only posts createUploadData back to the UI thread, so the page views are
		// built on the UI thread after the popup is already showing.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						createUploadData();
					}
				});

			}
		});

		thread.start();
	}

	private static PopupWindow pwUpload;
	private static LinearLayout ll_uploading;
	private static LinearLayout ll_success;
	private static RoundProgressBar pv;
	private static TextView tv_count;

	private void showUploadPop() {
		// The popup's views are kept in static fields so that upload callbacks can update the
		// count and swap the uploading panel for the success panel.
		View view = getLayoutInflater().inflate(R.layout.pop_uploading, null);
		tv_count = (TextView) view.findViewById(R.id.tv_count);
		ll_uploading = (LinearLayout) view.findViewById(R.id.ll_uploading);
		ll_success = (LinearLayout) view.findViewById(R.id.ll_success);
		pv = (RoundProgressBar) view.findViewById(R.id.pv);

		// The progress bar counts the image files found on disk and starts at 0, shown as "0/N".
		pv.setMax(images.size());
		pv.setProgress(0);
		tv_count.setText("0/" + images.size());
		pwUpload = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		pwUpload.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pwUpload.setFocusable(true);
		pwUpload.setTouchable(true);
		pwUpload.setOutsideTouchable(true);
		view.setFocusableInTouchMode(true);

		pwUpload.showAtLocation(title_tv, Gravity.BOTTOM, 0, 0);
	}

	// #endregion //////////////////////// 视图加载

	// #region //////////////////////// 按钮事件

	private void toConfim() {
		// The cancel button adds the album to the cart. When the screen came from the cart, it
		// instead closes the open editing screens, sets MyApplication.mainPosition to 0 and
		// returns to MainActivity. The ok button only closes this screen.
		final MyDialogTextViewPass dialog = new MyDialogTextViewPass(
				AlbumNameActivity.this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setText(getResources().getString(R.string.prompt),
				getResources().getString(R.string.no_finish_msg));
		dialog.setBt_cancle_text(getResources().getString(
				R.string.push_in_car));
		dialog.setBt_ok_text(getResources().getString(
				R.string.go_do_it));
		dialog.setCancle_linster(new DbtnLinster() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (isFromShopCar) {
					if (SelectPhotoActivity.instance != null) {
						SelectPhotoActivity.instance.finish();
					}
					if (TemplateEditActivity.instance != null) {
						TemplateEditActivity.instance.finish();
					}
					MyApplication.mainPosition = 0;
					startActivity(new Intent(AlbumNameActivity.this,
							MainActivity.class));
					finish();
					instance = null;
				} else if (isFromMyWorks) {
					showProgressBar();
					toaddshopcar();
				} else {
					showProgressBar();
					toaddshopcar();
				}
			}
		});
		dialog.setOk_linster(new DbtnLinster() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
				instance = null;
			}
		});
		dialog.show();
	}

	/**
	 * A random UUID string; only saveScheduleToMyWork uses it.
	 */
	private String createAlbumId() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Writes the album to the cart on a worker thread: template, one parent row per page, one
	 * photo row and one text row per slot, then a shop_car row.
	 */
	private void toaddshopcar() {

		// 查找作品是是否已经在购物车中添加
		new Thread() {

			@Override
			public void run() {
				// The lookup is repeated inside the thread so the cart is checked at write time; a
				// null id means the album has no cart row yet.
				String gid = databaseHelper.isExsitShopCar(AlbumId);
				if (gid == null) {
					databaseHelper.createTableByObject("ODOP.db",
							"template", new TemplateList());
					// A first album finds no tables yet: only the saves make them.
					databaseHelper.createTablePhotoList();
					databaseHelper.createTablePhotoListParent();
					databaseHelper.createTableText();
					databaseHelper.createTableTextParent();
					databaseHelper.createTableByObject("ODOP.db", "shop_car", new Goods());
					MyApplication.templatelists.setAlbumId(AlbumId);
					databaseHelper.addTemplate(MyApplication.templatelists);
					// Each page key gets a parent row first; each slot is then written with its
					// slot key and page key.
					Set<Integer> keySet = MyApplication.imageDatas.keySet();
					Iterator<Integer> keysetit = keySet.iterator();
					while (keysetit.hasNext()) {
						Integer pageKey = keysetit.next();
						databaseHelper.addPhotoListParent(AlbumId, pageKey);
					}
					int imageCount = 0;
					int imageNoEditCount = 0;
					Set<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySet = MyApplication.imageDatas
							.entrySet();
					Iterator<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySetit = entrySet
							.iterator();
					while (entrySetit.hasNext()) {
						imageCount++;
						Entry<Integer, TreeMap<Integer, ImageItem>> entry = entrySetit
								.next();
						TreeMap<Integer, ImageItem> value = entry.getValue();
						Set<Entry<Integer, ImageItem>> set = value.entrySet();
						Iterator<Entry<Integer, ImageItem>> setit = set.iterator();
						while (setit.hasNext()) {
							Entry<Integer, ImageItem> next = setit
									.next();
							String path = next.getValue().imagePath;
							// A slot whose path is templateDir plus pictures_no.png counts as not
							// yet edited.
							if (path.equals(Constants.templateDir + "pictures_no.png")) {
								imageNoEditCount++;
							}
							databaseHelper.addPhotoList(AlbumId, next.getValue().imagePath,
									next.getKey(), entry.getKey(),
									next.getValue().isQualified,
									next.getValue().isCross);

						}
					}
					Set<Integer> keySetText = MyApplication.texts.keySet();
					Iterator<Integer> keysetitText = keySetText.iterator();
					while (keysetitText.hasNext()) {
						Integer pageKey = keysetitText.next();
						databaseHelper.addTextListParent(AlbumId, pageKey);
					}
					Set<Entry<Integer, TreeMap<Integer, Text>>> entrySetText = MyApplication.texts
							.entrySet();
					Iterator<Entry<Integer, TreeMap<Integer, Text>>> entrySetTextit = entrySetText
							.iterator();
					while (entrySetTextit.hasNext()) {
						Entry<Integer, TreeMap<Integer, Text>> entry = entrySetTextit
								.next();
						TreeMap<Integer, Text> value = entry.getValue();
						Set<Entry<Integer, Text>> set = value.entrySet();
						Iterator<Entry<Integer, Text>> setit = set.iterator();
						while (setit.hasNext()) {
							Entry<Integer, Text> next = setit
									.next();
							Text text = next.getValue();
							databaseHelper.addTextList(AlbumId, text.text, text.state,
									next.getKey(), entry.getKey());
						}
					}
					if (goods == null) {
						// A new album (not from the cart or my works) is described by its template
						// and by the rows just written.
						goods = new Goods();
						goods.setAlbumId(AlbumId);
						goods.setName(MyApplication.templatelists.getName());
						goods.setImage(MyApplication.templatelists.getAppPhoto());
						goods.setPrice(MyApplication.templatelists.getPrice());
						goods.setProductSpecId(ProductSpecId);
						goods.setImageNoEditCount(imageNoEditCount);
						// Progress is 1 only when no slot is unedited; two unedited slots give
						// imageNoEditCount 2 and progress 0.
						goods.setProgress(imageNoEditCount == 0 ? 1 : 0);
						goods.setPath(path);
						goods.setChildPath(childPath);
						goods.setPageSize(MyApplication.template.getPages().size());
					}
					// The cart row is built fresh from goods with count 1, upload flag 0, a goods
					// id from the current time in milliseconds, and the member id from shared user
					// info, or an empty string if none is stored.
					Goods go = new Goods();
					go.setAlbumId(goods.getAlbumId());
					go.setCount(1);
					go.setName(goods.getName());
					go.setImage(goods.getImage());
					go.setPrice(goods.getPrice());
					go.setMemberId(MyApplication.getSharedUserInfo().getString(
							"MemberId", ""));
					go.setProductSpecId(goods.getProductSpecId());
					go.setGoodsId(System.currentTimeMillis() + "");
					go.setImageCount(goods.getImageCount());
					go.setImageNoEditCount(goods.getImageNoEditCount());
					go.setIsUpLoad(0);
					go.setProgress(goods.getProgress());
					go.setPath(goods.getPath());
					go.setChildPath(goods.getChildPath());
					go.setPageSize(goods.getPageSize());
					databaseHelper.addShopCar(go);

				} else {
					// An album already in the cart has its existing rows updated under the found
					// id instead of new ones being added.
					toSaveEditProgress(gid);
				}
				// hideProgressBar and the success toast run for both branches, from the worker
				// thread.
				hideProgressBar();
				showToast(getResources().getString(
						R.string.push_in_car_success));
			}

		}.start();
	}

	private static String title;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save:
			title = et_album_name.getText().toString().trim();
			// After a finished upload the save button reads preview. A second press opens
			// PreviewActivity with the folders, album id, cart flag and name, then closes this
			// screen.
			if (isUploadSuccess == true) {
				Intent intent = new Intent(this,
						PreviewActivity.class);
				intent.putExtra("path", path);
				intent.putExtra("childPath", childPath);
				intent.putExtra("AlbumId", AlbumId);
				intent.putExtra("isFromShopCar", isFromShopCar);
				intent.putExtra("name", title);
				startActivity(intent);
				finish();
				instance = null;

			} else {
				if (title.equals("")) {
					showToast(getResources().getString(
							R.string.name_in_photo));
				} else {
					// Setting isSavePressed lets the render pass start the upload by itself when it
					// finishes, if the pages are not rendered yet.
					position = 0;
					isSavePressed = true;
					if (isRendered) {
						upLoad();
					} else {
						showCreatePop();
					}
				}
			}
			break;
		case R.id.title_left_btn:
			finish();
			instance = null;
			break;
		case R.id.tv_right_btn:
			toConfim();

			break;

		}

	}

	private void upLoad() {
		// A render pass that ends with save already pressed calls this too, so the create popup
		// may still be showing.
		if (pwCreate != null) {
			pwCreate.dismiss();
		}
		// The image list is rebuilt from the folder on every call, and showUploadPop takes its
		// progress maximum from it.
		getImagePathFromSD();
		showUploadPop();
		
		// An album with a spine is done only once the spine is taken as well as every page.
		isBookSideUp = MyApplication.template == null || MyApplication.template.getBookBack() == null;
		// The first page request and the spine request are both queued from this call. Pages use
		// their position as request code and the spine uses 1000.
		toUploadImage();
		if (MyApplication.template != null && MyApplication.template.getBookBack() != null ) {
			// The spine file lies at templateDir + chPath + "/" + the spine src from the template.
			String path = Constants.templateDir
					+ chPath + "/" + MyApplication.template.getBookBack().getSrc();
			toUploadBookBack(path);
		}
	}

	/**
	 * Updates the cart copy of this album on a worker thread; an album with no cart row is left
	 * alone.
	 */
	private void saveSchedule() {
		new Thread() {

			@Override
			public void run() {
				String gid = databaseHelper.isExsitShopCar(AlbumId);

				if (gid != null) {
					toSaveEditProgress(gid);
				}

			}

		}.start();
	}

	/**
	 * Writes a complete new copy of the album on a worker thread: template, page parents, photo
	 * and text rows, and a shop_car row with state 3 and isCreateAlbum 1.
	 */
	private void saveScheduleToMyWork() {
		new Thread() {

			@Override
			public void run() {
				// This local AlbumId is a fresh UUID and hides the field, so every row written
				// here is keyed by the new id rather than the id sent with the upload.
				String AlbumId = createAlbumId();

				databaseHelper.createTableByObject("ODOP.db",
						"template", new TemplateList());
				MyApplication.templatelists.setAlbumId(AlbumId);

				databaseHelper.addTemplate(MyApplication.templatelists);

				databaseHelper.createTablePhotoList();
				databaseHelper.createTablePhotoListParent();
				databaseHelper.createTableText();
				databaseHelper.createTableTextParent();

				Set<Integer> keySet = MyApplication.imageDatas.keySet();
				Iterator<Integer> keysetit = keySet.iterator();
				while (keysetit.hasNext()) {
					Integer pageKey = keysetit.next();
					databaseHelper.addPhotoListParent(AlbumId, pageKey);
				}
				int imageCount = 0;
				int imageNoEditCount = 0;
				// isFinish turns false at the first unedited slot and stores progress 0; otherwise
				// progress is 1.
				boolean isFinish = true;
				Set<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySet = MyApplication.imageDatas
						.entrySet();
				Iterator<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySetit = entrySet
						.iterator();
				while (entrySetit.hasNext()) {
					// imageCount rises once per page entry, not per photo, and is stored as the
					// image count: 3 pages holding 8 photos give 3.
					imageCount++;
					Entry<Integer, TreeMap<Integer, ImageItem>> entry = entrySetit
							.next();
					TreeMap<Integer, ImageItem> value = entry.getValue();
					Set<Entry<Integer, ImageItem>> set = value.entrySet();
					Iterator<Entry<Integer, ImageItem>> setit = set.iterator();
					while (setit.hasNext()) {
						Entry<Integer, ImageItem> next = setit
								.next();
						String path = next.getValue().imagePath;
						if (path
								.equals(Constants.templateDir
										+ "pictures_no.png")) {
							imageNoEditCount++;
							isFinish = false;
						}
						databaseHelper.addPhotoList(AlbumId, next.getValue().imagePath,
								next.getKey(), entry.getKey(),
								next.getValue().isQualified,
								next.getValue().isCross);

					}
				}
				Set<Integer> keySetText = MyApplication.texts.keySet();
				Iterator<Integer> keysetitText = keySetText.iterator();
				while (keysetitText.hasNext()) {
					Integer pageKey = keysetitText.next();
					databaseHelper.addTextListParent(AlbumId, pageKey);
				}
				Set<Entry<Integer, TreeMap<Integer, Text>>> entrySetText = MyApplication.texts
						.entrySet();
				Iterator<Entry<Integer, TreeMap<Integer, Text>>> entrySetTextit = entrySetText
						.iterator();
				while (entrySetTextit.hasNext()) {
					Entry<Integer, TreeMap<Integer, Text>> entry = entrySetTextit
							.next();
					TreeMap<Integer, Text> value = entry.getValue();
					Set<Entry<Integer, Text>> set = value.entrySet();
					Iterator<Entry<Integer, Text>> setit = set.iterator();
					while (setit.hasNext()) {
						Entry<Integer, Text> next = setit
								.next();
						Text text = next.getValue();
						databaseHelper.addTextList(AlbumId, text.text, text.state,
								next.getKey(), entry.getKey());
					}
				}

				Goods goods = new Goods();
				goods.setAlbumId(AlbumId);
				goods.setCount(1);
				goods.setName(MyApplication.templatelists.getName());
				goods.setImage(MyApplication.templatelists.getAppPhoto());
				goods.setPrice(MyApplication.templatelists.getPrice());
				goods.setMemberId(MyApplication.getSharedUserInfo().getString(
						"MemberId", ""));
				goods.setProductSpecId(MyApplication.templatelists.getProductSpecId());
				goods.setGoodsId(System.currentTimeMillis() + "");
				goods.setImageCount(imageCount);
				goods.setImageNoEditCount(imageNoEditCount);
				goods.setIsCreateAlbum(1);
				// The upload flag is only set when this runs after a completed upload; otherwise
				// it keeps the Goods default.
				if (isUploadSuccess == true) {
					goods.setIsUpLoad(1);
				}
				if (isFinish == true) {
					goods.setProgress(1);
				} else {
					goods.setProgress(0);
				}
				goods.setPath(path);
				goods.setChildPath(childPath);
				goods.setChPath(chPath);
				goods.setState(3);
				// The work name is the raw field text, untrimmed, while the uploaded Title is
				// trimmed.
				goods.setWorkName(et_album_name.getText().toString());
				// The page size is set only when both the template and its page list exist.
				if (MyApplication.template != null
						&& MyApplication.template.getPages() != null)
					goods.setPageSize(MyApplication.template.getPages().size());
				goods.setAlbumType(MyApplication.templatelists.getType());
				databaseHelper.createTableByObject("ODOP.db",
						"shop_car", new Goods());
				databaseHelper.addShopCar(goods);

			}

		}.start();
	}

	/**
	 * Rewrites the photo paths and text rows of AlbumId in place and updates the cart row found by
	 * the given id. Progress is only ever raised to 1 here, never lowered. The title and folders
	 * are rewritten only for albums from my works. Worker threads call it from toaddshopcar and
	 * saveSchedule, and the UI thread calls it after a finished upload.
	 */
	private void toSaveEditProgress(String goodId) {
		boolean isFinish = true;
		Set<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySet = MyApplication.imageDatas
				.entrySet();
		Iterator<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySetit = entrySet
				.iterator();
		int imageNoEditCount = 0;
		while (entrySetit.hasNext()) {
			Entry<Integer, TreeMap<Integer, ImageItem>> entry = entrySetit
					.next();
			TreeMap<Integer, ImageItem> value = entry.getValue();
			Set<Entry<Integer, ImageItem>> set = value.entrySet();
			Iterator<Entry<Integer, ImageItem>> setit = set.iterator();
			while (setit.hasNext()) {
				Entry<Integer, ImageItem> next = setit.next();
				String path = next.getValue().imagePath;
				if (path.equals(Constants.templateDir + "pictures_no.png")) {
					imageNoEditCount++;
					isFinish = false;
				}
				databaseHelper.updataPhotoList(AlbumId, next.getKey(), entry.getKey(),
						next.getValue().imagePath);

			}
		}

		Set<Entry<Integer, TreeMap<Integer, Text>>> entrySetText = MyApplication.texts
				.entrySet();
		Iterator<Entry<Integer, TreeMap<Integer, Text>>> entrySetTextit = entrySetText
				.iterator();
		while (entrySetTextit.hasNext()) {
			Entry<Integer, TreeMap<Integer, Text>> entry = entrySetTextit
					.next();
			TreeMap<Integer, Text> value = entry.getValue();
			Set<Entry<Integer, Text>> set = value.entrySet();
			Iterator<Entry<Integer, Text>> setit = set.iterator();
			while (setit.hasNext()) {
				Entry<Integer, Text> next = setit.next();
				Text text = next.getValue();
				databaseHelper.updataTextList(AlbumId, next.getKey(),
						entry.getKey(), text.text, text.state);
			}
		}

		databaseHelper.updataimageNoEditCount(goodId, AlbumId, MyApplication
				.getSharedUserInfo().getString("MemberId", ""), imageNoEditCount);
		if (isFromMyWorks) {
			databaseHelper.updataTitle(goodId, AlbumId, MyApplication
					.getSharedUserInfo().getString("MemberId", ""), et_album_name
					.getText().toString(), path, childPath);
		}
		if (isFinish) {
			databaseHelper.updataProgress(goodId, AlbumId, MyApplication
					.getSharedUserInfo().getString("MemberId", ""), 1);
		}
		databaseHelper.updataCreateAlbum(goodId, AlbumId, MyApplication
				.getSharedUserInfo().getString("MemberId", ""));
		// Only an album whose pages have all been uploaded is marked uploaded.
		if (isUploadSuccess)
		databaseHelper.updataUpload(goodId, AlbumId, MyApplication
				.getSharedUserInfo().getString("MemberId", ""));

	}

	// #endregion //////////////////////// 按钮事件

	// #region //////////////////////// 作品上传

	private static List<Image> images;

	/**
	 * Fills images with the jpg, jpeg and png files found directly in path, in whatever order
	 * File.listFiles returns them; that order is not guaranteed, and the upload order follows it.
	 */
	private void getImagePathFromSD() {
		images.clear();
		File fileAll = new File(path);
		File[] files = fileAll.listFiles();
		for (int i = 0; i < files.length; i++) {
			Image im = new Image();
			File file = files[i];
			// Directories and other files are skipped: an Image is created for every entry but
			// added only for image files.
			if (checkIsImageFile(file.getPath())) {
				im.setImagePath(file.getPath());
				im.setName(file.getName());
				images.add(im);
			}
		}
	}

	// 检查扩展名，得到图片格式的文件
	private boolean checkIsImageFile(String fName) {
		// The extension is the text after the last dot, lowercased: "Page3.JPG" gives "jpg" and
		// passes, while "cover.gif" fails. A name with no dot is compared whole, because
		// lastIndexOf returns -1 and the substring then starts at 0.
		boolean isImageFile = false;
		// 划分字符串
		String fileEnd = fName
				.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();

		if (fileEnd.equals("jpg") || fileEnd.equals("png")
				|| fileEnd.equals("jpeg")) {
			isImageFile = true;
		} else {
			isImageFile = false;
		}
		return isImageFile;
	}

	/**
	 * Page frames by page index; onCallBack draws and then empties the frame of the current page.
	 */
	private static Map<Integer, FrameLayout> framesPaint;

	/**
	 * Set once every page and the spine are taken. It turns the save button into a preview button
	 * and lets the table saves mark the album uploaded.
	 */
	private static boolean isUploadSuccess = false;
	/**
	 * True once the spine is taken, or from the start when the template has none; toUploadImage
	 * does not finish the album without it.
	 */
	private static boolean isBookSideUp = false;
	/**
	 * Index in images of the next page to send, also used as its request code; it moves forward
	 * only on a reply with Success true.
	 */
	private static int position = 0;

	/**
	 * Marks the cart row uploaded only for an album opened from the cart with a known goods id.
	 */
	private void updateGoodsCarState() {
		if (isFromShopCar && goodId != null) {
			databaseHelper.updateShopCarIsUpLoadState(goodId, MyApplication
					.getSharedUserInfo().getString("MemberId", ""));
		}
	}

	/**
	 * Sends the spine image as part "BookSide", with the same Data part as the pages, under
	 * request code 1000.
	 */
	private void toUploadBookBack(String path){
		HttpPost post = new HttpPost(Constants.UPLOADALBUMIMAGE);
		try {
			byte[] data = Utils.getByteArray(fixPicture(path));
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE, null, Consts.UTF_8);
			reqEntity.addPart("BookSide", new ByteArrayBody(data, "image/jpeg", "file"));
			reqEntity.addPart("Data", new StringBody(getdata(), Charset.forName("UTF-8")));
			post.setEntity(reqEntity);
			HttpRequestProcessCookieTask task = new HttpRequestProcessCookieTask(context, post);
			task.setHttpClient(HttpsManager.getHttpsClient());
			
			onAddTaskUnchecked(1000, task,new TaskManager.TaskFinishListener() {
						@Override
						public void onTaskFinish(int requestCode, int resultCode, Intent data, Object extraData) {
							if (resultCode == TaskManager.AsyncTask.ResultCode.OK) {
								String result = data.getStringExtra("Content");
								try {
									JSONObject json = new JSONObject(result);
									boolean status = json.getBoolean("Success");
									
									// Once taken, the spine finishes the album if the pages were done first.
									if (status) {
										isBookSideUp = true;
										// If pages are still being sent, the reply to the last
										// page finishes the album instead, now that isBookSideUp
										// is set.
										if (position > images.size() - 1) {
											toUploadImage();
										}
										return;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}  
							} else if (requestCode != 24) {
								showToastOnUiThread(R.string.network_error_fila);
							}
							// A refused, unreadable or failed spine is sent again a second later, as a page is;
							// the task waits, not the UI thread.
							onAddTaskUnchecked(requestCode, new TaskManager.AsyncTask.IAsyncTask() {
								@Override
								public int doTask(Intent data) {
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									// The retry sends the same request object and reports to this
									// same listener, so it keeps resending until the spine is
									// taken.
									return task.doTask(data);
								}
							}, this);
						}
					});
			

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends images[position], and each reply calls this method again. Success true moves position
	 * on by one; Success false waits one second and resends the same page; an unreadable reply or
	 * a failed request waits two seconds and resends. With 3 images, position runs 0, 1, 2 and the
	 * call at 3 finishes the album.
	 */
	private void toUploadImage() {
		// Left while uploading: onDestroy emptied the list, so nothing more is sent or marked done.
		if (tv_save == null) {
			return;
		}
		// With 4 images the last index is 3, so position 4 lands here; an empty folder lands here
		// on the first call.
		if (position > images.size() - 1) {
			// Without the spine the album waits: the spine's reply comes back here once it is taken.
			if (!isBookSideUp)
				return;
			// The flag is set before the tables are saved, so that those saves mark the album
			// uploaded.
			isUploadSuccess = true;
			updateGoodsCarState();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// saveSchedule updates any cart copy; then either the my-works row is updated
					// by goods id or a new works copy is written.
					saveSchedule();
					if (isFromMyWorks) {
						toSaveEditProgress(goodId);
					} else {
						saveScheduleToMyWork();
					}

					tv_save.setText(getResources().getString(
							R.string.preview));
					if (ll_success != null && ll_uploading != null) {
						ll_success.setVisibility(View.VISIBLE);
						ll_uploading.setVisibility(View.GONE);
					}

					// The success panel stays up for one second, then the popup is dismissed on
					// the UI thread and the timer cancels itself after its single run.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (pwUpload != null) {
										pwUpload.dismiss();
									}
								}
							});
							timer.cancel(); // 退出计时器
						}
					}, 1000);
				}
			});
		} else {
			
			HttpPost post = new HttpPost(Constants.UPLOADALBUMIMAGE);
			try {
				// fixPicture falls back to smaller sample sizes when memory runs out.
				byte[] data = Utils.getByteArray(fixPicture(images.get(position).getImagePath()));
				MultipartEntity reqEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE, null, Consts.UTF_8);
				// The part name is the file name up to the first dot: "Page3.jpg" is sent as
				// "Page3" and "Cover0.jpg" as "Cover0".
				String name = images.get(position).getName();
				if (name.contains("."))
					name = name.substring(0, name.indexOf("."));

				reqEntity.addPart(name, new ByteArrayBody(data, "image/jpeg", "file"));
				reqEntity.addPart("Data", new StringBody(getdata(), Charset.forName("UTF-8")));
				post.setEntity(reqEntity);
				HttpRequestProcessCookieTask task = new HttpRequestProcessCookieTask(context, post);
				task.setHttpClient(HttpsManager.getHttpsClient());
				
				onAddTaskUnchecked(position, task,
						new TaskManager.TaskFinishListener() {
							@Override
							public void onTaskFinish(int requestCode, int resultCode, Intent data, Object extraData) {
								if (resultCode == TaskManager.AsyncTask.ResultCode.OK) {
									String result = data.getStringExtra("Content");
									try {
										JSONObject json = new JSONObject(result);
										boolean status = json.getBoolean("Success");
										if (status) {
											// position moves before the display updates, so they
											// show pages already taken: "2/5" after the second
											// success of five.
											position++;
											if (pv != null) {
												pv.setProgress(position);
											}
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													if (tv_count != null) {
														tv_count.setText(position + "/"
																+ images.size());
													}

												}
											});
											toUploadImage();

										} else {
											// Success false: the same page is resent after one
											// second, and the display is redrawn with position
											// unchanged.
											try {
												showToast("上传出错，正在重新上传");
												Thread.sleep(1000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											if (pv != null) {
												pv.setProgress(position);
											}
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													if (tv_count != null) {
														tv_count.setText(position + "/"
																+ images.size());
													}

												}
											});

											toUploadImage();

										}
									} catch (JSONException e) {
										e.printStackTrace();
										// A reply that cannot be read is a failed request: resent.
										onTaskFinish(requestCode, TaskManager.AsyncTask.ResultCode.ERROR, data, extraData);
									}

								} else 
								{
									// A failed request waits two seconds inside the callback and
									// resends the same page; the display keeps the unchanged
									// position.
									try {
										showToast("连接异常，请检查网络");
										Thread.sleep(2000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									if (pv != null) {
										pv.setProgress(position);
									}
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											if (tv_count != null) {
												tv_count.setText(position + "/"
														+ images.size());
											}

										}
									});

									toUploadImage();
								}
							}
						});
				
				
			} catch (Exception e) {
				e.printStackTrace();
				// A page that could not be read into a request is tried again a second later, as a
				// refused page is, from a thread of its own so that the UI thread is not held.
				new Thread() {
					@Override
					public void run() {
						try {
							showToast("上传出错，正在重新上传");
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								toUploadImage();
							}
						});
					}
				}.start();
			}
		}
	}

	/**
	 * Builds the Data part as JSON text by hand. JSONObject.quote wraps and escapes each value, so
	 * a title typed as My "trip" is sent as "My \"trip\"". String.valueOf turns a null value into
	 * the quoted text null. Information is always empty, and the token comes from shared user
	 * info, empty if absent.
	 */
	private String getdata() {
		return "{\"Token\": " + JSONObject.quote(MyApplication.getSharedUserInfo().getString("token", ""))
				+ ",\"AlbumId\":" + JSONObject.quote(String.valueOf(AlbumId))
				+ ",\"Title\": " + JSONObject.quote(String.valueOf(title))
				+ ",\"Information\": \"" + ""
				+ "\",\"ProductSpecId\": "
				+ JSONObject.quote(String.valueOf(ProductSpecId)) + "}";
	}

	/**
	 * Decodes the file at full size, then at half and quarter size if memory runs out; a 4000x3000
	 * image comes back as 2000x1500 on the second try. If all three attempts fail, or the file
	 * cannot be decoded, the result is null.
	 */
	private Bitmap fixPicture(String filePath) {
		Bitmap bMap = null;
		try {
			bMap = BitmapFactory.decodeFile(filePath, getBitmapOption(1));
		} catch (OutOfMemoryError e) {
			try {
				bMap = BitmapFactory.decodeFile(filePath, getBitmapOption(2));
			} catch (OutOfMemoryError ex) {
				try {
					bMap = BitmapFactory.decodeFile(filePath, getBitmapOption(4));
				} catch (OutOfMemoryError exx) {
				}
			}
		}
		return bMap;
	}

	/**
	 * Requests a collection before each decode attempt; an inSampleSize of n divides both width
	 * and height by n.
	 */
	private BitmapFactory.Options getBitmapOption(int inSampleSize) {
		System.gc();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inSampleSize = inSampleSize;
		return options;
	}

	// #endregion //////////////////////// 作品上传

	// #region //////////////////////// 批量裁图

	@SuppressLint("NewApi")
	private void createUploadData() {

		// Renders one page per call. It first releases the bitmaps of views from earlier pages. It
		// then either ends the pass, once pageIndex is past the last page, or builds a white frame
		// of the paint size for the current page and queues a load for each decoration and photo
		// view. onCallBack saves the page and calls back in here for the next one.
		for (int i = 0; i < myImageviewsPaint.size(); i++) {
			Bitmap bitmap = myImageviewsPaint.get(i).getDrawingCache();
			if (bitmap != null) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			myImageviewsPaint.get(i).setBackgroundResource(0);
			myImageviewsPaint.get(i).setImageBitmap(null);
			myImageviewsPaint.get(i).setImageDrawable(null);
		}
		System.gc();
		for (int i = 0; i < myViewsPaint.size(); i++) {
			Bitmap bitmap = myViewsPaint.get(i).getDrawingCache();
			if (bitmap != null) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			myViewsPaint.get(i).setBackgroundResource(0);
			myViewsPaint.get(i).setImageBitmap(null);
			myViewsPaint.get(i).setImageDrawable(null);

			if (myViewsPaint.get(i).bitmap != null) {
				if (!myViewsPaint.get(i).bitmap.isRecycled()) {
					myViewsPaint.get(i).bitmap.recycle();
					myViewsPaint.get(i).bitmap = null;
				}
			}
		}
		System.gc();
		// Ending the pass empties the view lists, sets isRendered and dismisses the popup; the
		// upload starts only if save was pressed.
		if (MyApplication.template.getPages() != null
				&& pageIndex >= MyApplication.template.getPages().size()) {
			myImageviewsPaint.clear();
			myViewsPaint.clear();
			framesPaint.clear();
			isRendered = true;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (pwCreate != null) {
						pwCreate.dismiss();
					}
					if (isSavePressed) {
						upLoad();
					}

				}
			});
		} else {

			// The counters start at zero for each page, so the callback target covers this page
			// only.
			myImageviewCount = 0;
			myViewCount = 0;
			callbackCount = 0;
			if (MyApplication.template != null) {

				objects = MyApplication.template.getPages().get(pageIndex).getObjects();

				FrameLayout layout = new FrameLayout(this);
				LayoutParams paramFrame = new LayoutParams(
						MyApplication.template.getConfig().getPaintWidth(),
						MyApplication.template.getConfig().getPaintHeight());
				layout.setLayoutParams(paramFrame);
				layout.setBackgroundColor(getResources().getColor(
						R.color.white));
				float f = (float) MyApplication.template.getConfig().getPaintWidth()
						/ (float) MyApplication.template.getConfig().getPagewidth();
				// Objects are read in list order, and imagePosition and textPosition each count
				// only their own type, so the n-th photo container takes photo slot n. Decoration,
				// photo, text, photo gives photo slots 0 and 1 and text slot 0.
				if (objects != null) {
					int imagePosition = 0;
					int textPosition = 0;
					for (int i = 0; i < objects.size(); i++) {
						if (objects.get(i).getType().equals("decoration")) {

							MyImageView iv = new MyImageView(this);
							iv.setScaleType(ImageView.ScaleType.FIT_XY);
							// Decorations take the template's big coordinates and size, and their
							// files sit in the template folder named by chPath.
							iv.setX(objects.get(i).getBigx());
							iv.setY(objects.get(i).getBigy());
							LayoutParams decorationParams = new LayoutParams(
									objects.get(i).getBigwidth(),
									objects.get(i).getBigheight());
							iv.setRealWidth(objects.get(i).getBigwidth());
							iv.setRealHeight(objects.get(i).getBigheight());
							iv.setLayoutParams(decorationParams);
							if (objects.get(i).getSrc() != null) {
								try {
									String path = Constants.templateDir
											+ chPath + "/"
											+ objects.get(i).getSrc();

									iv.setImagePath(path);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

							iv.setParentPosition(pageIndex);
							myImageviewsPaint.add(iv);
							layout.addView(iv);
						} else if (objects.get(i).getType()
								.equals("photocontainer")) {

							MyView iv = new MyView(this);
							iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
							LayoutParams decorationParams = new LayoutParams(
									objects.get(i).getBigwidth(),
									objects.get(i).getBigheight());
							iv.setLayoutParams(decorationParams);
							iv.setX(objects.get(i).getBigx());
							iv.setRealWidth(objects.get(i).getBigwidth());
							iv.setY(objects.get(i).getBigy());
							iv.setRealHeight(objects.get(i).getBigheight());
							// The frame shape is set only when the object has points, and it is
							// then built from the big points and arc.
							if (objects.get(i).getPoints() != null) {
								iv.setFrame(objects.get(i).getBigpoints(), objects.get(i).getBigarc());
							}
							// A slot whose file no longer exists is drawn with pictures_no.png
							// from templateDir. A missing page or slot throws and is ignored,
							// which leaves the view without a path.
							try {
								String path = MyApplication.imageDatas.get(pageIndex)
										.get(imagePosition).imagePath;
								File photoFile = new File(path);
								if (!photoFile.exists()) {
									path = Constants.templateDir + "pictures_no.png";
								}
								iv.setImagePath(path);
							} catch (Exception e) {
							}
							iv.setPosition(imagePosition);
							layout.addView(iv);
							iv.setParentPosition(pageIndex);
							myViewsPaint.add(iv);
							imagePosition++;
						} else if (objects.get(i).getType()
								.equals("textcontainer")) {

							MyEditText et = new MyEditText(this);
							et.setX(objects.get(i).getBigx());
							et.setY(objects.get(i).getBigy());
							FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
									objects.get(i).getBigwidth(),
									objects.get(i).getBigheight());
							et.setLayoutParams(textParams);
							et.setPadding(0, 0, 0, 0);
							et.setBackground(null);
							if (objects.get(i).getColor() != null) {
								String color = objects.get(i).getColor();
								// Only colors written with 0x are applied, by swapping 0x for #:
								// "0xFF3300" becomes "#FF3300". Other colors keep the default.
								if (color.contains("0x")) {

									et.setTextColor(Color.parseColor(color
											.replace("0x", "#")));
								}
							}
							// left, center and right set the gravity; any other value keeps the
							// default.
							if (objects.get(i).getAlign() != null) {
								if (objects.get(i).getAlign().equals("left")) {
									et.setGravity(Gravity.LEFT);
								} else if (objects.get(i).getAlign()
										.equals("center")) {
									et.setGravity(Gravity.CENTER);
								} else if (objects.get(i).getAlign()
										.equals("right")) {
									et.setGravity(Gravity.RIGHT);
								}
							}
							if (objects.get(i).getBold() == 1) {
								et.getPaint().setFakeBoldText(true);
							} else {
								et.getPaint().setFakeBoldText(false);
							}
							et.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									objects.get(i).getBigfontzise());
							// Spaces are removed from the font name to find the file: "Open Sans"
							// looks for OpenSans.ttf in the template folder. A missing or
							// unreadable file keeps the default typeface.
							String font = objects.get(i).getFont().replace(" ", "");
							String fontPath = Constants.templateDir + chPath + "/"
									+ font + ".ttf";
							File fontFile = new File(fontPath);
							if (fontFile.exists()) {
								try {
									Typeface typeFace = Typeface.createFromFile(fontPath);
									et.setTypeface(typeFace);
								} catch (Exception ex) {
								}
							}

							// Stored text is shown only when its state is 1; otherwise the field
							// stays empty in the rendered page.
							if (MyApplication.texts.get(pageIndex) != null &&
									MyApplication.texts.get(pageIndex).get(textPosition) != null) {
								if (MyApplication.texts.get(pageIndex).get(textPosition).state == 1) {
									et.setText(MyApplication.texts.get(pageIndex).get(textPosition).text);
								}
							}

							layout.addView(et);
							textPosition++;

						}

					}

					// Bringing the children to front from last to first reverses the drawing
					// order: children A, B, C end as C, B, A, so the first object in the list is
					// drawn on top.
					for (int i = layout.getChildCount() - 1; i >= 0; i--) {
						layout.bringChildToFront(layout.getChildAt(i));
					}
					rl_main_hiden.addView(layout);

					framesPaint.put(pageIndex, layout);

					// Views of earlier pages stay in the lists until the pass ends, so only views
					// tagged with this page are loaded and counted.
					for (int j = 0; j < myImageviewsPaint.size(); j++) {
						if (myImageviewsPaint.get(j).getParentPosition() == pageIndex) {
							myImageviewCount++;
							MyApplication.getImageLoder().loadImageWH(myImageviewsPaint.get(j).getImagePath(),
									myImageviewsPaint.get(j), false,
									myImageviewsPaint.get(j).getRealWidth(),
									myImageviewsPaint.get(j).getRealHeight(), this);

						}
					}
					for (int k = 0; k < myViewsPaint.size(); k++) {
						if (myViewsPaint.get(k).getParentPosition() == pageIndex) {
							myViewCount++;
							MyApplication.getImageLoder().loadImageWH(myViewsPaint.get(k).getImagePath(),
									myViewsPaint.get(k), false,
									myViewsPaint.get(k).getRealWidth(),
									myViewsPaint.get(k).getRealHeight(), this);

						}
					}
					// A page of texts only, or of nothing, starts no image load, so no callback comes:
					// it is saved now and rendering moves on.
					if (myImageviewCount + myViewCount == 0) {
						onCallBack();
					}

				}
			}
		}
	}

	@Override
	public void onCallBack() {
		// Each image the loader finishes calls back once. The page is only saved when the count
		// reaches every decoration and photo view queued for this page (a page with none is saved
		// on the one call createUploadData makes); an early save would capture unloaded images.
		callbackCount++;
		int count = myImageviewCount + myViewCount;
		if (count <= callbackCount) {
			// The file name comes from the page type: cover gives Cover0.jpg, backcover gives
			// Cover1.jpg, and any other type gives Page plus the type, so type 3 gives Page3.jpg.
			// The folder templateDir + chPath + "/" + AlbumId + "/" is created first.
			String filename = "";
			String path = Constants.templateDir + chPath + "/"
					+ AlbumId + "/";
			Utils.makeRootDirectory(path);
			if (MyApplication.template.getPages().get(pageIndex).getPageType()
					.equals("cover")) {
				filename = "Cover0.jpg";
			} else if (MyApplication.template.getPages().get(pageIndex).getPageType()
					.equals("backcover")) {
				filename = "Cover1.jpg";
			} else {
				filename = "Page"
						+ MyApplication.template.getPages().get(pageIndex).getPageType()
						+ ".jpg";
			}
			Bitmap bitmap = getViewBitmap(framesPaint.get(pageIndex));
			// A null bitmap, which happens when the paint size is not positive, saves nothing, and
			// the pass still moves on.
			if(bitmap != null){
				saveBitmap(path + filename, bitmap);
			}

			// The frame is emptied and the next page is built from inside this callback.
			framesPaint.get(pageIndex).removeAllViews();

			pageIndex = pageIndex + 1;
			createUploadData();
		}
	}

	/**
	 * Measures and lays out the frame at an exact size, which places the children at their set
	 * coordinates, then draws it into a new ARGB_8888 bitmap. Returns null when the template's
	 * paint width or height is not positive.
	 */
	private Bitmap getViewBitmap(FrameLayout view) {
		int width = view.getWidth();
		int height = view.getHeight();
		Bitmap b = null;
		// A frame that has not been laid out reports a size of zero. The paint size from the
		// template config, which the frame and its objects use, is taken instead.
		if (width <= 0 || height <= 0) {
			width = MyApplication.template.getConfig().getPaintWidth();
			height = MyApplication.template.getConfig().getPaintHeight();
		}
		int measuredWidth = View.MeasureSpec.makeMeasureSpec(width,
				View.MeasureSpec.EXACTLY);
		int measuredHeight = View.MeasureSpec.makeMeasureSpec(height,
				View.MeasureSpec.EXACTLY);

		if (MyApplication.template.getConfig().getPaintWidth() > 0
				&& MyApplication.template.getConfig().getPaintHeight() > 0) {

			view.measure(measuredWidth, measuredHeight);
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			view.draw(c);

		}
		return b;
	}

	/**
	 * Replaces any file at pa with the bitmap as a JPEG at quality 100, then recycles the bitmap
	 * after a successful write, so callers must not draw it again. Write errors are only printed.
	 */
	public void saveBitmap(String pa, Bitmap bm) {
		File f = new File(pa);
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			bm.recycle();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	// #endregion //////////////////////// 批量裁图

}
