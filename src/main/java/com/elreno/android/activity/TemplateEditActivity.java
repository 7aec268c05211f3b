package com.elreno.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.application.MyApplication;
import com.elreno.android.databaseHelper.DatabaseHelper;
import com.elreno.android.model.Goods;
import com.elreno.android.model.ImageItem;
import com.elreno.android.model.Page;
import com.elreno.android.model.Point;
import com.elreno.android.model.Template;
import com.elreno.android.model.TemplateList;
import com.elreno.android.model.Text;
import com.elreno.android.util.Utils;
import com.elreno.android.util.XmlHandler;
import com.elreno.android.widget.DbtnLinster;
import com.elreno.android.widget.MyDialogTextView;
import com.elreno.android.widget.MyEditText;
import com.elreno.android.widget.MyEditText.TextChange;
import com.elreno.android.widget.MyImageView;
import com.elreno.android.widget.MyView;
import com.elreno.android.widget.MyView.OnMoveListener;
import com.elreno.android.widget.MyView.OnMyClickListener;
import com.elreno.android.widget.MyView.OnScrollListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * 编辑模板的activity
 */
@SuppressLint("ClickableViewAccessibility")
public class TemplateEditActivity extends AsyncTaskActivity implements View.OnTouchListener {
	/**
	 * Static handle to the running editor. It is set in onCreate and cleared in onDestroy and when
	 * the title back button finishes the activity.
	 */
	public static TemplateEditActivity instance;
	private ImageView title_left_btn;
	private TextView title_tv;
	private TextView tv_left_btn;
	private LinearLayout rl_main;
	private TextView tv_up;
	private TextView tv_down;
	private int pagePosition = 0;
	/**
	 * Running number given to each decoration view as it is built, across all pages. The shown
	 * code only increments it, so numbers keep growing when pages are rebuilt after rotation.
	 */
	private int positionMyImageView = 0;
	private Template template;
	/**
	 * Built frame per page index. A present entry makes initTemplateView and initTemplateH reuse
	 * the frame instead of building it again. onConfigurationChanged clears it, so every page is
	 * rebuilt for the new orientation.
	 */
	private TreeMap<Integer, FrameLayout> frames;
	private int width;
	private ImageView iv_right_btn;

	private int height;
	private TextView tv_image_position;
	private TextView tv_next;
	private TextView tv_last_step;

	/**
	 * Objects of the page most recently built. createView and initTemplateView overwrite it on
	 * each build, so it describes one page at a time.
	 */
	private List<com.elreno.android.model.Object> objects;
	/**
	 * Decoration views of every built page, held in one list. loadLayout and initTemplateView pick
	 * out the current page's views by comparing getParentPosition with pagePosition.
	 */
	private List<MyImageView> myImageviews;
	/**
	 * Photo frame views keyed by page index and then slot index. Slot keys start at 0 and follow
	 * the order of photocontainer objects in the page, which are the same keys imageDatas uses.
	 */
	private TreeMap<Integer, TreeMap<Integer, MyView>> myViews;
	/**
	 * Warning overlays laid over the photo frames, with the same keys as myViews. Each overlay's
	 * tag holds 1 or 2, and initTemplateView reads it back to decide whether to show the warning
	 * bitmap.
	 */
	private TreeMap<Integer, TreeMap<Integer, ImageView>> qualityViews;
	private DatabaseHelper databaseHelper = new DatabaseHelper();
	/**
	 * Album content keyed by page index and then slot index. The save methods write this to the
	 * database, and toNext hands it on through MyApplication. A slot whose imagePath is
	 * templateDir + pictures_no.png is counted as not yet filled.
	 */
	private TreeMap<Integer, TreeMap<Integer, ImageItem>> imageDatas;
	/**
	 * Photos from the images extra, which may be null. initImageData, or initEditData for a saved
	 * album, consumes them in order to fill slots.
	 */
	private ArrayList<ImageItem> datas;
	/**
	 * Album key used for every database row. It is read from the albumId extra, or generated by
	 * createAlbumId when that extra is absent.
	 */
	private String AlbumID;
	private LinearLayout ll_title;
	/**
	 * Text contents keyed by page index and then text box index. state is 0 while a text holds the
	 * config value, and the text change listener sets it to 1.
	 */
	private TreeMap<Integer, TreeMap<Integer, Text>> texts;
	/**
	 * Read from the intent in onCreate. Together with isFromMyWorks it decides whether
	 * initTemplateData loads saved data or seeds new data, and which save path onClick takes.
	 */
	private boolean isFromShopCar;
	private boolean isFromMyWorks;
	private RelativeLayout head;
	private String goodId;

	private Goods goods;
	private LinearLayout ll_btn_bottom;
	private TextView tv_right_btn;
	/**
	 * Lets initTemplateData fill imageDatas and texts once. Rotation calls initTemplateData again,
	 * and without this guard the placed photos and edited texts would be replaced by the seed
	 * data.
	 */
	private boolean isFirstInit = true;
	/**
	 * Template id taken from MyApplication.templatelists in initTemplateData. Every template file
	 * path (config.xml, decorations, fonts) and the album folder templateDir + childPath + "/" +
	 * AlbumID + "/" are built from it.
	 */
	private String childPath = "";

	@Override
	protected void onDestroy() {
		// Releases the drawing cache bitmap of every decoration and photo view and clears their
		// images. It also recycles each photo view's own bitmap and passes every image path to the
		// loader's recycleLruCache, then empties and nulls the maps and view fields.
		super.onDestroy();
		for (int i = 0; i < myImageviews.size(); i++) {
			Bitmap bitmap = myImageviews.get(i).getDrawingCache();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			myImageviews.get(i).setBackgroundResource(0);
			myImageviews.get(i).setImageBitmap(null);
			myImageviews.get(i).setImageDrawable(null);
			MyApplication.getImageLoder().recycleLruCache(myImageviews.get(i).getImagePath());
		}
		for (TreeMap<Integer, MyView> list : myViews.values()) {
			for (MyView view : list.values()) {
				Bitmap bitmap = view.getDrawingCache();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				view.setBackgroundResource(0);
				view.setImageBitmap(null);
				view.setImageDrawable(null);
				if (view.bitmap != null && !view.bitmap.isRecycled()) {
					view.bitmap.recycle();
					view.bitmap = null;
				}
				MyApplication.getImageLoder().recycleLruCache(view.getImagePath());
			}
			list.clear();
		}
		if (myImageviews != null) {
			myImageviews.clear();
		}
		if (myViews != null) {
			myViews.clear();
		}
		if (frames != null) {
			frames.clear();
		}
		if (objects != null) {
			objects.clear();
		}
		if (imageDatas != null) {
			imageDatas.clear();
		}
		if (texts != null) {
			texts.clear();
		}
		if (datas != null) {
			datas.clear();
		}
		myImageviews = null;
		myViews = null;
		frames = null;
		objects = null;
		imageDatas = null;
		texts = null;
		datas = null;
		// Setting another layout replaces the content view, which detaches the editor's view tree
		// from the window before the view fields are nulled.
		setContentView(R.layout.activity_gc);
		title_left_btn = null;
		title_tv = null;
		tv_left_btn = null;
		rl_main = null;
		tv_up = null;
		tv_down = null;
		template = null;
		tv_image_position = null;
		tv_next = null;
		tv_last_step = null;
		ll_title = null;
		instance = null;
		iv_right_btn = null;
		// Clears the shared template record; both onClick's save branch and initTemplateData test
		// it for null.
		MyApplication.templatelists = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_template_edit);
		initView();

		// The maps are created here but filled later, because the page views need rl_main's
		// measured size, which is only known in onWindowFocusChanged.
		myViews = new TreeMap<Integer, TreeMap<Integer, MyView>>();
		frames = new TreeMap<Integer, FrameLayout>();
		myImageviews = new ArrayList<MyImageView>();
		imageDatas = new TreeMap<Integer, TreeMap<Integer, ImageItem>>();
		qualityViews = new TreeMap<Integer, TreeMap<Integer, ImageView>>();
		texts = new TreeMap<Integer, TreeMap<Integer, Text>>();

		AlbumID = getIntent().getStringExtra("albumId");
		isFromShopCar = getIntent().getBooleanExtra("isFromShopCar", false);
		isFromMyWorks = getIntent().getBooleanExtra("isFromMyWorks", false);
		goods = (Goods) getIntent().getSerializableExtra("goods");
		goodId = getIntent().getStringExtra("goodId");
		datas = (ArrayList<ImageItem>) getIntent().getSerializableExtra("images");
		// Without an albumId extra, a new UUID becomes the album key. With one, the album's
		// template record is loaded into MyApplication.templatelists, and initTemplateData does
		// nothing while that record is null.
		if (AlbumID == null) {
			AlbumID = createAlbumId();
		} else {
			// 查询出模板的父类
			MyApplication.templatelists = databaseHelper.getTemplate(AlbumID);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the guide image, then a worker thread waits 3000 ms and posts loadLayout to the UI
		// thread to show and refresh the current page. loadLayout swallows exceptions, so the
		// delayed call does nothing if no template or frame exists yet.
		showGuidePage(R.drawable.gp104);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadLayout();
					}
				});

			}
		}).start();
	}

	UUID uuid = null;

	/**
	 * The id is cached in uuid, so repeated calls during this activity return the same id.
	 */
	private String createAlbumId() {
		if (uuid == null) {
			uuid = UUID.randomUUID();
		}
		return uuid.toString();
	}

	private void initView() {
		title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
		title_tv = (TextView) findViewById(R.id.title_tv);
		tv_left_btn = (TextView) findViewById(R.id.tv_left_btn);
		rl_main = (LinearLayout) findViewById(R.id.rl_main);
		tv_up = (TextView) findViewById(R.id.tv_up);
		tv_down = (TextView) findViewById(R.id.tv_down);
		tv_image_position = (TextView) findViewById(R.id.tv_image_position);
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_last_step = (TextView) findViewById(R.id.tv_last_step);
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		head = (RelativeLayout) findViewById(R.id.head);
		ll_btn_bottom = (LinearLayout) findViewById(R.id.ll_btn_bottom);
		iv_right_btn = (ImageView) findViewById(R.id.iv_right_btn);
		tv_right_btn = (TextView) findViewById(R.id.tv_right_btn);
		title_tv.setText(getResources().getString(R.string.edit_album));
		title_left_btn.setImageResource(R.drawable.bt_back);
		title_left_btn.setVisibility(View.VISIBLE);
		tv_left_btn.setText(getResources().getString(R.string.select_photo));

		// All buttons share onClick. Touches on rl_main go to onTouch, which turns horizontal
		// swipes into page changes.
		title_left_btn.setOnClickListener(this);
		tv_up.setOnClickListener(this);
		tv_down.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		tv_last_step.setOnClickListener(this);
		rl_main.setOnTouchListener(this);
		iv_right_btn.setOnClickListener(this);
		tv_right_btn.setOnClickListener(this);
		if (isFromShopCar) {
			tv_left_btn.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while the progress bar is up, so a save running on a background
		// thread cannot be started a second time.
		if (isProgressing()) {
			return;
		}
		switch (v.getId()) {
		// Saving needs a login and a loaded template record. From the shop car, the existing rows
		// are updated on the UI thread and saveScheduleToMyWork follows (type 1). From my works,
		// toaddshopcar adds a shop car entry. Otherwise saveSchedule stores the new album.
		case R.id.iv_right_btn:
		case R.id.tv_right_btn:
			if (MyApplication.isLogin(this)) {
				if (MyApplication.templatelists != null) {
					showProgressBar();
					if (isFromShopCar) {
						// 保存编辑进度
						toSaveEditProgress(1);
					} else if (isFromMyWorks) {
						toaddshopcar();
					} else {
						// 保存编辑进度
						saveSchedule();
					}
				}
			}
			break;
		case R.id.tv_next:// 下一步
			// istoalbumname is set once the last page is reached, or when the template has one
			// page. Until then the next button only pages forward.
			if (istoalbumname) {
				if (MyApplication.isLogin(this)) {
					// 先判断是否有不合格照片
					Set<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySet = imageDatas.entrySet();
					Iterator<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySetit = entrySet.iterator();
					// flag turns false at the first slot whose isQualified is 2. The break leaves
					// only that page's loop, but no later page can set flag back to true. If any
					// such slot exists, toConfim2 asks the user before moving on.
					boolean flag = true;
					while (entrySetit.hasNext()) {
						Entry<Integer, TreeMap<Integer, ImageItem>> entry = entrySetit.next();
						TreeMap<Integer, ImageItem> value = entry.getValue();
						Set<Entry<Integer, ImageItem>> set = value.entrySet();
						Iterator<Entry<Integer, ImageItem>> setit = set.iterator();
						while (setit.hasNext()) {
							Entry<Integer, ImageItem> next = setit.next();
							if (next.getValue().isQualified == 2) {
								flag = false;
								break;
							}
						}
					}
					if (flag) {
						// 进行下一步
						toNext();
					} else {
						// 出现不合格，提示用户是否进行下一步
						toConfim2();
					}
				}
			} else {
				toUpScroll(1);
			}
			break;
		case R.id.tv_up:
			toUpScroll(1);
			break;
		case R.id.tv_down:
			toDownScroll(2);
			break;
		case R.id.tv_last_step:// 上一步
			toDownScroll(2);
			break;
		case R.id.title_left_btn:
			// Leaving with the title back button also finishes SelectPhotoActivity if it is still
			// open.
			if (SelectPhotoActivity.instance != null) {
				SelectPhotoActivity.instance.finish();
			}
			finish();
			instance = null;
			break;
		}
	}

	private void toaddshopcar() {
			// All database work runs on a new thread. isExsitShopCar returns the existing good id
			// for this album, or null. On null, the thread inserts the template, photo and text
			// rows and one Goods row. Otherwise toSaveEditProgress(String), which starts its own
			// thread, updates the existing entry.
			new Thread() {
				public void run() {
					String goodId = databaseHelper.isExsitShopCar(AlbumID);

					if (goodId == null) {
						// Tables are created before the inserts. The template record gets this
						// AlbumID first, so its row carries the same key as the photo and text
						// rows below.
						databaseHelper.createTableByObject("ODOP.db", "template", new TemplateList());
						MyApplication.templatelists.setAlbumId(AlbumID);
						databaseHelper.addTemplate(MyApplication.templatelists);
						databaseHelper.createTablePhotoList();
						databaseHelper.createTablePhotoListParent();
						databaseHelper.createTableText();
						databaseHelper.createTableTextParent();

						// One parent row per page index comes first. Then each slot gets a row
						// with its slot key, page key, path, isQualified and isCross.
						Set<Integer> keySet = imageDatas.keySet();
						Iterator<Integer> keysetit = keySet.iterator();
						while (keysetit.hasNext()) {
							Integer next = keysetit.next();
							databaseHelper.addPhotoListParent(AlbumID, next);
						}
						boolean isFinish = true;
						int imageCount = 0;
						int imageNoEditCount = 0;
						Set<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySet = imageDatas.entrySet();
						Iterator<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySetit = entrySet.iterator();
						while (entrySetit.hasNext()) {
							Entry<Integer, TreeMap<Integer, ImageItem>> entry = entrySetit.next();
							TreeMap<Integer, ImageItem> value = entry.getValue();
							Set<Entry<Integer, ImageItem>> set = value.entrySet();
							Iterator<Entry<Integer, ImageItem>> setit = set.iterator();
							while (setit.hasNext()) {
								imageCount++;
								Entry<Integer, ImageItem> next = setit.next();
								String path = next.getValue().imagePath;
								// Slots still holding the pictures_no.png path count as unedited.
								// Example: three pages with 4, 4 and 2 slots, one of them empty,
								// give imageCount 10, imageNoEditCount 1 and progress 0.
								if (path.equals(Constants.templateDir + "pictures_no.png")) {
									imageNoEditCount++;
									isFinish = false;
								}
								databaseHelper.addPhotoList(AlbumID, next.getValue().imagePath, next.getKey(), entry.getKey(), next.getValue().isQualified, next.getValue().isCross);
							}
						}

						Set<Integer> keySetText = texts.keySet();
						Iterator<Integer> keysetitText = keySetText.iterator();
						while (keysetitText.hasNext()) {
							Integer next = keysetitText.next();
							databaseHelper.addTextListParent(AlbumID, next);
						}

						Set<Entry<Integer, TreeMap<Integer, Text>>> entrySetText = texts.entrySet();
						Iterator<Entry<Integer, TreeMap<Integer, Text>>> entrySetTextit = entrySetText.iterator();
						while (entrySetTextit.hasNext()) {
							Entry<Integer, TreeMap<Integer, Text>> entry = entrySetTextit.next();
							TreeMap<Integer, Text> value = entry.getValue();
							Set<Entry<Integer, Text>> set = value.entrySet();
							Iterator<Entry<Integer, Text>> setit = set.iterator();
							while (setit.hasNext()) {
								Entry<Integer, Text> next = setit.next();
								Text text = next.getValue();

								databaseHelper.addTextList(AlbumID, text.text, text.state, next.getKey(), entry.getKey());
							}
						}
						// The Goods row copies the name, photo, price and spec id from the
						// template record and takes the member id from shared user info. Its goods
						// id is the current time in milliseconds.
						Goods goods = new Goods();
						goods.setAlbumId(AlbumID);
						goods.setCount(1);
						goods.setName(MyApplication.templatelists.getName());
						goods.setImage(MyApplication.templatelists.getAppPhoto());
						goods.setPrice(MyApplication.templatelists.getPrice());
						goods.setMemberId(MyApplication.getSharedUserInfo().getString("MemberId", ""));
						goods.setProductSpecId(MyApplication.templatelists.getProductSpecId());
						goods.setGoodsId(System.currentTimeMillis() + "");
						// The page count comes from this screen's template. It is replaced by
						// MyApplication.template's count when toNext has already published a
						// template there.
						goods.setPageSize(template.getPages().size());
						goods.setImageCount(imageCount);
						goods.setImageNoEditCount(imageNoEditCount);
						if (isFinish) {
							goods.setProgress(1);
						} else {
							goods.setProgress(0);
						}
						if (MyApplication.template != null && MyApplication.template.getPages() != null) {
							goods.setPageSize(MyApplication.template.getPages().size());
						}

						// Both paths point at the album's folder inside the template's folder:
						// templateDir + templateId + "/" + AlbumID + "/", and the same path
						// without templateDir.
						goods.setPath(Constants.templateDir + childPath + "/" + AlbumID + "/");
						goods.setChildPath(childPath + "/" + AlbumID + "/");
						databaseHelper.createTableByObject("ODOP.db", "shop_car", new Goods());
						databaseHelper.addShopCar(goods);
					} else {
						toSaveEditProgress(goodId);
					}
					// Reached in both branches. The toast is shown, MainActivity's cart count is
					// refreshed on the UI thread when that activity exists, and the progress bar
					// is hidden.
					showToast(getResources().getString(R.string.push_in_car_success));
					runOnUiThread(new Runnable() {
						public void run() {
							if (MainActivity.instance != null) {
								// 更新购物车数量
								MainActivity.instance.initNum();
							}
						}
					});
					hideProgressBar();
				}
			}.start();
	}

	/**
	 * 进行下一步
	 */
	private void toNext() {
		// 把所有数据放入全局变量中，方便下一页获取
		MyApplication.template = template;
		// The same map objects are published, not copies, so AlbumNameActivity and this screen
		// share one model.
		MyApplication.imageDatas = imageDatas;
		MyApplication.texts = texts;

		// The album folder, album id, spec id and source flags go along as extras, so the next
		// screen works on the same album.
		String path = Constants.templateDir + childPath + "/" + AlbumID + "/";
		Intent intent = new Intent(this, AlbumNameActivity.class);
		intent.putExtra("path", path);
		intent.putExtra("AlbumId", AlbumID);
		intent.putExtra("ProductSpecId", MyApplication.templatelists.getProductSpecId());
		intent.putExtra("childPath", childPath + "/" + AlbumID + "/");
		intent.putExtra("chPath", childPath);
		intent.putExtra("isFromShopCar", isFromShopCar);
		intent.putExtra("goodId", goodId);
		intent.putExtra("isFromMyWorks", isFromMyWorks);
		intent.putExtra("goods", goods);
		startActivity(intent);
		// From the shop car, the database is updated with type 2, which, unlike type 1, adds no
		// my-works entry. Otherwise isFinish only records in MyApplication.isFinish whether empty
		// slots remain.
		if (isFromShopCar) {
			// 保存编辑进度
			toSaveEditProgress(2);
		} else {
			isFinish();
		}
	}

	private void toConfim2() {
		// Shown when some slot has isQualified 2. Cancel closes the dialog and leaves the user
		// editing; OK continues with toNext.
		final MyDialogTextView dialog = new MyDialogTextView(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setText(getResources().getString(R.string.prompt), getResources().getString(R.string.no_qualified));
		dialog.setBt_cancle_text(getResources().getString(R.string.goon_select));
		dialog.setBt_ok_text(getResources().getString(R.string.confim));
		dialog.setCancle_linster(new DbtnLinster() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOk_linster(new DbtnLinster() {
			public void onClick(View v) {
				dialog.dismiss();
				toNext();
			}
		});
		dialog.show();
	}

	/**
	 * Fills imageDatas from datas in page order, one photo per photocontainer, using a counter
	 * that runs across pages; slots left once the photos run out get the pictures_no.png path.
	 * Example: with five photos and pages of 3 slots, a cross page with one container, and 4
	 * slots, page 0 gets photos 0 to 2. The cross page gets copies of page 0's three items with
	 * isCross 1, and page 2 gets photos 3 and 4 followed by two empty slots.
	 */
	private void initImageData() {
		int position = 0;
		for (int i = 0; i < template.getPages().size(); i++) {
			List<com.elreno.android.model.Object> objects = template.getPages().get(i).getObjects();
			TreeMap<Integer, ImageItem> items = new TreeMap<Integer, ImageItem>();
			// A cross page reuses the previous page's items instead of taking new photos. It reads
			// entry i - 1 of imageDatas, which the loop has already filled, so it expects to
			// follow another page.
			if (template.getPages().get(i).getType() != null && template.getPages().get(i).getType().equals("cross")) {
				for (int j = 0; j < objects.size(); j++) {
					if (objects.get(j).getType().equals("photocontainer")) {
						for (int k = 0; k < imageDatas.get(i - 1).size(); k++) {
							ImageItem item = new ImageItem();
							item.imagePath = imageDatas.get(i - 1).get(k).imagePath;
							item.isQualified = imageDatas.get(i - 1).get(k).isQualified;
							item.isCross = 1;
							items.put(k, item);
						}
					}
				}
			} else {
				int j = 0;
				for (int k = 0; k < objects.size(); k++) {
					if (objects.get(k).getType().equals("photocontainer")) {
						// j counts only photocontainers, so these keys match the imagePosition
						// keys that createView gives its photo frames. position keeps running, so
						// the next page takes the next photo.
						if (position < datas.size()) {

							ImageItem item = new ImageItem();
							item.imagePath = datas.get(position).imagePath;
							item.isQualified = datas.get(position).isQualified;
							items.put(j, item);
							position++;
						} else {
							ImageItem item = new ImageItem();
							item.imagePath = Constants.templateDir + "pictures_no.png";
							items.put(j, item);
							position++;
						}
						j++;
					}
				}
			}
			imageDatas.put(i, items);
		}
	}

	/**
	 * Keys count the text containers of the page (0, 1, ...), as the text views are numbered.
	 * Every text starts at state 0 with the text from the config.
	 */
	private void initTextData() {
		for (int i = 0; i < template.getPages().size(); i++) {
			List<com.elreno.android.model.Object> objects = template.getPages().get(i).getObjects();
			TreeMap<Integer, Text> map = new TreeMap<Integer, Text>();
			int textIdx = 0;
			for (int j = 0; j < objects.size(); j++) {
				if (objects.get(j).getType().equals("textcontainer")) {
					Text te = new Text();
					te.text = objects.get(j).getText();
					te.state = 0;
					map.put(textIdx++, te);
				}
			}
			texts.put(i, map);
		}
	}

	/**
	 * 初始化编辑数据
	 */
	private void initEditData() {
		// Loads the saved slot and text maps for AlbumID, replacing the empty maps made in
		// onCreate. If new photos were passed in, it then places them into the saved empty slots
		// in page and slot order.
		imageDatas = databaseHelper.getPhotoList(AlbumID);
		texts = databaseHelper.getTextList(AlbumID);

		if (datas != null) {
			int datasPosition = 0;
			Set<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySet = imageDatas.entrySet();
			Iterator<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySetit = entrySet.iterator();
			while (entrySetit.hasNext()) {
				Entry<Integer, TreeMap<Integer, ImageItem>> entry = entrySetit.next();
				TreeMap<Integer, ImageItem> value = entry.getValue();
				Set<Entry<Integer, ImageItem>> set = value.entrySet();
				Iterator<Entry<Integer, ImageItem>> setit = set.iterator();
				while (setit.hasNext()) {
					Entry<Integer, ImageItem> next = setit.next();
					String path = next.getValue().imagePath;
					// 对用户未编辑的图片进行处理，如果有未编辑就进行处理，修改数据库中的图片位置
					if (path.equals(Constants.templateDir + "pictures_no.png")) {
						// Once the photos run out, the break leaves only the current page's loop,
						// and each later page stops at its first empty slot. Replacing the value
						// of an existing key does not change the map's structure, so iterating
						// over the map stays valid.
						if (datasPosition <= datas.size() - 1) {
							// 判断如果为跨页面，则为当前position-1
							if (imageDatas.get(entry.getKey()).get(next.getKey()).isCross == 1) {
								// A cross slot takes the photo just given to the previous empty
								// slot again, instead of a new one. Example: with photos [A, B],
								// page 1 slot 0 gets A and the counter becomes 1. A cross slot on
								// page 2 then gets datas[0] = A and the counter stays 1, and the
								// next empty slot gets B.
								datasPosition--;
								imageDatas.get(entry.getKey()).put(next.getKey(), datas.get(datasPosition));
								datasPosition++;
							} else {
								imageDatas.get(entry.getKey()).put(next.getKey(), datas.get(datasPosition));
								datasPosition++;
							}
						} else {
							break;
						}
					}
				}
			}
		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The first focus change arrives after layout, so rl_main's width and height are measured
		// here. Once template is set, later focus changes skip the build.
		if (template == null) {
			width = rl_main.getWidth();
			height = rl_main.getHeight();
			initTemplateData();
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rotation tears the page views down and builds them again for the new orientation.
		// imageDatas and texts survive because isFirstInit is already false.
		frames.clear();
		rl_main.removeAllViews();
		// 释放图片所占用的内存
		for (int i = 0; i < myImageviews.size(); i++) {
			Bitmap bitmap = myImageviews.get(i).getDrawingCache();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			myImageviews.get(i).setBackgroundResource(0);
			myImageviews.get(i).setImageBitmap(null);
			myImageviews.get(i).setImageDrawable(null);
		}
		for (TreeMap<Integer, MyView> list : myViews.values()) {
			for (MyView view : list.values()) {
				Bitmap bitmap = view.getDrawingCache();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				view.setBackgroundResource(0);
				view.setImageBitmap(null);
				view.setImageDrawable(null);
				if (view.bitmap != null && !view.bitmap.isRecycled()) {
					view.bitmap.recycle();
					view.bitmap = null;
				}
			}
		}

		System.gc();
		myImageviews.clear();
		myViews.clear();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// These locals hold the display size for the landscape sums and shadow the fields.
		// Portrait rebuilding keeps the width and height fields measured in onWindowFocusChanged.
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) rl_main.getLayoutParams();
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			isVertical = true;
			ll_title.setVisibility(View.INVISIBLE);
			param.setMargins(Utils.dip2px(this, 30), Utils.dip2px(this, 5), Utils.dip2px(this, 30), Utils.dip2px(this, 5));
			rl_main.setLayoutParams(param);
			initTemplateData();
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isVertical = false;
			ll_title.setVisibility(View.GONE);
			param.setMargins(Utils.dip2px(this, 13), Utils.dip2px(this, 5), Utils.dip2px(this, 13), Utils.dip2px(this, 5));
			rl_main.setLayoutParams(param);
			// Each landscape page gets the screen height minus the title, the bottom bar and 30
			// dp, and half of the width left after 30 dp, so two pages fit side by side. Example:
			// on a 1920 px wide screen where 15 dp converts to 45 px, each page is (1920 - 90) / 2
			// = 915 px wide.
			landscapeHeight = height - ll_btn_bottom.getHeight() - head.getHeight() - Utils.dip2px(this, 15) - Utils.dip2px(this, 15);
			landscapeWidth = (width - Utils.dip2px(this, 15) - Utils.dip2px(this, 15)) / 2;
			initTemplateData();
		}
	}

	private void initTemplateData() {
		try {
			if (MyApplication.templatelists != null) {
				// The config is parsed afresh on every call, using the page box size for the
				// current orientation. template is therefore a new object after each rotation,
				// while the slot and text data are kept.
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XmlHandler handler;
				if (isVertical) {
					handler = new XmlHandler(width, height);
				} else {
					handler = new XmlHandler(landscapeWidth, landscapeHeight);
				}
				// The config is read from templateDir + templateId + "/config.xml". childPath is
				// set here and used for every later template file path.
				childPath = MyApplication.templatelists.getTemplateId();
				String path = Constants.templateDir + childPath + "/config.xml";
				File file = new File(path);
				FileInputStream inputStream = new FileInputStream(file);
				parser.parse(inputStream, handler);
				template = handler.getTemplate();
				// 判断是否需要获取之前编辑好的数据
				if (isFromShopCar) {
					// Saved albums, from the shop car or my works, load their rows once through
					// initEditData. New albums are seeded once from the passed photos and the
					// config texts.
					if (isFirstInit) {
						initEditData();
						isFirstInit = false;
					}
					// 从购物车跳转过来，如果不是第一次进来，则不进行初始化
				} else if (isFromMyWorks) {
					if (isFirstInit) {
						initEditData();
						isFirstInit = false;
					}
				} else {
					// 判断是否是第一次初始化，
					if (isFirstInit) {
						// 初始化data数据
						initImageData();
						// 初始化texts数据
						initTextData();
						isFirstInit = false;
					}
				}
				if (template != null) {
					for (int i = 0; i < template.getPages().size(); i++) {
						// isHaveCover becomes true as soon as any page is a cover or back cover,
						// and the portrait page counter then leaves those two pages out of the
						// total.
						if (template.getPages().get(i).getPageType().equals("cover") || template.getPages().get(i).getPageType().equals("backcover")) {
							isHaveCover = true;
							break;
						}
					}
					// 判断是否只有一页
					if (template.getPages().size() == 1) {
						// With a single page there is nothing to page to, so the next button turns
						// into save at once.
						tv_next.setText(getResources().getString(R.string.save_template));
						istoalbumname = true;
					}
					if (isVertical) {
						initTemplateView();
					} else {
						initTemplateH();
					}
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears MyApplication.isFinish when some slot still has the pictures_no.png path; it never
	 * sets the flag to true.
	 */
	private void isFinish() {
		// 检查是否还有未编辑的图片
		Set<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySet = imageDatas.entrySet();
		Iterator<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySetit = entrySet.iterator();
		while (entrySetit.hasNext()) {
			Entry<Integer, TreeMap<Integer, ImageItem>> entry = entrySetit.next();
			TreeMap<Integer, ImageItem> value = entry.getValue();
			Set<Entry<Integer, ImageItem>> set = value.entrySet();
			Iterator<Entry<Integer, ImageItem>> setit = set.iterator();
			while (setit.hasNext()) {
				Entry<Integer, ImageItem> next = setit.next();
				String path = next.getValue().imagePath;

				if (path.equals(Constants.templateDir + "pictures_no.png")) {
					MyApplication.isFinish = false;
				}
			}
		}
	}

	private void saveSchedule() {
		// On a new thread, does the same inserts as toaddshopcar when the album has no shop car
		// entry yet, or updates the existing entry. Afterwards saveScheduleToMyWork starts another
		// thread that writes the my-works copy, shows the toast and hides the progress bar.
		new Thread() {
			public void run() {
				String goodId = databaseHelper.isExsitShopCar(AlbumID);

				if (goodId == null) {
					databaseHelper.createTableByObject("ODOP.db", "template", new TemplateList());
					MyApplication.templatelists.setAlbumId(AlbumID);
					databaseHelper.addTemplate(MyApplication.templatelists);
					databaseHelper.createTablePhotoList();
					databaseHelper.createTablePhotoListParent();
					databaseHelper.createTableText();

					databaseHelper.createTableTextParent();

					Set<Integer> keySet = imageDatas.keySet();
					Iterator<Integer> keysetit = keySet.iterator();
					while (keysetit.hasNext()) {
						Integer next = keysetit.next();
						databaseHelper.addPhotoListParent(AlbumID, next);
					}
					boolean isFinish = true;
					int imageCount = 0;
					int imageNoEditCount = 0;
					Set<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySet = imageDatas.entrySet();
					Iterator<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySetit = entrySet.iterator();
					while (entrySetit.hasNext()) {
						Entry<Integer, TreeMap<Integer, ImageItem>> entry = entrySetit.next();
						TreeMap<Integer, ImageItem> value = entry.getValue();
						Set<Entry<Integer, ImageItem>> set = value.entrySet();
						Iterator<Entry<Integer, ImageItem>> setit = set.iterator();
						while (setit.hasNext()) {
							imageCount++;
							Entry<Integer, ImageItem> next = setit.next();
							String path = next.getValue().imagePath;
							if (path.equals(Constants.templateDir + "pictures_no.png")) {
								imageNoEditCount++;
								isFinish = false;
							}
							databaseHelper.addPhotoList(AlbumID, next.getValue().imagePath, next.getKey(), entry.getKey(), next.getValue().isQualified, next.getValue().isCross);
						}
					}

					Set<Integer> keySetText = texts.keySet();
					Iterator<Integer> keysetitText = keySetText.iterator();
					while (keysetitText.hasNext()) {
						Integer next = keysetitText.next();
						databaseHelper.addTextListParent(AlbumID, next);
					}

					Set<Entry<Integer, TreeMap<Integer, Text>>> entrySetText = texts.entrySet();
					Iterator<Entry<Integer, TreeMap<Integer, Text>>> entrySetTextit = entrySetText.iterator();
					while (entrySetTextit.hasNext()) {
						Entry<Integer, TreeMap<Integer, Text>> entry = entrySetTextit.next();
						TreeMap<Integer, Text> value = entry.getValue();
						Set<Entry<Integer, Text>> set = value.entrySet();
						Iterator<Entry<Integer, Text>> setit = set.iterator();
						while (setit.hasNext()) {
							Entry<Integer, Text> next = setit.next();
							Text text = next.getValue();

							databaseHelper.addTextList(AlbumID, text.text, text.state, next.getKey(), entry.getKey());
						}
					}
					Goods goods = new Goods();
					goods.setAlbumId(AlbumID);
					goods.setCount(1);
					goods.setName(MyApplication.templatelists.getName());
					goods.setImage(MyApplication.templatelists.getAppPhoto());
					goods.setPrice(MyApplication.templatelists.getPrice());
					goods.setMemberId(MyApplication.getSharedUserInfo().getString("MemberId", ""));
					goods.setProductSpecId(MyApplication.templatelists.getProductSpecId());
					goods.setGoodsId(System.currentTimeMillis() + "");
					goods.setPageSize(template.getPages().size());
					goods.setImageCount(imageCount);
					goods.setImageNoEditCount(imageNoEditCount);
					if (isFinish) {
						goods.setProgress(1);
					} else {
						goods.setProgress(0);
					}
					if (MyApplication.template != null && MyApplication.template.getPages() != null) {
						goods.setPageSize(MyApplication.template.getPages().size());
					}

					goods.setPath(Constants.templateDir + childPath + "/" + AlbumID + "/");
					goods.setChildPath(childPath + "/" + AlbumID + "/");
					databaseHelper.createTableByObject("ODOP.db", "shop_car", new Goods());
					databaseHelper.addShopCar(goods);
				} else {
					toSaveEditProgress(goodId);
				}
				saveScheduleToMyWork();
			}
		}.start();
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Leaving with back also closes SelectPhotoActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (SelectPhotoActivity.instance != null) {
				SelectPhotoActivity.instance.finish();
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 更新购物车中的进度
	 */
	private void toSaveEditProgress(int type) {
		// Runs on the calling thread and acts only for albums opened from the shop car. Each
		// slot's path and each text overwrite their saved rows, then the count of empty slots is
		// stored. When no slot is empty, progress is set to 1; it is never lowered to 0 here. The
		// goodId field from the intent identifies the entry.
		if (isFromShopCar) {
			boolean isFinish = true;
			Set<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySet = imageDatas.entrySet();
			Iterator<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySetit = entrySet.iterator();
			int imageNoEditCount = 0;
			while (entrySetit.hasNext()) {
				Entry<Integer, TreeMap<Integer, ImageItem>> entry = entrySetit.next();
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
					databaseHelper.updataPhotoList(AlbumID, next.getKey(), entry.getKey(), next.getValue().imagePath);
				}
			}

			Set<Entry<Integer, TreeMap<Integer, Text>>> entrySetText = texts.entrySet();
			Iterator<Entry<Integer, TreeMap<Integer, Text>>> entrySetTextit = entrySetText.iterator();
			while (entrySetTextit.hasNext()) {
				Entry<Integer, TreeMap<Integer, Text>> entry = entrySetTextit.next();
				TreeMap<Integer, Text> value = entry.getValue();
				Set<Entry<Integer, Text>> set = value.entrySet();
				Iterator<Entry<Integer, Text>> setit = set.iterator();
				while (setit.hasNext()) {
					Entry<Integer, Text> next = setit.next();
					Text text = next.getValue();
					databaseHelper.updataTextList(AlbumID, next.getKey(), entry.getKey(), text.text, text.state);
				}
			}
			databaseHelper.updataimageNoEditCount(goodId, AlbumID, MyApplication.getSharedUserInfo().getString("MemberId", ""), imageNoEditCount);
			if (isFinish) {
				databaseHelper.updataProgress(goodId, AlbumID, MyApplication.getSharedUserInfo().getString("MemberId", ""), 1);
			}
			// Type 1, from the save button, also stores a my-works copy through
			// saveScheduleToMyWork. Type 2, from moving on in toNext, does not.
			if (type == 1) {
				saveScheduleToMyWork();
			}
		}

	}

	/**
	 * Page box size for landscape. It is set in onConfigurationChanged and passed to XmlHandler
	 * when isVertical is false.
	 */
	private int landscapeHeight = 0;
	private int landscapeWidth = 0;
	private boolean istoalbumname = false;
	private boolean isHaveCover = false;

	/**
	 * 此方法是横屏状态初始化模板
	 */
	private void initTemplateH() {

		// Bitmaps of every built view are released before the spread is shown. loadLayout and
		// createView then load the visible pages' images again.
		for (int i = 0; i < myImageviews.size(); i++) {
			Bitmap bitmap = myImageviews.get(i).getDrawingCache();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			myImageviews.get(i).setBackgroundResource(0);
			myImageviews.get(i).setImageBitmap(null);
			myImageviews.get(i).setImageDrawable(null);
		}

		System.gc();
		for (TreeMap<Integer, MyView> list : myViews.values()) {
			for (MyView view : list.values()) {
				Bitmap bitmap = view.getDrawingCache();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				view.setBackgroundResource(0);
				view.setImageBitmap(null);
				view.setImageDrawable(null);
				if (view.bitmap != null && !view.bitmap.isRecycled()) {
					view.bitmap.recycle();
					view.bitmap = null;
				}
			}
		}
		System.gc();

		// Every built frame is hidden first. Then only the pages of the new spread are shown:
		// through loadLayout for frames already built, or through createView for new ones.
		for (FrameLayout layout : frames.values()) {
			layout.setVisibility(View.GONE);
		}
		rl_main.setVisibility(View.VISIBLE);
		// Page types are "cover", "backcover" or page numbers as text. Covers and page "1" stand
		// alone; an even page pairs with the following page unless that page is the back cover or
		// past the end; an odd page pairs with the page before it. Example: for index 2 typed "2"
		// and index 3 typed "3", neither cross, pages 2 and 3 are shown, the label reads 2-3, and
		// pagePosition ends at 3.
		if (frames.get(pagePosition) != null) {
			if (template.getPages().get(pagePosition).getPageType().equals("cover") || template.getPages().get(pagePosition).getPageType().equals("backcover")) {
				tv_image_position.setVisibility(View.GONE);
				loadLayout();
			} else {
				if (template.getPages().get(pagePosition).getPageType().equals("1")) {
					tv_image_position.setVisibility(View.VISIBLE);
					tv_image_position.setText(template.getPages().get(pagePosition).getPageType());
					loadLayout();
				} else {

					// Any page type other than the covers must parse as an integer here.
					int count = Integer.parseInt(template.getPages().get(pagePosition).getPageType());
					if (count % 2 == 0) {
						tv_image_position.setVisibility(View.VISIBLE);
						String pagetext = template.getPages().get(pagePosition).getPageType();
						// 双数情况
						// 判断是否是最后一段
						if (pagePosition != template.getPages().size() - 1) {
							// 如果不是最后一段，判断该段和后一段是否是跨页
							if (template.getPages().get(pagePosition).getType().equals("cross") || template.getPages().get(pagePosition + 1).getType().equals("cross")) {
								// 是跨页
								loadLayout();
								// When this page or the next is cross, the spread is one
								// double-width frame, so only this page's frame is shown.
								// pagePosition still moves to the partner, so the next forward
								// step starts after the spread.
								pagePosition++;
								pagetext += "-" + template.getPages().get(pagePosition).getPageType();
								tv_image_position.setText(pagetext);
							} else {
								// 是正常页
								loadLayout();
								pagePosition++;
								// A step past the end or onto the back cover is undone, so the
								// even page is shown alone with its own number as the label.
								if (pagePosition > template.getPages().size() - 1) {
									pagePosition--;
									tv_image_position.setText(pagetext);
								} else {
									if (template.getPages().get(pagePosition).getPageType().equals("backcover")) {
										pagePosition--;
										tv_image_position.setText(pagetext);
									} else {
										pagetext += "-" + template.getPages().get(pagePosition).getPageType();
										tv_image_position.setText(pagetext);
										loadLayout();
									}
								}
							}
						} else {
							loadLayout();
							pagePosition++;
							if (pagePosition > template.getPages().size() - 1) {
								pagePosition--;
								tv_image_position.setText(pagetext);
							} else {
								if (template.getPages().get(pagePosition).getPageType().equals("backcover")) {
									pagePosition--;
									tv_image_position.setText(pagetext);
								} else {
									pagetext += "-" + template.getPages().get(pagePosition).getPageType();
									tv_image_position.setText(pagetext);
									loadLayout();
								}
							}

						}
					} else {

						tv_image_position.setVisibility(View.VISIBLE);
						String pagetext = template.getPages().get(pagePosition).getPageType();
						// 单数情况
						// 判断是否是第一段
						if (pagePosition != 0) {
							// 判断前一段或者该片段是否是跨页
							if (template.getPages().get(pagePosition).getType().equals("cross") || template.getPages().get(pagePosition - 1).getType().equals("cross")) {
								// 该段是跨页
								pagePosition--;
								// An odd page whose own or previous page is cross is shown through
								// the previous page's frame, which holds the spread. pagePosition
								// stays on that previous page.
								loadLayout();
								pagetext = template.getPages().get(pagePosition).getPageType() + "-" + pagetext;
								tv_image_position.setText(pagetext);
							} else {
								// 该段是正常页，判断前一页是否存在，
								pagePosition--;
								if (pagePosition < 0) {
									pagePosition++;
									tv_image_position.setText(pagetext);
									loadLayout();
								} else {

									pagetext = template.getPages().get(pagePosition).getPageType() + "-" + pagetext;
									tv_image_position.setText(pagetext);
									loadLayout();
									pagePosition++;
									loadLayout();
								}
							}
						} else {
							// 该段是第一段，判断前一页是否存在，
							pagePosition--;
							if (pagePosition < 0) {
								pagePosition++;
								tv_image_position.setText(pagetext);
								loadLayout();
							} else {

								pagetext = template.getPages().get(pagePosition).getPageType() + "-" + pagetext;
								tv_image_position.setText(pagetext);
								loadLayout();
								pagePosition++;
								loadLayout();
							}
						}
					}
				}
			}
		} else {
			// No frame exists for this page yet, so createView builds the frames and they are
			// added to rl_main in spread order, under the same pairing rules as above.
			if (template.getPages().get(pagePosition).getPageType().equals("cover") || template.getPages().get(pagePosition).getPageType().equals("backcover")) {
				tv_image_position.setVisibility(View.GONE);
				rl_main.addView(createView(0));
			} else {
				if (template.getPages().get(pagePosition).getPageType().equals("1")) {
					tv_image_position.setVisibility(View.VISIBLE);
					tv_image_position.setText(template.getPages().get(pagePosition).getPageType());
					rl_main.addView(createView(0));
				} else {

					int count = Integer.parseInt(template.getPages().get(pagePosition).getPageType());
					if (count % 2 == 0) {
						tv_image_position.setVisibility(View.VISIBLE);
						String pagetext = template.getPages().get(pagePosition).getPageType();
						// 双数情况
						// 判断是否是最后一段
						if (pagePosition != template.getPages().size() - 1) {
							// 如果不是最后一段，判断该段和后一段是否是跨页
							if (template.getPages().get(pagePosition).getType().equals("cross") || template.getPages().get(pagePosition + 1).getType().equals("cross")) {
								// 是跨页
								rl_main.addView(createView(1));
								pagePosition++;
								// The partner page is also built with createView(1), which
								// registers its frame and slot views in frames, myViews and
								// qualityViews. The returned frame is not added to rl_main.
								createView(1);
								pagetext = pagetext + "-" + template.getPages().get(pagePosition).getPageType();
								tv_image_position.setText(pagetext);
							} else {
								// 是正常页
								rl_main.addView(createView(0));
								pagePosition++;
								if (pagePosition > template.getPages().size() - 1) {
									pagePosition--;
									tv_image_position.setText(pagetext);
								} else {
									if (template.getPages().get(pagePosition).getPageType().equals("backcover")) {
										pagePosition--;
										tv_image_position.setText(pagetext);
									} else {
										pagetext = pagetext + "-" + template.getPages().get(pagePosition).getPageType();
										tv_image_position.setText(pagetext);
										rl_main.addView(createView(0));
									}
								}
							}
						} else {
							rl_main.addView(createView(0));
							pagePosition++;
							if (pagePosition > template.getPages().size() - 1) {
								pagePosition--;
								tv_image_position.setText(pagetext);
							} else {
								if (template.getPages().get(pagePosition).getPageType().equals("backcover")) {
									pagePosition--;
									tv_image_position.setText(pagetext);
								} else {
									pagetext = pagetext + "-" + template.getPages().get(pagePosition).getPageType();
									tv_image_position.setText(pagetext);
									rl_main.addView(createView(0));
								}
							}

						}
					} else {

						tv_image_position.setVisibility(View.VISIBLE);
						String pagetext = template.getPages().get(pagePosition).getPageType();
						// 单数情况
						// 判断是否是第一段
						if (pagePosition != 0) {
							// 判断前一段和该片段是否是跨页
							if (template.getPages().get(pagePosition).getType().equals("cross") || template.getPages().get(pagePosition - 1).getType().equals("cross")) {
								// 该段是跨页
								pagePosition--;
								// Built for the earlier index after the decrement, as a
								// double-width frame holding both cross pages.
								rl_main.addView(createView(1));
								pagetext = template.getPages().get(pagePosition).getPageType() + "-" + pagetext;
								tv_image_position.setText(pagetext);
							} else {
								// 该段是正常页，判断前一页是否存在，
								pagePosition--;
								if (pagePosition < 0) {
									pagePosition++;
									tv_image_position.setText(pagetext);
									rl_main.addView(createView(0));
								} else {

									pagetext = template.getPages().get(pagePosition).getPageType() + "-" + pagetext;
									tv_image_position.setText(pagetext);
									rl_main.addView(createView(0));
									pagePosition++;
									rl_main.addView(createView(0));
								}
							}
						} else {
							// 该段是第一段，判断前一页是否存在，
							pagePosition--;
							if (pagePosition < 0) {
								pagePosition++;
								tv_image_position.setText(pagetext);
								rl_main.addView(createView(0));
							} else {

								pagetext = template.getPages().get(pagePosition).getPageType() + "-" + pagetext;
								tv_image_position.setText(pagetext);
								rl_main.addView(createView(0));
								pagePosition++;
								rl_main.addView(createView(0));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 加载编辑模板的布局
	 */
	private void loadLayout() {
		// Shows the frame at pagePosition and reloads its images. Any exception is swallowed, for
		// example on a call from onResume before template or the frame exists.
		try {
			if (pagePosition == 0) {
				tv_last_step.setEnabled(false);
			}
			if (pagePosition == template.getPages().size() - 1) {
				tv_next.setText(getResources().getString(R.string.save_template));
				istoalbumname = true;
			}
			frames.get(pagePosition).setVisibility(View.VISIBLE);

			for (int i = 0; i < myImageviews.size(); i++) {

				if (myImageviews.get(i).getParentPosition() == pagePosition) {
					MyApplication.getImageLoder().loadImage(myImageviews.get(i).getImagePath(), myImageviews.get(i), false);
				}
			}
			// Walks the keys to find pagePosition. Each photo frame of that page first gets the
			// default bitmap, then its image is requested. The loop stops at the matching key.
			for (Integer key : myViews.keySet()) {
				if (key == pagePosition) {
					for (int i = 0; i < myViews.get(key).size(); i++) {
						myViews.get(key).get(i).setImageBitmap(MyApplication.getDefaultBitmap(this));
						MyApplication.getImageLoder().loadImage(myViews.get(key).get(i).getImagePath(), myViews.get(key).get(i), false);
					}
					break;
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * 创建页面
	 * 
	 * @param isCross
	 */
	@SuppressLint("NewApi")
	private FrameLayout createView(int isCross) {
		// Builds one page frame from the template objects at pagePosition and registers its views
		// in myViews, qualityViews and frames under that index. With isCross == 1 the frame is twice the
		// page width and has no side margins, so it holds a spread.
		if (pagePosition == 0) {
			// Makes the same button updates as loadLayout: page 0 disables the previous button,
			// and the last page turns next into save.
			tv_last_step.setEnabled(false);
		}
		if (pagePosition == template.getPages().size() - 1) {
			tv_next.setText(getResources().getString(R.string.save_template));
			istoalbumname = true;
		}
		// 获取编辑框中页面
		objects = template.getPages().get(pagePosition).getObjects();
		FrameLayout layout = new FrameLayout(this);
		// The frame uses the config's page size. A normal page gets 5 dp side margins, while a
		// cross frame is twice as wide and has no margins.
		LinearLayout.LayoutParams paramFrame = new LinearLayout.LayoutParams(template.getConfig().getPagewidth(), template.getConfig().getPageheight());
		paramFrame.height = template.getConfig().getPageheight();
		if (isCross != 1) {
			paramFrame.setMargins(Utils.dip2px(this, 5), 0, Utils.dip2px(this, 5), 0);
			paramFrame.width = template.getConfig().getPagewidth();
		} else {
			paramFrame.width = template.getConfig().getPagewidth() * 2;
		}
		layout.setLayoutParams(paramFrame);
		layout.setBackgroundColor(getResources().getColor(R.color.white));
		// 遍历数据
		if (objects != null && objects.size() > 0) {
			TreeMap<Integer, MyView> mvs = new TreeMap<Integer, MyView>();
			int imagePosition = 0;
			int textPosition = 0;
			// 设置操作对象
			for (int i = 0; i < objects.size(); i++) {
				// 创建装饰品
				if (objects.get(i).getType().equals("decoration")) {
					MyImageView iv = new MyImageView(this);
					iv.setScaleType(ScaleType.FIT_XY);
					// Decorations are placed by absolute x and y inside the frame and stretched to
					// the object's box with FIT_XY.
					iv.setX(objects.get(i).getX());
					iv.setY(objects.get(i).getY());
					FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(objects.get(i).getWidth(), objects.get(i).getHeight());
					iv.setLayoutParams(param);
					if (objects.get(i).getSrc() != null) {
						try {
							String path = Constants.templateDir + childPath + "/" + objects.get(i).getSrc();
							MyApplication.getImageLoder().loadImage(path, iv, false);
							iv.setImagePath(path);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Each decoration records its page index, so loadLayout and initTemplateView
					// can reload only the current page's decorations.
					iv.setPosition(positionMyImageView);
					iv.setParentPosition(pagePosition);
					positionMyImageView++;
					myImageviews.add(iv);
					layout.addView(iv);
					// 绘制相册图片框
				} else if (objects.get(i).getType().equals("photocontainer")) {
					MyView view = new MyView(this);
					view.setScaleType(ScaleType.CENTER_CROP);
					FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(objects.get(i).getWidth(), objects.get(i).getHeight());
					view.setLayoutParams(param);
					view.setX(objects.get(i).getX());
					view.setY(objects.get(i).getY());
					view.setRealHeight(objects.get(i).getHeight());
					view.setRealWidth(objects.get(i).getWidth());
					view.setIsCross(objects.get(i).getIsCross());
					if (objects.get(i).getPoints() != null) {
						view.setFrame(objects.get(i).getPoints(), objects.get(i).getArc());
					}
					try {

						// The slot's photo comes from imageDatas. If the path's file no longer
						// exists, the model is switched to the pictures_no.png path too, so saves
						// and counts treat the slot as empty. A missing entry throws and is
						// caught, which leaves the frame's path unset.
						String path = imageDatas.get(pagePosition).get(imagePosition).imagePath;
						if (!new File(path).exists()) {
							path = Constants.templateDir + "pictures_no.png";
							imageDatas.get(pagePosition).get(imagePosition).imagePath = path;
						}
						MyApplication.getImageLoder().loadImage(path, view, false);
						view.setImagePath(path);
					} catch (Exception e) {
					}
					view.setParentPosition(pagePosition);
					view.setPosition(imagePosition);
					mvs.put(imagePosition, view);
					// Dropping a photo frame onto another frame of the same page swaps their
					// photos and quality marks in the views, the overlays and imageDatas. Each
					// candidate's polygon points are shifted by its on-window position, so the
					// drop point is compared in window coordinates. Frames without points are
					// never a target.
					view.setOnMoveListener(new OnMoveListener() {
						@Override
						public void onMove(MyView view, int x, int y) {
							int parentPosition = view.getParentPosition();
							int thisPosition = view.getPosition();
							int[] location = new int[2];
							String path = view.getImagePath();
							int qualified = view.getQualified();
							Point dropPoint = new Point(x, y);

							// The loop index i is used as the key into myViews, qualityViews and
							// imageDatas. This holds because each page's maps are keyed 0..n-1 by
							// imagePosition.
							for (int i = 0; i < myViews.get(parentPosition).size(); i++) {
								if (thisPosition != myViews.get(parentPosition).get(i).getPosition()) {
									myViews.get(parentPosition).get(i).getLocationInWindow(location);
									int viewX = location[0];
									int viewY = location[1];
									List<Point> points = myViews.get(parentPosition).get(i).getPoints();
									List<Point> newPoints = new ArrayList<Point>();
									if (points != null && points.size() > 0) {
										for (int j = 0; j < points.size(); j++) {
											newPoints.add(getNewLocation(viewX, viewY, points.get(j).x, points.get(j).y));
										}

										if (PtInPolygon(dropPoint, newPoints)) {
											// 获取图片信息
											String otherPath = myViews.get(parentPosition).get(i).getImagePath();
											int otherQualified = myViews.get(parentPosition).get(i).getQualified();

											// The target slot i takes the dragged photo. Example:
											// dragging slot 0 of page 4 onto slot 2 sets
											// imageDatas[4][2] to slot 0's path and quality, and
											// the lines below give slot 0 the old path and quality
											// of slot 2.
											MyApplication.getImageLoder().loadImage(path, myViews.get(parentPosition).get(i), false);
											if (qualified == 2) {
												qualityViews.get(parentPosition).get(i).setImageBitmap(MyApplication.getWarnBitmap(TemplateEditActivity.this));
											} else {
												qualityViews.get(parentPosition).get(i).setImageBitmap(null);
											}
											qualityViews.get(parentPosition).get(i).setTag(qualified);
											imageDatas.get(parentPosition).get(i).imagePath = path;
											imageDatas.get(parentPosition).get(i).isQualified = qualified;

											

											MyApplication.getImageLoder().loadImage(otherPath, view, false);
											if (otherQualified == 2) {
												qualityViews.get(parentPosition).get(view.getPosition()).setImageBitmap(MyApplication.getWarnBitmap(TemplateEditActivity.this));
											} else {
												qualityViews.get(parentPosition).get(view.getPosition()).setImageBitmap(null);
											}
											qualityViews.get(parentPosition).get(view.getPosition()).setTag(otherQualified);
											imageDatas.get(parentPosition).get(view.getPosition()).imagePath = otherPath;
											imageDatas.get(parentPosition).get(view.getPosition()).isQualified = otherQualified;
											
											// path and qualified were read before the swap began,
											// so each view ends up with the other's old values.
											view.setImagePath(otherPath);
											view.setQualified(otherQualified);

											myViews.get(parentPosition).get(i).setImagePath(path);
											myViews.get(parentPosition).get(i).setQualified(qualified);
										}
									}
								}
							}
						}
					});
					// An empty slot opens PhotoAlbumActivity, whose choice returns through
					// onNewIntent. A filled slot opens EditPhotoActivity with request code 2, and
					// onActivityResult applies results whose result code is 2.
					view.setOnMyClickListener(new OnMyClickListener() {
						@Override
						public void onClick(MyView view) {
							// 跳转到相册
							if (view.getImagePath().equals(Constants.templateDir + "pictures_no.png")) {
								// The number of empty slots across the whole album is passed to
								// the picker as count.
								int imageCount = 0;
								int imageNoEditCount = 0;
								Set<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySet = imageDatas.entrySet();
								Iterator<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySetit = entrySet.iterator();
								while (entrySetit.hasNext()) {
									Entry<Integer, TreeMap<Integer, ImageItem>> entry = entrySetit.next();
									TreeMap<Integer, ImageItem> value = entry.getValue();
									Set<Entry<Integer, ImageItem>> set = value.entrySet();
									Iterator<Entry<Integer, ImageItem>> setit = set.iterator();
									while (setit.hasNext()) {
										imageCount++;
										Entry<Integer, ImageItem> next = setit.next();
										String path = next.getValue().imagePath;
										if (path.equals(Constants.templateDir + "pictures_no.png")) {
											imageNoEditCount++;
										}
									}
								}
								// The slot's template size, its page and slot keys, and the
								// orientation go along, so the result can be placed back into the
								// same slot.
								Intent intent = new Intent(TemplateEditActivity.this, PhotoAlbumActivity.class);
								intent.putExtra("width", view.getRealWidth());
								intent.putExtra("height", view.getRealHeight());
								intent.putExtra("pagePosition", view.getParentPosition());
								intent.putExtra("position", view.getPosition());
								intent.putExtra("isFromTemplate", true);
								intent.putExtra("count", imageNoEditCount);
								intent.putExtra("isVertical", isVertical);
								startActivity(intent);
							} else {
								Intent intent = new Intent(TemplateEditActivity.this, EditPhotoActivity.class);
								intent.putExtra("tag", imageDatas.get(view.getParentPosition()).get(view.getPosition()));
								intent.putExtra("position", view.getPosition());
								intent.putExtra("pagePosition", view.getParentPosition());
								intent.putExtra("width", view.getRealWidth());
								intent.putExtra("height", view.getRealHeight());
								intent.putExtra("childPath", childPath);
								intent.putExtra("isVertical", isVertical);
								startActivityForResult(intent, 2);
							}
						}
					});
					// Scroll type 1 from the frame pages forward; any other value pages back.
					view.setOnScrollListener(new OnScrollListener() {
						@Override
						public void onScroll(MyView view, int scrollType) {
							if (scrollType == 1) {
								toUpScroll(1);
							} else {
								toDownScroll(2);
							}
						}
					});
					// The frame's quality mark follows the model: isQualified 2 stays 2, and any
					// other value or a missing entry becomes 1.
					if (!(imageDatas.get(pagePosition) == null)) {
						if (!(imageDatas.get(pagePosition).get(imagePosition) == null)) {
							if (imageDatas.get(pagePosition).get(imagePosition).isQualified == 2) {
								view.setQualified(2);
							} else {
								view.setQualified(1);
							}
						} else {
							view.setQualified(1);
						}
					} else {
						view.setQualified(1);
					}
					layout.addView(view);
					imagePosition++;
					// 文字添加
				} else if (objects.get(i).getType().equals("textcontainer")) {
					// Text boxes are edit fields with no background or padding, placed by absolute
					// position, so the text sits in the template's box.
					MyEditText et = new MyEditText(this);
					et.setX(objects.get(i).getX());
					et.setY(objects.get(i).getY());
					FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(objects.get(i).getWidth(), objects.get(i).getHeight());
					et.setLayoutParams(param);
					et.setPadding(0, 0, 0, 0);
					et.setBackground(null);
					et.setPosition(textPosition);
					if (objects.get(i).getColor() != null) {
						String color = objects.get(i).getColor();
						// Colors written as "0x" plus hex digits are rewritten to the "#" form for
						// Color.parseColor. A color without "0x" keeps the default text color.
						if (color.contains("0x")) {
							et.setTextColor(Color.parseColor(color.replace("0x", "#")));
						}
					}
					if (objects.get(i).getAlign() != null) {
						// Unknown align values keep the default gravity.
						if (objects.get(i).getAlign().equals("left")) {
							et.setGravity(Gravity.LEFT);
						} else if (objects.get(i).getAlign().equals("center")) {
							et.setGravity(Gravity.CENTER);
						} else if (objects.get(i).getAlign().equals("right")) {
							et.setGravity(Gravity.RIGHT);
						}
					}
					if (objects.get(i).getBold() == 1) {
						/** 设置为粗体 */
						et.getPaint().setFakeBoldText(true);
					} else {
						et.getPaint().setFakeBoldText(false);
					}
					// The font size is applied in raw pixels.
					et.setTextSize(TypedValue.COMPLEX_UNIT_PX, objects.get(i).getFontsize());
					String font = objects.get(i).getFont();
					// Spaces are removed from the font name to find its file; for example, "Times
					// New Roman" becomes templateDir + childPath + "/TimesNewRoman.ttf". The
					// typeface is set only when that file exists.
					font = font.replace(" ", "");
					String path = Constants.templateDir + childPath + "/" + font + ".ttf";
					if (new File(path).exists()) {
						try {
							Typeface typeFace = Typeface.createFromFile(path);
							et.setTypeface(typeFace);
						} catch (Exception e) {
						}
					}
					// A page with an entry in texts uses it, and a box with no entry there stays
					// empty. The config text is used only when the page has no entry at all.
					if (texts.get(pagePosition) != null) {
						if (texts.get(pagePosition).get(textPosition) != null) {
							et.setText(texts.get(pagePosition).get(textPosition).text);
						}
					} else {
						et.setText(objects.get(i).getText());
					}
					// The page index is kept in a final copy because pagePosition changes as the
					// user pages on. The listener must keep writing to the page this box belongs
					// to.
					final int textPage = pagePosition;
					et.onTextChange(new TextChange() {
						@Override
						public void onChange(MyEditText ett) {
							// An edit marks its text with state 1, on the page the view was built for.
							texts.get(textPage).get(ett.getPosition()).text = ett.text;
							texts.get(textPage).get(ett.getPosition()).state = 1;
						}
					});
					textPosition++;
					layout.addView(et);
				}
			}
			// Each bringChildToFront moves a child to the end of the drawing order, and walking
			// from the last index down reverses the order, so the first object in the config is
			// drawn on top. Example: children a, b, c become c, b, a.
			for (int i = layout.getChildCount() - 1; i >= 0; i--) {
				layout.bringChildToFront(layout.getChildAt(i));
			}

			// The overlays are added after the reordering, so they are drawn above every photo,
			// decoration and text.
			TreeMap<Integer, ImageView> qvs = new TreeMap<Integer, ImageView>();
			// 添加合格状态布局
			int defaultPosition = 0;
			// defaultPosition counts photocontainers in the same order as imagePosition above. The
			// overlay and the photo frame for slot n therefore share key n in qualityViews and myViews.
			for (int i = 0; i < objects.size(); i++) {
				if (objects.get(i).getType().equals("photocontainer")) {
					FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(objects.get(i).getWidth(), objects.get(i).getHeight());
					ImageView iv = new ImageView(this);
					iv.setLayoutParams((param));
					iv.setX(objects.get(i).getX());
					iv.setY(objects.get(i).getY());
					iv.setScaleType(ScaleType.CENTER_INSIDE);
					// The overlay's tag copies the slot's mark: 2 together with the warning
					// bitmap, or 1 without it. initTemplateView reads the tag back.
					if (!(imageDatas.get(pagePosition) == null)) {
						if (!(imageDatas.get(pagePosition).get(defaultPosition) == null)) {
							if (imageDatas.get(pagePosition).get(defaultPosition).isQualified == 2) {
								iv.setImageBitmap(MyApplication.getWarnBitmap(this));
								iv.setTag(2);
							} else {
								iv.setTag(1);
							}
						} else {
							iv.setTag(1);
						}
					} else {
						iv.setTag(1);
					}
					layout.addView(iv);
					qvs.put(defaultPosition, iv);
					defaultPosition++;
				}
			}
			// The page's maps and frame are registered only when the page has objects. An empty
			// page returns a blank frame that is not stored, so it is built again each time it is
			// shown.
			myViews.put(pagePosition, mvs);
			qualityViews.put(pagePosition, qvs);
			// The frame forwards touches to onTouch, so swipes on the page itself also change
			// pages.
			layout.setOnTouchListener(this);
			frames.put(pagePosition, layout);
			return layout;
		} else {
			return layout;
		}

	}

	/**
	 * Set by onConfigurationChanged. It chooses between initTemplateView and initTemplateH and
	 * decides which page size goes to XmlHandler.
	 */
	private boolean isVertical = true;// 是否是竖屏

	/**
	 * 此方法是竖屏状态初始化模板
	 */
	private void initTemplateView() {
		// With covers, cover pages hide the label and numbered pages show "type/(pages - 2)"; for
		// example, 22 pages with a cover and a back cover and type "5" give 5/20. Without covers
		// the total is the full page count.
		if (isHaveCover) {
			if (template.getPages().get(pagePosition).getPageType().equals("cover") || template.getPages().get(pagePosition).getPageType().equals("backcover")) {
				tv_image_position.setVisibility(View.GONE);
			} else {
				tv_image_position.setVisibility(View.VISIBLE);
				tv_image_position.setText(template.getPages().get(pagePosition).getPageType() + "/" + (template.getPages().size() - 2));
			}
		} else {
			tv_image_position.setVisibility(View.VISIBLE);
			tv_image_position.setText(template.getPages().get(pagePosition).getPageType() + "/" + (template.getPages().size()));
		}
		// Bitmaps of all built views are released first. The current page's images are requested
		// again below, and other pages reload when they are shown.
		for (int i = 0; i < myImageviews.size(); i++) {
			Bitmap bitmap = myImageviews.get(i).getDrawingCache();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			myImageviews.get(i).setBackgroundResource(0);
			myImageviews.get(i).setImageBitmap(null);
			myImageviews.get(i).setImageDrawable(null);
		}
		for (TreeMap<Integer, MyView> list : myViews.values()) {
			for (MyView view : list.values()) {
				Bitmap bitmap = view.getDrawingCache();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				view.setBackgroundResource(0);
				view.setImageBitmap(null);
				view.setImageDrawable(null);
				if (view.bitmap != null && !view.bitmap.isRecycled()) {
					view.bitmap.recycle();
					view.bitmap = null;
				}
			}
		}

		System.gc();
		// A page built before is shown again, and its decorations, photo frames and warning
		// overlays are reloaded from the stored paths and tags.
		if (frames.get(pagePosition) != null) {
			frames.get(pagePosition).setVisibility(View.VISIBLE);

			for (int i = 0; i < myImageviews.size(); i++) {
				if (myImageviews.get(i).getParentPosition() == pagePosition) {
					MyApplication.getImageLoder().loadImage(myImageviews.get(i).getImagePath(), myImageviews.get(i), false);
				}
			}

			for (int i = 0; i < myViews.get(pagePosition).size(); i++) {
				myViews.get(pagePosition).get(i).setImageBitmap(MyApplication.getDefaultBitmap(this));
				MyApplication.getImageLoder().loadImage(myViews.get(pagePosition).get(i).getImagePath(), myViews.get(pagePosition).get(i), false);
			}

			for (int i = 0; i < qualityViews.get(pagePosition).size(); i++) {
				// Tags are the Integer 1 or 2 set when the overlay was made or last swapped; 2
				// shows the warning bitmap.
				int tag = Integer.parseInt(qualityViews.get(pagePosition).get(i).getTag().toString());
				if (tag == 2) {
					qualityViews.get(pagePosition).get(i).setImageBitmap(MyApplication.getWarnBitmap(TemplateEditActivity.this));
				} else {
					qualityViews.get(pagePosition).get(i).setImageBitmap(null);
				}
			}
		} else {
			// 获取编辑框中页面
			objects = template.getPages().get(pagePosition).getObjects();
			// Builds a new portrait frame the way createView does, but with no margins and no
			// double-width case, and adds it to rl_main directly. The frame is kept in the layout
			// field.
			layout = new FrameLayout(this);
			LinearLayout.LayoutParams paramFrame = new LinearLayout.LayoutParams(template.getConfig().getPagewidth(), template.getConfig().getPageheight());
			layout.setLayoutParams(paramFrame);
			layout.setBackgroundColor(getResources().getColor(R.color.white));
			// 遍历数据
			if (objects != null && objects.size() > 0) {
				TreeMap<Integer, MyView> mvs = new TreeMap<Integer, MyView>();
				int imagePosition = 0;
				int textPosition = 0;
				// 设置操作对象
				for (int i = 0; i < objects.size(); i++) {
					// 创建装饰品
					if (objects.get(i).getType().equals("decoration")) {
						MyImageView iv = new MyImageView(this);
						iv.setScaleType(ScaleType.FIT_XY);
						iv.setX(objects.get(i).getX());
						iv.setY(objects.get(i).getY());
						FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(objects.get(i).getWidth(), objects.get(i).getHeight());
						iv.setLayoutParams(param);
						if (objects.get(i).getSrc() != null) {
							try {
								String path = Constants.templateDir + childPath + "/" + objects.get(i).getSrc();
								MyApplication.getImageLoder().loadImage(path, iv, false);
								iv.setImagePath(path);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						iv.setPosition(positionMyImageView);
						iv.setParentPosition(pagePosition);
						positionMyImageView++;
						myImageviews.add(iv);
						layout.addView(iv);
						// 绘制相册图片框
					} else if (objects.get(i).getType().equals("photocontainer")) {
						MyView view = new MyView(this);
						view.setScaleType(ScaleType.CENTER_CROP);
						FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(objects.get(i).getWidth(), objects.get(i).getHeight());
						view.setLayoutParams(param);
						view.setX(objects.get(i).getX());
						view.setY(objects.get(i).getY());
						view.setRealHeight(objects.get(i).getHeight());
						view.setRealWidth(objects.get(i).getWidth());
						if (objects.get(i).getPoints() != null) {
							view.setFrame(objects.get(i).getPoints(), objects.get(i).getArc());
						}
						view.setIsCross(objects.get(i).getIsCross());
						// 设置默认图
						view.setImageBitmap(MyApplication.getDefaultBitmap(TemplateEditActivity.this));
						try {
							String path = imageDatas.get(pagePosition).get(imagePosition).imagePath;
							if (!new File(path).exists()) {
								path = Constants.templateDir + "pictures_no.png";
								imageDatas.get(pagePosition).get(imagePosition).imagePath = path;
							}
							MyApplication.getImageLoder().loadImage(path, view, false);
							view.setImagePath(path);
						} catch (Exception e) {
						}
						view.setParentPosition(pagePosition);
						view.setPosition(imagePosition);
						mvs.put(imagePosition, view);
						// Same drop-to-swap handling as the listener in createView: polygons are
						// shifted to window coordinates, and the photo, quality, overlay and model
						// entries are exchanged.
						view.setOnMoveListener(new OnMoveListener() {
							@Override
							public void onMove(MyView view, int x, int y) {
								int parentPosition = view.getParentPosition();
								int thisPosition = view.getPosition();
								int[] location = new int[2];
								String path = view.getImagePath();
								int qualified = view.getQualified();
								Point dropPoint = new Point(x, y);
								for (int i = 0; i < myViews.get(parentPosition).size(); i++) {
									if (thisPosition != myViews.get(parentPosition).get(i).getPosition()) {
										myViews.get(parentPosition).get(i).getLocationInWindow(location);
										int viewX = location[0];
										int viewY = location[1];
										List<Point> points = myViews.get(parentPosition).get(i).getPoints();
										List<Point> newPoints = new ArrayList<Point>();
										if (points != null && points.size() > 0) {
											for (int j = 0; j < points.size(); j++) {
												newPoints.add(getNewLocation(viewX, viewY, points.get(j).x, points.get(j).y));
											}

											if (PtInPolygon(dropPoint, newPoints)) {
												// 获取图片信息
												String otherPath = myViews.get(parentPosition).get(i).getImagePath();
												int otherQualified = myViews.get(parentPosition).get(i).getQualified();

												MyApplication.getImageLoder().loadImage(path, myViews.get(parentPosition).get(i), false);
												if (qualified == 2) {
													qualityViews.get(parentPosition).get(i).setImageBitmap(MyApplication.getWarnBitmap(TemplateEditActivity.this));
												} else {
													qualityViews.get(parentPosition).get(i).setImageBitmap(null);
												}
												qualityViews.get(parentPosition).get(i).setTag(qualified);
												imageDatas.get(parentPosition).get(i).imagePath = path;
												imageDatas.get(parentPosition).get(i).isQualified = qualified;

												MyApplication.getImageLoder().loadImage(otherPath, view, false);
												if (otherQualified == 2) {
													qualityViews.get(parentPosition).get(view.getPosition()).setImageBitmap(MyApplication.getWarnBitmap(TemplateEditActivity.this));
												} else {
													qualityViews.get(parentPosition).get(view.getPosition()).setImageBitmap(null);
												}
												qualityViews.get(parentPosition).get(view.getPosition()).setTag(otherQualified);
												imageDatas.get(parentPosition).get(view.getPosition()).imagePath = otherPath;
												imageDatas.get(parentPosition).get(view.getPosition()).isQualified = otherQualified;

												view.setImagePath(otherPath);
												view.setQualified(otherQualified);

												myViews.get(parentPosition).get(i).setImagePath(path);
												myViews.get(parentPosition).get(i).setQualified(qualified);
											}
										}
									}
								}
							}
						});
						view.setOnMyClickListener(new OnMyClickListener() {
							@Override
							public void onClick(MyView view) {
								// 跳转到相册
								if (view.getImagePath() != null && view.getImagePath().equals(Constants.templateDir + "pictures_no.png")) {
									int imageCount = 0;
									int imageNoEditCount = 0;
									Set<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySet = imageDatas.entrySet();
									Iterator<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySetit = entrySet.iterator();
									while (entrySetit.hasNext()) {
										Entry<Integer, TreeMap<Integer, ImageItem>> entry = entrySetit.next();
										TreeMap<Integer, ImageItem> value = entry.getValue();
										Set<Entry<Integer, ImageItem>> set = value.entrySet();
										Iterator<Entry<Integer, ImageItem>> setit = set.iterator();
										while (setit.hasNext()) {
											imageCount++;
											Entry<Integer, ImageItem> next = setit.next();
											String path = next.getValue().imagePath;
											if (path.equals(Constants.templateDir + "pictures_no.png")) {
												imageNoEditCount++;
											}
										}
									}
									Intent intent = new Intent(TemplateEditActivity.this, PhotoAlbumActivity.class);
									intent.putExtra("width", view.getRealWidth());
									intent.putExtra("height", view.getRealHeight());
									intent.putExtra("pagePosition", view.getParentPosition());
									intent.putExtra("position", view.getPosition());
									intent.putExtra("isFromTemplate", true);
									intent.putExtra("count", imageNoEditCount);
									intent.putExtra("isVertical", isVertical);
									startActivity(intent);
								} else {
									Intent intent = new Intent(TemplateEditActivity.this, EditPhotoActivity.class);
									intent.putExtra("tag", imageDatas.get(view.getParentPosition()).get(view.getPosition()));
									intent.putExtra("position", view.getPosition());
									intent.putExtra("pagePosition", view.getParentPosition());
									intent.putExtra("width", view.getRealWidth());
									intent.putExtra("height", view.getRealHeight());
									intent.putExtra("childPath", childPath);
									intent.putExtra("isVertical", isVertical);
									startActivityForResult(intent, 2);
								}
							}
						});
						view.setOnScrollListener(new OnScrollListener() {
							@Override
							public void onScroll(MyView view, int scrollType) {
								if (scrollType == 1) {
									toUpScroll(1);
								} else {
									toDownScroll(2);
								}
							}
						});
						if (!(imageDatas.get(pagePosition) == null)) {
							if (!(imageDatas.get(pagePosition).get(imagePosition) == null)) {
								if (imageDatas.get(pagePosition).get(imagePosition).isQualified == 2) {
									view.setQualified(2);
								} else {
									view.setQualified(1);
								}
							} else {
								view.setQualified(1);
							}
						} else {
							view.setQualified(1);
						}
						layout.addView(view);
						imagePosition++;
						// 文字添加
					} else if (objects.get(i).getType().equals("textcontainer")) {
						MyEditText et = new MyEditText(this);
						et.setX(objects.get(i).getX());
						et.setY(objects.get(i).getY());
						FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(objects.get(i).getWidth(), objects.get(i).getHeight());
						et.setLayoutParams(param);
						et.setBackground(null);
						et.setPadding(0, 0, 0, 0);
						et.setPosition(textPosition);
						if (objects.get(i).getColor() != null) {
							String color = objects.get(i).getColor();
							if (color.contains("0x")) {
								et.setTextColor(Color.parseColor(color.replace("0x", "#")));
							}
						}
						if (objects.get(i).getAlign() != null) {
							if (objects.get(i).getAlign().equals("left")) {
								et.setGravity(Gravity.LEFT);
							} else if (objects.get(i).getAlign().equals("center")) {
								et.setGravity(Gravity.CENTER);
							} else if (objects.get(i).getAlign().equals("right")) {
								et.setGravity(Gravity.RIGHT);
							}
						}
						if (objects.get(i).getBold() == 1) {
							/** 设置为粗体 */
							et.getPaint().setFakeBoldText(true);
						} else {
							et.getPaint().setFakeBoldText(false);
						}
						et.setTextSize(TypedValue.COMPLEX_UNIT_PX, objects.get(i).getFontsize());
						String font = objects.get(i).getFont();
						font = font.replace(" ", "");
						String path = Constants.templateDir + childPath + "/" + font + ".ttf";
						if (new File(path).exists()) {
							try {
								Typeface typeFace = Typeface.createFromFile(path);
								et.setTypeface(typeFace);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Same text rule as in createView: the page's entry comes first, and the
						// config text is used only when the page has no entry.
						if (texts.get(pagePosition) != null) {
							if (texts.get(pagePosition).get(textPosition) != null) {
								et.setText(texts.get(pagePosition).get(textPosition).text);
							}
						} else {
							et.setText(objects.get(i).getText());
						}
						final int textPage = pagePosition;
						et.onTextChange(new TextChange() {
							@Override
							public void onChange(MyEditText ett) {
								texts.get(textPage).get(ett.getPosition()).text = ett.text;
								texts.get(textPage).get(ett.getPosition()).state = 1;
							}
						});
						textPosition++;
						layout.addView(et);
					}
				}
				// Same reordering as in createView, so the first config object is drawn on top.
				for (int i = layout.getChildCount() - 1; i >= 0; i--) {
					layout.bringChildToFront(layout.getChildAt(i));
				}

				TreeMap<Integer, ImageView> qvs = new TreeMap<Integer, ImageView>();
				// 添加合格状态布局
				int defaultPosition = 0;
				for (int i = 0; i < objects.size(); i++) {
					if (objects.get(i).getType().equals("photocontainer")) {
						FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(objects.get(i).getWidth(), objects.get(i).getHeight());
						ImageView iv = new ImageView(this);
						iv.setLayoutParams((param));
						iv.setX(objects.get(i).getX());
						iv.setY(objects.get(i).getY());
						iv.setScaleType(ScaleType.CENTER_INSIDE);
						if (!(imageDatas.get(pagePosition) == null)) {
							if (!(imageDatas.get(pagePosition).get(defaultPosition) == null)) {
								if (imageDatas.get(pagePosition).get(defaultPosition).isQualified == 2) {
									iv.setImageBitmap(MyApplication.getWarnBitmap(this));
									iv.setTag(2);
								} else {
									iv.setTag(1);
								}
							} else {
								iv.setTag(1);
							}
						} else {
							iv.setTag(1);
						}
						layout.addView(iv);
						qvs.put(defaultPosition, iv);
						defaultPosition++;
					}
				}
				myViews.put(pagePosition, mvs);
				qualityViews.put(pagePosition, qvs);
				layout.setOnTouchListener(this);
				frames.put(pagePosition, layout);
				// The frame is added to rl_main only when the page had objects. An empty page
				// shows nothing and is built again next time.
				rl_main.addView(layout);
			}
		}
	}

	/**
	 * Touch positions from ACTION_DOWN and ACTION_UP, compared in onTouch. y1 and y2 are recorded,
	 * but only the x values decide.
	 */
	float y1 = 0;
	float y2 = 0;
	float x1 = 0;
	float x2 = 0;
	@SuppressLint("NewApi")
	FrameLayout layout = null;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Coordinates are relative to the touched view, which is rl_main or a page frame.
		// Returning true keeps the gesture, so ACTION_UP arrives after ACTION_DOWN.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			y1 = event.getY();
			x1 = event.getX();
			break;

		case MotionEvent.ACTION_UP:
			y2 = event.getY();
			x2 = event.getX();
			// A horizontal move of more than 50 px pages forward when the finger moves left and
			// back when it moves right. Example: down at x 300 and up at x 220 is 80 px to the
			// left, so toUpScroll runs.
			if ((x1 - x2) > 50) {
				toUpScroll(1);
			} else if ((x2 - x1) > 50) {
				toDownScroll(2);
			}
			break;
		}
		return true;
	}

	/**
	 * 更新编辑页面
	 */
	private void toUpScroll(int scrollType) {
		// Moving forward always re-enables the previous button.
		tv_last_step.setEnabled(true);
		if (template != null) {
			int newPosition = pagePosition + 1;
			// Example: with 6 pages, going forward from index 4 targets 5, which is past size - 2
			// = 4, so next becomes save.
			if (newPosition > template.getPages().size() - 2) {
				tv_next.setText(getResources().getString(R.string.save_template));
				istoalbumname = true;
			}
			// On the last page, pagePosition stays clamped and nothing animates.
			if (newPosition > template.getPages().size() - 1) {
				pagePosition = template.getPages().size() - 1;
			} else {
				// Portrait hides the current frame with a slide-out, and only when the animation
				// ends does it set the new index and build or show that page. If the current frame
				// is missing, no move happens.
				if (isVertical) {
					if (frames.get(pagePosition) != null) {
						Animation leftOut = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
						frames.get(pagePosition).setVisibility(View.GONE);
						frames.get(pagePosition).setAnimation(leftOut);
						leftOut.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								pagePosition = newPosition;
								initTemplateView();
							}
						});
					}
				} else {
					// Landscape slides the whole rl_main out and picks the next spread's index
					// only after the animation ends.
					Animation leftOut = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
					rl_main.setVisibility(View.INVISIBLE);
					rl_main.setAnimation(leftOut);
					leftOut.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Covers step one page. An even page steps one from index 0 or near
							// the end, and two otherwise; an odd page, usually the second page of
							// a spread, steps one. Example: for pages cover, "1", "2", backcover
							// at index 2, 2 + 2 = 4 is past the end, so it drops back to 3 and the
							// back cover is shown.
							if (template.getPages().get(pagePosition).getPageType().equals("cover") || template.getPages().get(pagePosition).getPageType().equals("backcover")) {

								pagePosition++;
							} else {

								int count = Integer.parseInt(template.getPages().get(pagePosition).getPageType());
								if (count % 2 == 0) {
									if (pagePosition == 0) {
										pagePosition++;
									} else {
										if (pagePosition > template.getPages().size() - 2) {
											pagePosition++;
										} else {
											pagePosition += 2;
										}
									}
									if (pagePosition > template.getPages().size() - 1) {
										pagePosition--;
										if (pagePosition > template.getPages().size() - 1) {
											return;
										}
									}
								} else {
									pagePosition++;
									if (pagePosition > template.getPages().size() - 1) {
										return;
									}
								}
							}
							initTemplateH();
						}
					});

				}
			}
		}
	}

	/**
	 * 更新编辑页面
	 */
	private void toDownScroll(int scrollType) {
		// Going back always restores the plain next button and clears istoalbumname.
		tv_next.setText(getResources().getString(R.string.next));
		istoalbumname = false;
		if (template != null) {
			int newPosition = pagePosition - 1;
			// A target of index 0 or 1 disables the previous button, and a negative target clamps
			// to 0.
			if (newPosition < 1) {
				tv_last_step.setEnabled(false);
			}
			if (newPosition < 0) {
				pagePosition = 0;
			} else {
				if (isVertical) {
					if (frames.get(pagePosition) != null) {
						// Portrait mirrors toUpScroll, using a slide to the right.
						Animation rightOut = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
						frames.get(pagePosition).setVisibility(View.GONE);
						frames.get(pagePosition).setAnimation(rightOut);
						rightOut.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								pagePosition = newPosition;
								initTemplateView();
							}
						});
					}
				} else {
					Animation rightOut = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
					rl_main.setVisibility(View.INVISIBLE);
					rl_main.setAnimation(rightOut);
					rightOut.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Covers step back one, and an even page steps back one. An odd page
							// steps back two, except on the last page, where an even index steps
							// two and an odd index one. A negative result is raised by one, and
							// one that is still negative stops without rebuilding. Example: at
							// index 3 with type "3", not last, the target is 1, and initTemplateH
							// shows page "1" alone.
							if (template.getPages().get(pagePosition).getPageType().equals("cover") || template.getPages().get(pagePosition).getPageType().equals("backcover")) {
								pagePosition--;
							} else {

								int count = Integer.parseInt(template.getPages().get(pagePosition).getPageType());
								if (count % 2 == 0) {
									pagePosition--;
									if (pagePosition < 0) {
										return;
									}
								} else {
									if (pagePosition == template.getPages().size() - 1) {
										if (pagePosition % 2 == 0) {
											pagePosition -= 2;
										} else {
											pagePosition--;
										}
									} else {
										pagePosition -= 2;
									}
									if (pagePosition < 0) {
										pagePosition++;
										if (pagePosition < 0) {
											return;
										}
									}
								}
							}
							initTemplateH();
						}
					});
				}
			}
		}
	}

	/**
	 * 相册界面点击确认按钮的时候接受指
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Result code 2 carries the edited ImageItem and the slot's page and position. The
			// slot's image is reloaded, and its view, model entry and overlay are updated.
			if (resultCode == 2) {
				if (data != null) {
					ImageItem it = (ImageItem) data.getSerializableExtra("image");
					int position = data.getIntExtra("position", 0);
					int pagePosition = data.getIntExtra("pagePosition", 0);
					// This local pagePosition is the edited slot's page from the extras. It
					// shadows the field, which in landscape may point at the other page of the
					// spread.
					MyApplication.getImageLoder().loadImageRefresh(it.imagePath, myViews.get(pagePosition).get(position),false);
					myViews.get(pagePosition).get(position).setImagePath(it.imagePath);
					myViews.get(pagePosition).get(position).setQualified(it.isQualified);
					imageDatas.get(pagePosition).get(position).imagePath = it.imagePath;
					imageDatas.get(pagePosition).get(position).isQualified = it.isQualified;
					if (it.isQualified == 2) {
						qualityViews.get(pagePosition).get(position).setImageBitmap(MyApplication.getWarnBitmap(this));
					} else {
						qualityViews.get(pagePosition).get(position).setImageBitmap(null);
					}
					qualityViews.get(pagePosition).get(position).setTag(it.isQualified);
					if (pagePosition >= 0) {
						// Only pages before the last one mirror the change to cross partners: the
						// previous page's same slot when this slot is cross, and the next page's
						// same slot when that one is cross. Partners get only the path and
						// quality; their images load when their page is shown.
						if (pagePosition < template.getPages().size() - 1) {
							if (myViews.get(pagePosition).get(position).getIsCross() == 1) {
								// 前一页也修改
								myViews.get(pagePosition - 1).get(position).setImagePath(it.imagePath);
								myViews.get(pagePosition - 1).get(position).setQualified(it.isQualified);
								imageDatas.get(pagePosition - 1).get(position).imagePath = it.imagePath;
								imageDatas.get(pagePosition - 1).get(position).isQualified = it.isQualified;
							}
							if (myViews.get(pagePosition + 1) != null) {
								if (myViews.get(pagePosition + 1).get(position) != null) {
									if (myViews.get(pagePosition + 1).get(position).getIsCross() == 1) {
										// 后一页也修改
										myViews.get(pagePosition + 1).get(position).setImagePath(it.imagePath);
										myViews.get(pagePosition + 1).get(position).setQualified(it.isQualified);
										imageDatas.get(pagePosition + 1).get(position).imagePath = it.imagePath;
										imageDatas.get(pagePosition + 1).get(position).isQualified = it.isQualified;
									}
								}
							}
						}
					}

				}
			}
		} catch (Error e) {
		}
	}

	/**
	 * 从相册界面进行填充数据时
	 */
	@Override
	protected void onNewIntent(Intent data) {
		super.onNewIntent(data);
		if (data != null) {
			// PhotoAlbumActivity's choice comes back as a new intent holding the picked images and
			// the page that started the pick. This local pagePosition shadows the field.
			int pagePosition = data.getIntExtra("pagePosition", 0);
			ArrayList<ImageItem> imDatas = (ArrayList<ImageItem>) data.getSerializableExtra("images");
			if (imDatas != null) {

				int datasPosition = 0;
				Set<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySet = imageDatas.entrySet();
				Iterator<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySetit = entrySet.iterator();
				while (entrySetit.hasNext()) {
					Entry<Integer, TreeMap<Integer, ImageItem>> entry = entrySetit.next();
					TreeMap<Integer, ImageItem> value = entry.getValue();
					Set<Entry<Integer, ImageItem>> set = value.entrySet();
					Iterator<Entry<Integer, ImageItem>> setit = set.iterator();
					while (setit.hasNext()) {
						Entry<Integer, ImageItem> next = setit.next();
						String path = next.getValue().imagePath;
						// 对用户未编辑的图片进行处理，如果有未编辑就进行处理，修改数据库中的图片位置
						if (path.equals(Constants.templateDir + "pictures_no.png")) {
							// The picked photos fill empty slots across the whole album in page
							// and slot order, one per slot, while they last. The break leaves only
							// the current page's loop.
							if (datasPosition <= imDatas.size() - 1) {
								// 判断如果为跨页面，则为当前position-1
								if (imageDatas.get(entry.getKey()).get(next.getKey()).isCross == 1) {
									// A cross slot and the same slot on the previous page both
									// receive the same ImageItem object and path, so one photo
									// covers both.
									imageDatas.get(entry.getKey()).put(next.getKey(), imDatas.get(datasPosition));
									if (myViews.get(entry.getKey()) != null) {
										if (myViews.get(entry.getKey()).get(next.getKey()) != null) {
											myViews.get(entry.getKey()).get(next.getKey()).setImagePath(imDatas.get(datasPosition).imagePath);
										}
									}

									imageDatas.get(entry.getKey() - 1).put(next.getKey(), imDatas.get(datasPosition));

									if (myViews.get(entry.getKey() - 1) != null) {
										if (myViews.get(entry.getKey() - 1).get(next.getKey()) != null) {
											myViews.get(entry.getKey() - 1).get(next.getKey()).setImagePath(imDatas.get(datasPosition).imagePath);
										}
									}
									datasPosition++;
								} else { // 判断后一页是否为跨页
									// A normal slot whose same slot on the next page is cross
									// fills both with one photo. Example: with photos [A, B], page
									// 2 slot 1 is empty and page 3 slot 1 is cross, so both get A.
									// When the loop reaches page 3 slot 1, its path is no longer
									// the empty one, so B goes to the next empty slot.
									if (!(imageDatas.get(entry.getKey() + 1) == null)) {
										if (!(imageDatas.get(entry.getKey() + 1).get(next.getKey()) == null)) {
											if (imageDatas.get(entry.getKey() + 1).get(next.getKey()).isCross == 1) {
												imageDatas.get(entry.getKey()).put(next.getKey(), imDatas.get(datasPosition));

												if (myViews.get(entry.getKey()) != null) {
													if (myViews.get(entry.getKey()).get(next.getKey()) != null) {
														myViews.get(entry.getKey()).get(next.getKey()).setImagePath(imDatas.get(datasPosition).imagePath);
													}
												}

												imageDatas.get(entry.getKey() + 1).put(next.getKey(), imDatas.get(datasPosition));

												if (myViews.get(entry.getKey() + 1) != null) {
													if (myViews.get(entry.getKey() + 1).get(next.getKey()) != null) {
														myViews.get(entry.getKey() + 1).get(next.getKey()).setImagePath(imDatas.get(datasPosition).imagePath);
													}
												}
												datasPosition++;
											} else {
												imageDatas.get(entry.getKey()).put(next.getKey(), imDatas.get(datasPosition));

												if (myViews.get(entry.getKey()) != null) {
													if (myViews.get(entry.getKey()).get(next.getKey()) != null) {
														myViews.get(entry.getKey()).get(next.getKey()).setImagePath(imDatas.get(datasPosition).imagePath);
													}
												}

												datasPosition++;
											}
										} else {
											imageDatas.get(entry.getKey()).put(next.getKey(), imDatas.get(datasPosition));

											if (myViews.get(entry.getKey()) != null) {
												if (myViews.get(entry.getKey()).get(next.getKey()) != null) {
													myViews.get(entry.getKey()).get(next.getKey()).setImagePath(imDatas.get(datasPosition).imagePath);
												}
											}

											datasPosition++;
										}
									} else {
										imageDatas.get(entry.getKey()).put(next.getKey(), imDatas.get(datasPosition));

										if (myViews.get(entry.getKey()) != null) {
											if (myViews.get(entry.getKey()).get(next.getKey()) != null) {
												myViews.get(entry.getKey()).get(next.getKey()).setImagePath(imDatas.get(datasPosition).imagePath);
											}
										}

										datasPosition++;
									}
								}
							} else {
								break;
							}
						}
					}
				}

				// Only the page that started the pick has its images reloaded and its marks and
				// overlays refreshed here. Other pages only got new paths, which are used when
				// those pages are loaded.
				TreeMap<Integer, ImageItem> map = imageDatas.get(pagePosition);
				Set<Entry<Integer, ImageItem>> set = map.entrySet();
				Iterator<Entry<Integer, ImageItem>> iterator = set.iterator();
				while (iterator.hasNext()) {
					Entry<Integer, ImageItem> next = iterator.next();
					ImageItem value = next.getValue();
					Integer key = next.getKey();
					MyApplication.getImageLoder().loadImage(value.imagePath, myViews.get(pagePosition).get(key), false);
					myViews.get(pagePosition).get(key).setImagePath(value.imagePath);
					myViews.get(pagePosition).get(key).setQualified(value.isQualified);
					if (value.isQualified == 2) {
						qualityViews.get(pagePosition).get(key).setImageBitmap(MyApplication.getWarnBitmap(this));
					} else {
						qualityViews.get(pagePosition).get(key).setImageBitmap(null);
					}
					qualityViews.get(pagePosition).get(key).setTag(value.isQualified);
				}
			}

		}
	}

	/**
	 * 获取点在控件上的新坐标
	 * 
	 * @param x
	 *            控件在屏幕中的x坐标
	 * @param y
	 *            控件在屏幕中的y坐标
	 * @param oldx
	 *            获取到的坐标点的原始x坐标
	 * @param oldy
	 *            获取到的坐标点的原始y坐标
	 * @return
	 */
	public Point getNewLocation(int x, int y, int oldx, int oldy) {
		// Adds a vertex's offset inside a frame to the frame's on-window origin. Example: origin
		// (100, 200) and vertex (30, 40) give (130, 240).
		Point p = new Point();
		p.x = x + oldx;
		p.y = y + oldy;
		return p;
	}

	/**
	 * 判断点是否在多边形内
	 * 
	 * @param point
	 *            检测点
	 * @param APoints
	 *            多边形顶点
	 * @return 点在多边形内返回true,否则返回false
	 */
	public boolean PtInPolygon(Point point, List<Point> APoints) {
		// Ray casting: counts the polygon edges crossed by a ray from the point to the right, and
		// an odd count means inside. Example: for the square (0,0), (10,0), (10,10), (0,10), point
		// (5,5) crosses only the edge at x = 10, so the count is 1 and it is inside; point (15,5)
		// crosses nothing and is outside. An empty list gives false.
		int nCross = 0;
		for (int i = 0; i < APoints.size(); i++) {
			Point p1 = APoints.get(i);
			Point p2 = APoints.get((i + 1) % APoints.size());
			// Horizontal edges cannot cross a horizontal ray, so they are skipped, which also
			// avoids dividing by zero below.
			if (p1.getY() == p2.getY())
				continue;
			if (point.getY() < Math.min(p1.getY(), p2.getY()))
				continue;
			// Each edge covers y from its lower end, inclusive, to its upper end, exclusive, so a
			// vertex shared by two edges is counted once.
			if (point.getY() >= Math.max(p1.getY(), p2.getY()))
				continue;
			// x is where the edge meets the horizontal line through the point; only crossings
			// strictly to the right of the point count.
			double x = (double) (point.getY() - p1.getY()) * (double) (p2.getX() - p1.getX()) / (double) (p2.getY() - p1.getY()) + p1.getX();
			if (x > point.getX())
				nCross++;
		}
		if (nCross % 2 == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 保存进度
	 */
	private void saveScheduleToMyWork() {
		new Thread() {
			public void run() {
				// Runs on a new thread and creates an album id if none exists yet.
				if (AlbumID == null) {
					AlbumID = createAlbumId();
				}
				// The shared record gets the album id too, as toaddshopcar and saveSchedule also
				// do before their inserts.
				MyApplication.templatelists.setAlbumId(AlbumID);
				TemplateList tl = new TemplateList();
				tl.setAlbumId(AlbumID);
				tl.setAmount(MyApplication.templatelists.getAmount());
				tl.setAppPhoto(MyApplication.templatelists.getAppPhoto());
				tl.setName(MyApplication.templatelists.getName());
				tl.setPrice(MyApplication.templatelists.getPrice());
				tl.setProductSpecId(MyApplication.templatelists.getProductSpecId());
				tl.setTemplateId(MyApplication.templatelists.getTemplateId());
				tl.setTitle(MyApplication.templatelists.getTitle());
				tl.setType(MyApplication.templatelists.getType());
				tl.setZipUrl(MyApplication.templatelists.getZipUrl());

				// A separate TemplateList is inserted rather than the shared record, with the
				// album id and each template field copied one by one. Page, photo and text rows
				// follow, as on the other save paths.
				databaseHelper.addTemplate(tl);

				Set<Integer> keySet = imageDatas.keySet();
				Iterator<Integer> keysetit = keySet.iterator();
				while (keysetit.hasNext()) {
					Integer next = keysetit.next();
					databaseHelper.addPhotoListParent(AlbumID, next);
				}
				boolean isFinish = true;
				int imageCount = 0;
				int imageNoEditCount = 0;
				Set<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySet = imageDatas.entrySet();
				Iterator<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySetit = entrySet.iterator();
				while (entrySetit.hasNext()) {
					Entry<Integer, TreeMap<Integer, ImageItem>> entry = entrySetit.next();
					TreeMap<Integer, ImageItem> value = entry.getValue();
					Set<Entry<Integer, ImageItem>> set = value.entrySet();
					Iterator<Entry<Integer, ImageItem>> setit = set.iterator();
					while (setit.hasNext()) {
						imageCount++;
						Entry<Integer, ImageItem> next = setit.next();
						String path = next.getValue().imagePath;
						if (path.equals(Constants.templateDir + "pictures_no.png")) {
							imageNoEditCount++;
							isFinish = false;
						}
						databaseHelper.addPhotoList(AlbumID, next.getValue().imagePath, next.getKey(), entry.getKey(), next.getValue().isQualified, next.getValue().isCross);
					}
				}

				Set<Integer> keySetText = texts.keySet();
				Iterator<Integer> keysetitText = keySetText.iterator();
				while (keysetitText.hasNext()) {
					Integer next = keysetitText.next();
					databaseHelper.addTextListParent(AlbumID, next);
				}

				Set<Entry<Integer, TreeMap<Integer, Text>>> entrySetText = texts.entrySet();
				Iterator<Entry<Integer, TreeMap<Integer, Text>>> entrySetTextit = entrySetText.iterator();
				while (entrySetTextit.hasNext()) {
					Entry<Integer, TreeMap<Integer, Text>> entry = entrySetTextit.next();
					TreeMap<Integer, Text> value = entry.getValue();
					Set<Entry<Integer, Text>> set = value.entrySet();
					Iterator<Entry<Integer, Text>> setit = set.iterator();
					while (setit.hasNext()) {
						Entry<Integer, Text> next = setit.next();
						Text text = next.getValue();

						databaseHelper.addTextList(AlbumID, text.text, text.state, next.getKey(), entry.getKey());
					}
				}
				// Unlike the shop car rows, this Goods row also stores chPath, state 3, the
				// template name as work name, and the album type. Its page count comes from this
				// screen's template.
				Goods goods = new Goods();
				goods.setAlbumId(AlbumID);
				goods.setCount(1);
				goods.setName(MyApplication.templatelists.getName());
				goods.setImage(MyApplication.templatelists.getAppPhoto());
				goods.setPrice(MyApplication.templatelists.getPrice());
				goods.setMemberId(MyApplication.getSharedUserInfo().getString("MemberId", ""));
				goods.setProductSpecId(MyApplication.templatelists.getProductSpecId());
				goods.setGoodsId(System.currentTimeMillis() + "");
				goods.setImageCount(imageCount);
				goods.setImageNoEditCount(imageNoEditCount);
				if (isFinish) {
					goods.setProgress(1);
				} else {
					goods.setProgress(0);
				}
				String path = Constants.templateDir + childPath + "/" + AlbumID + "/";
				goods.setPath(path);
				goods.setChildPath(childPath + "/" + AlbumID + "/");
				goods.setChPath(childPath);
				goods.setState(3);
				goods.setWorkName(MyApplication.templatelists.getName());
				if (template != null && template.getPages() != null) {
					goods.setPageSize(template.getPages().size());
				}
				goods.setAlbumType(MyApplication.templatelists.getType());
				databaseHelper.createTableByObject("ODOP.db", "shop_car", new Goods());
				databaseHelper.addShopCar(goods);
				// The toast, the refresh of MainActivity's cart count on the UI thread, and
				// hideProgressBar end the save.
				showToast(getResources().getString(R.string.push_in_car_success));
				runOnUiThread(new Runnable() {
					public void run() {
						if (MainActivity.instance != null) {
							MainActivity.instance.initNum();
						}
					}
				});
				hideProgressBar();
			}
		}.start();
	}

	/**
	 * 在后台线程中更新已存在商品的编辑进度
	 */
	private void toSaveEditProgress(final String goodId) {
		new Thread() {
			public void run() {
				// Does the same updates as toSaveEditProgress(int), but on a new thread, whatever
				// the album's source, and without the my-works copy. It is keyed by the goodId
				// argument that isExsitShopCar found rather than by the field.
				boolean isFinish = true;
				Set<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySet = imageDatas.entrySet();
				Iterator<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySetit = entrySet.iterator();
				int imageNoEditCount = 0;
				while (entrySetit.hasNext()) {
					Entry<Integer, TreeMap<Integer, ImageItem>> entry = entrySetit.next();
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
						databaseHelper.updataPhotoList(AlbumID, next.getKey(), entry.getKey(), next.getValue().imagePath);
					}
				}

				Set<Entry<Integer, TreeMap<Integer, Text>>> entrySetText = texts.entrySet();
				Iterator<Entry<Integer, TreeMap<Integer, Text>>> entrySetTextit = entrySetText.iterator();
				while (entrySetTextit.hasNext()) {
					Entry<Integer, TreeMap<Integer, Text>> entry = entrySetTextit.next();
					TreeMap<Integer, Text> value = entry.getValue();
					Set<Entry<Integer, Text>> set = value.entrySet();
					Iterator<Entry<Integer, Text>> setit = set.iterator();
					while (setit.hasNext()) {
						Entry<Integer, Text> next = setit.next();
						Text text = next.getValue();
						databaseHelper.updataTextList(AlbumID, next.getKey(), entry.getKey(), text.text, text.state);
					}
				}
				// The empty-slot count is always stored. Progress goes to 1 only when no empty
				// slot is left, and is not reset otherwise.
				databaseHelper.updataimageNoEditCount(goodId, AlbumID, MyApplication.getSharedUserInfo().getString("MemberId", ""), imageNoEditCount);
				if (isFinish) {
					databaseHelper.updataProgress(goodId, AlbumID, MyApplication.getSharedUserInfo().getString("MemberId", ""), 1);
				}
			}
		}.start();
	}

}
