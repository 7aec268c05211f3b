/*
 * Lists the current member's saved works from the local database and lets each one be deleted,
 * copied into the shopping cart, or previewed. A copy runs on a worker thread that reads the
 * work's template, photo and text rows and writes them again under a fresh random album id. A
 * preview either opens PreviewActivity at once, or first parses the template's config.xml on a
 * worker thread and then renders one page per UI-thread pass into the hidden container, saving
 * each page as a JPEG. The render chain shares pageIndex, template, chPath, AlbumId, good,
 * imageDatas and texts, which toPreview must fill before initTemplateData and createUploadData
 * run. onDestroy recycles the bitmaps and nulls the hidden container, which ends any chain still
 * running.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.adapter.MyWorksAdapter;
import com.elreno.android.application.MyApplication;
import com.elreno.android.databaseHelper.DatabaseHelper;
import com.elreno.android.imageloader.ImageSizeUtil;
import com.elreno.android.model.Goods;
import com.elreno.android.model.Image;
import com.elreno.android.model.ImageItem;
import com.elreno.android.model.Template;
import com.elreno.android.model.TemplateList;
import com.elreno.android.model.Text;
import com.elreno.android.util.Utils;
import com.elreno.android.util.XmlHandler;
import com.elreno.android.widget.CustomSwipeListView;
import com.elreno.android.widget.MyEditText;
import com.elreno.android.widget.MyImageView;
import com.elreno.android.widget.MyView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Relies on AsyncTaskActivity for showProgressBar, hideProgressBar, showToast and for acting as
 * the click listener passed to setOnClickListener(this).
 */
public class MyWorksActivity extends AsyncTaskActivity  {
	private TextView title_tv;
	private ImageView title_left_btn;

	private CustomSwipeListView lv_main;
	private DatabaseHelper databaseHelper;
	private ArrayList<Goods> goods;
	private MyWorksAdapter adapter;
	/**
	 * Template row of the work being previewed; the toPreview worker thread writes it, and
	 * initTemplateData reads it on that same thread.
	 */
	public TemplateList templatelists;
	private Template template;
	
	/**
	 * Template id, used as the folder name under Constants.templateDir for config.xml,
	 * decorations, fonts and the generated pages.
	 */
	private String chPath;
	/**
	 * Size of the hidden render container, taken in onWindowFocusChanged and handed to XmlHandler;
	 * both stay 0 until the window first reports focus.
	 */
	private int width, height;
	/**
	 * Bitmaps decoded for the page being rendered; they are recycled at the start of the next page
	 * pass and in onDestroy.
	 */
	private List<Bitmap> bitmaps;

	private LinearLayout rl_main_hiden;
	private List<Image> images;
	// 预览图片
	private List<MyImageView> myImageviewsPaint;
	// 预览PhotoContainer
	private List<MyView> myViewsPaint;
	private int myImageviewCount = 0;
	private int myViewCount = 0;
	private int callbackCount = 0;
	/**
	 * pageIndex is the template page the render chain builds next; toPreview resets it to 0.
	 */
	private int pageIndex, position;
	private List<com.elreno.android.model.Object> objects; 
	private LinearLayout ll_nodata;
	private PopupWindow pwCreate;
	/**
	 * Photos of the previewed work, keyed first by page index and then by photo-slot index within
	 * that page.
	 */
	private TreeMap<Integer, TreeMap<Integer, ImageItem>> imageDatas;
	/**
	 * Texts keyed the same way as imageDatas: page index, then text-slot index.
	 */
	private TreeMap<Integer, TreeMap<Integer, Text>> texts;
	/**
	 * Album id and goods row of the work being previewed; once the last page is done they are used
	 * to update the database and build the preview intent.
	 */
	private String AlbumId;
	private Goods good;
	/**
	 * Releases what the render chain allocated: drawing caches, view drawables, the image loader's
	 * cache entry for each path, and the per-page bitmap list. Switching to activity_gc and
	 * nulling rl_main_hiden also stops a page pass that is still queued.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		myImageviewCount = 0;
		myViewCount = 0;
		callbackCount = 0;
		pageIndex = 0;
		for(int i=0;i<myImageviewsPaint.size();i++){
			Bitmap bitmap = myImageviewsPaint.get(i).getDrawingCache(); 
			if(bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
			}
			myImageviewsPaint.get(i).setBackgroundResource(0);
			myImageviewsPaint.get(i).setImageBitmap(null);
			myImageviewsPaint.get(i).setImageDrawable(null);
			MyApplication.getImageLoder().recycleLruCache(myImageviewsPaint.get(i).getImagePath());
		}
		System.gc();
		for(int i=0;i<myViewsPaint.size();i++){
			Bitmap bitmap = myViewsPaint.get(i).getDrawingCache(); 
			if(bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
			}
			myViewsPaint.get(i).setBackgroundResource(0);
			myViewsPaint.get(i).setImageBitmap(null);
			myViewsPaint.get(i).setImageDrawable(null);
		
			// MyView keeps its own bitmap field alongside its drawable, so that bitmap is recycled
			// and cleared separately.
			if(myViewsPaint.get(i).bitmap != null && !myViewsPaint.get(i).bitmap.isRecycled()){
				myViewsPaint.get(i).bitmap.recycle();
				myViewsPaint.get(i).bitmap = null;
			}
			MyApplication.getImageLoder().recycleLruCache(myViewsPaint.get(i).getImagePath());
		}
		for (int i = 0; i < bitmaps.size(); i++) {
			if (bitmaps.get(i) != null && !bitmaps.get(i).isRecycled()) {
				bitmaps.get(i).recycle();
			}
		}
		bitmaps.clear();

		images.clear();
		myImageviewsPaint.clear();
		myViewsPaint.clear();
		setContentView(R.layout.activity_gc);
		title_left_btn = null;
		title_tv = null;
		pwCreate = null;
		rl_main_hiden = null;
		System.gc();
	}
	/**
	 * All lists are created here so that onDestroy and the render chain can use them without
	 * checks; the goods list itself is loaded in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_my_works);
		databaseHelper = new DatabaseHelper();
		images = new ArrayList<Image>();
		myImageviewsPaint = new ArrayList<MyImageView>();
		myViewsPaint = new ArrayList<MyView>();
		objects = new ArrayList<com.elreno.android.model.Object>();
		bitmaps = new ArrayList<Bitmap>();
		myImageviewCount = 0;
		myViewCount = 0;
		callbackCount = 0;
		pageIndex = 0;
		position = 0;
		initView();
	}

	/**
	 * Reloading on every resume refreshes the list when the user comes back, for example from
	 * PreviewActivity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initView() {
		title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
		title_tv = (TextView) findViewById(R.id.title_tv);
		lv_main = (CustomSwipeListView) findViewById(R.id.lv_main);
		ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
		rl_main_hiden = (LinearLayout) findViewById(R.id.rl_main_hiden);
		title_tv.setText(getResources().getString(R.string.my_works));
		title_left_btn.setImageResource(R.drawable.bt_back);
		title_left_btn.setVisibility(View.VISIBLE);

		// The back arrow's click goes to onClick, which finishes the activity.
		title_left_btn.setOnClickListener(this);
	}

	/**
	 * Reads the member's works using the MemberId stored in shared preferences, or "" when none is
	 * stored. An empty result hides the list and shows the no-data view, and no adapter is set.
	 */
	private void initData() {
		goods = databaseHelper.getShopCarsPay(MyApplication
				.getSharedUserInfo().getString("MemberId", ""));
		if (goods.size() > 0) {
			adapter = new MyWorksAdapter(MyWorksActivity.this, goods);
			lv_main.setAdapter(adapter);
			lv_main.setVisibility(View.VISIBLE);
			ll_nodata.setVisibility(View.GONE);
		} else {
			lv_main.setVisibility(View.GONE);
			ll_nodata.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Removes the row from the database first and then from the list the adapter shares, so
	 * notifyDataSetChanged redraws without it; position must be a valid index into goods. When the
	 * last work goes, the empty view replaces the list.
	 */
	public void delete(int position) {
		databaseHelper.deleteShopCarsMyWorks(goods.get(position).getGoodsId(),
				MyApplication.getSharedUserInfo().getString(
				"MemberId", ""));
		
		goods.remove(position);
		adapter.notifyDataSetChanged();
		if (goods.size() <= 0) {
			lv_main.setVisibility(View.GONE);
			ll_nodata.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A random UUID string, so each copy gets its own album rows and its own output folder.
	 */
	private String createAlbumId() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 加入购物车
	 * @param position
	 */
	public void addShopCar(final int position) {
		// The copy runs on a plain thread. Its locals shadow the fields templatelists, imageDatas,
		// texts and AlbumId, so a preview being generated keeps its own state.
		showProgressBar();
		new Thread() {
			public void run() {
				TemplateList templatelists = databaseHelper
						.getTemplate(goods.get(position).getAlbumId());
				TreeMap<Integer, TreeMap<Integer, ImageItem>> imageDatas = databaseHelper
						.getPhotoList(goods.get(position).getAlbumId());
				TreeMap<Integer, TreeMap<Integer, Text>> texts = databaseHelper
						.getTextList(goods.get(position).getAlbumId());
				String AlbumId = createAlbumId();

				// Makes sure the template table exists before the template row is inserted under
				// the new album id.
				databaseHelper.createTableByObject("ODOP.db", "template",
						new TemplateList());
				// 保存相册信息
				templatelists.setAlbumId(AlbumId);
				databaseHelper.addTemplate(templatelists);
				// 保存图片信息
				Set<Integer> keySet = imageDatas.keySet();
				Iterator<Integer> keysetit = keySet.iterator();
				// One parent row is written for each page key first; the nested loop below then
				// adds one row per photo with its path, slot key, page key and the isQualified and
				// isCross flags.
				while (keysetit.hasNext()) {
					databaseHelper
							.addPhotoListParent(AlbumId, keysetit.next());
				}
				int imageCount = 0;
				int imageNoEditCount = 0;
				Set<Map.Entry<Integer, TreeMap<Integer, ImageItem>>> entrySet = imageDatas
						.entrySet();
				Iterator<Map.Entry<Integer, TreeMap<Integer, ImageItem>>> entrySetit = entrySet
						.iterator();
				while (entrySetit.hasNext()) {
					imageCount++;
					Map.Entry<Integer, TreeMap<Integer, ImageItem>> entry = entrySetit
							.next();
					TreeMap<Integer, ImageItem> value = entry.getValue();
					Set<Map.Entry<Integer, ImageItem>> set = value.entrySet();
					Iterator<Map.Entry<Integer, ImageItem>> setit = set.iterator();
					while (setit.hasNext()) {
						Map.Entry<Integer, ImageItem> next = setit.next();
						String path = next.getValue().imagePath;
						if(path.equals(Constants.templateDir
								+ "pictures_no.png")){
							imageNoEditCount++;
						}
						databaseHelper.addPhotoList(AlbumId, next.getValue()
								.imagePath, next.getKey(), entry.getKey(), next
								.getValue().isQualified, next.getValue().isCross);
					}
				}

				// 保存text信息
				Set<Integer> keySetText = texts.keySet();
				Iterator<Integer> keysetitText = keySetText.iterator();
				// Texts are copied the same two-step way: a parent row for each page key, then one
				// row per text with its text, state, slot key and page key.
				while (keysetitText.hasNext()) {
					databaseHelper
							.addTextListParent(AlbumId, keysetitText.next());
				}
				Set<Map.Entry<Integer, TreeMap<Integer, Text>>> entrySetText = texts
						.entrySet();
				Iterator<Map.Entry<Integer, TreeMap<Integer, Text>>> entrySetTextit = entrySetText
						.iterator();
				while (entrySetTextit.hasNext()) {
					Map.Entry<Integer, TreeMap<Integer, Text>> entry = entrySetTextit
							.next();
					TreeMap<Integer, Text> value = entry.getValue();
					Set<Map.Entry<Integer, Text>> set = value.entrySet();
					Iterator<Map.Entry<Integer, Text>> setit = set.iterator();
					while (setit.hasNext()) {

						Map.Entry<Integer, Text> next = setit.next();
						Text text = next.getValue();
						databaseHelper.addTextList(AlbumId, text.text,
								text.state, next.getKey(), entry.getKey());
					}
				}
				
				
				// The new cart entry copies the source's display and path fields but starts with
				// count 1 and upload state 0, and takes its goods id from the current time in
				// milliseconds.
				Goods go = new Goods();
				go.setAlbumId(AlbumId);
				go.setCount(1);
				go.setName(goods.get(position).getName());
				go.setImage(goods.get(position).getImage());
				go.setPrice(goods.get(position).getPrice());
				go.setMemberId(MyApplication.getSharedUserInfo().getString(
						"MemberId", ""));
				go.setProductSpecId(goods.get(position).getProductSpecId());
				go.setGoodsId(System.currentTimeMillis() + "");
				go.setImageCount(goods.get(position).getImageCount());
				go.setImageNoEditCount(goods.get(position).getImageNoEditCount());
				
				go.setIsUpLoad(0);
				go.setProgress(goods.get(position).getProgress());
				go.setPath(goods.get(position).getPath());
				go.setChildPath(goods.get(position).getChildPath());
				go.setPageSize(goods.get(position).getPageSize());
				databaseHelper.addShopCar(go);
			
				hideProgressBar();
				showToast(getResources().getString(R.string.push_in_car_success));
			}
		}.start();
	}

	/**
	 * Starts the render chain at page 0. A work whose getIsCreateAlbum is 1 opens PreviewActivity
	 * directly with its stored path and child path. Otherwise the popup is shown, and a worker
	 * thread loads the template, photos and texts into the fields before parsing.
	 */
	public void toPreview(final int position) {
		pageIndex = 0;
		if(goods.get(position).getIsCreateAlbum()==1){
			// 清空单例
			MyApplication.template = null;
			Intent intent = new Intent(MyWorksActivity.this,
					PreviewActivity.class);
			intent.putExtra("path", goods.get(position).getPath());
			intent.putExtra("childPath", goods.get(position).getChildPath());
			intent.putExtra("AlbumId", goods.get(position).getAlbumId());
			intent.putExtra("goods", goods.get(position));
			intent.putExtra("isFromMyWorks", true);
			startActivity(intent);
		}else{
			showCreatePop();
			new Thread() {
				public void run() {
				
					// These fields are written off the UI thread and read later on the UI thread
					// by createUploadData, after initTemplateData posts it.
					AlbumId = goods.get(position).getAlbumId();
					good = goods.get(position);
					templatelists = databaseHelper.getTemplate(goods
							.get(position).getAlbumId());
					imageDatas = databaseHelper.getPhotoList(goods
							.get(position).getAlbumId());
				
					texts = databaseHelper.getTextList(goods.get(position)
							.getAlbumId());
					
				
					initTemplateData();
				}
			}.start();
		
		}
	}
	/**
	 * 显示正在生成预览的弹窗
	 */
	
	private void showCreatePop() {
		// A full-screen transparent popup anchored to the title. Because it is focusable it takes
		// input while pages are generated. It is dismissed when the last page is saved or when no
		// template could be read.
		View view = getLayoutInflater()
				.inflate(R.layout.pop_create_photo, null);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		tv.setText("正在生成预览");
		pwCreate = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		pwCreate.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pwCreate.setFocusable(true);
		pwCreate.setTouchable(true);
		pwCreate.setOutsideTouchable(true);
		view.setFocusableInTouchMode(true);
		pwCreate.showAtLocation(title_tv, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Runs after layout, so the hidden container has real dimensions; a preview started before the
	 * first focus change passes 0 × 0 to XmlHandler.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		width = rl_main_hiden.getWidth();
		height = rl_main_hiden.getHeight();
	}
	
	/**
	 * Runs on the toPreview worker thread. It parses config.xml in the template's folder with SAX
	 * into template, then posts the first page pass to the UI thread. Any parse or I/O failure is
	 * printed and leaves template null.
	 */
	private void initTemplateData() {
		template = null;
		try {
			if (templatelists != null) {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// 禁止解析外部实体
				try {
					// A parser that rejects these features throws here; the exception is ignored
					// and parsing goes on with the factory defaults.
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
				}
				SAXParser parser = factory.newSAXParser();
				XmlHandler handler = new XmlHandler(width, height);
				chPath = templatelists.getTemplateId();
				String path = Constants.templateDir + chPath + "/config.xml";
				File file = new File(path);
				// try-with-resources closes the stream even when parse throws.
				try (FileInputStream inputStream = new FileInputStream(file)) {
					parser.parse(inputStream, handler);
				}
				template = handler.getTemplate();
			
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						createUploadData();
					}
				});
			}

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// No template read, no pages to make: the popup closes again.
		if (template == null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (pwCreate != null) {
						pwCreate.dismiss();
					}
				}
			});
		}

	}
	
	/**
	 * Each pass builds one page. It recycles the previous page's bitmaps, lays out every object of
	 * template page pageIndex in a FrameLayout sized to the config page, snapshots it to a JPEG
	 * and schedules the next pass. When pageIndex reaches the page count, it updates the database
	 * and opens the preview instead.
	 */
	@SuppressLint("NewApi")
	private void createUploadData() {
		// Left while pages were being made: onDestroy released the container, so no page follows.
		if (rl_main_hiden == null) {
			return;
		}
		
		for (int i = 0; i < bitmaps.size(); i++) {
			if (bitmaps.get(i) != null && !bitmaps.get(i).isRecycled()) {
				bitmaps.get(i).recycle();
			}
		}
		bitmaps.clear();
		System.gc();
		
		// 判断pageIndex是否超过页数
		if (template.getPages() != null
				&& pageIndex >= template.getPages().size()) {
		
			// 已经超过
			myImageviewsPaint.clear();
			myViewsPaint.clear();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 关闭创建完成pop
					if (pwCreate != null) {
						pwCreate.dismiss();
					}
					// The output folder is templateDir + chPath + "/" + AlbumId + "/", the same
					// folder each page was saved into; the child path passed on omits the
					// templateDir prefix.
					String path = Constants.templateDir + chPath + "/"
							+ AlbumId + "/";
					databaseHelper.updataCreateAlbum(good.getGoodsId(),AlbumId,MyApplication.getSharedUserInfo().getString(
							"MemberId", ""));
					databaseHelper.updatapath(good.getGoodsId(),AlbumId,MyApplication.getSharedUserInfo().getString(
							"MemberId", ""),
							path, chPath + "/" + AlbumId + "/", chPath);
					// 清空单例
					MyApplication.template = null;
					Intent intent = new Intent(MyWorksActivity.this,
							PreviewActivity.class);
					intent.putExtra("path", path);
					intent.putExtra("childPath", chPath + "/" + AlbumId + "/");
					intent.putExtra("AlbumId", AlbumId);
					intent.putExtra("goods",good);
					intent.putExtra("isFromMyWorks", true);
					startActivity(intent);
					
				
				}

			});

		} else {
			// 重新初始化
			myImageviewCount = 0;
			myViewCount = 0;
			callbackCount = 0;
			if (template != null) {
				objects = template.getPages().get(pageIndex).getObjects();
				FrameLayout layout = new FrameLayout(MyWorksActivity.this);
				ViewGroup.LayoutParams paramFrame = new ViewGroup.LayoutParams(
						template.getConfig().getPagewidth(), template
								.getConfig().getPageheight());
				layout.setLayoutParams(paramFrame);
				layout.setBackgroundColor(getResources().getColor(R.color.white));
				if (objects != null) {
					// These counters number the containers of their type on this page, so the n-th
					// photocontainer reads slot n for this page. For example, the third
					// photocontainer on page 2 reads imageDatas.get(2).get(2).
					int imagePosition = 0;
					int textPosition = 0;
					for (int i = 0; i < objects.size(); i++) {
						// Decorations are fixed template images stretched to their box with
						// FIT_XY; when src is null the view stays empty.
						if (objects.get(i).getType().equals("decoration")) {
							MyImageView iv = new MyImageView(this);
							iv.setScaleType(ImageView.ScaleType.FIT_XY);
							iv.setX(objects.get(i).getX());
							iv.setY(objects.get(i).getY());
							ViewGroup.LayoutParams decorationParams = new ViewGroup.LayoutParams(
									objects.get(i).getWidth(), objects.get(i)
											.getHeight());
							iv.setLayoutParams(decorationParams);
							if (objects.get(i).getSrc() != null)
								try {
									String path = Constants.templateDir
											+ chPath
											+ "/"
											+ objects.get(i).getSrc();
									iv.setImagePath(path);
									bitmaps.add(loadImageFromLocal(path, iv));
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							iv.setParentPosition(pageIndex);
							myImageviewsPaint.add(iv);
							layout.addView(iv);
						} else if (objects.get(i).getType()
								.equals("photocontainer")) {
							MyView view = new MyView(this);
							view.setScaleType(ImageView.ScaleType.CENTER_CROP);
							ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
									objects.get(i).getWidth(), objects.get(i)
											.getHeight());
							view.setLayoutParams(param);
							view.setX(objects.get(i).getX());
							view.setY(objects.get(i).getY());

							// Only containers that have points get a custom frame, built from the
							// points and the arc.
							if (objects.get(i).getPoints() != null) {
								view.setFrame(objects.get(i).getPoints(),
										objects.get(i).getArc());
							}
							// A photo path that no longer exists is swapped for the
							// pictures_no.png placeholder. A page or slot with no entry throws,
							// the exception is caught, and the container stays blank.
							try {
								String path = imageDatas.get(pageIndex)
										.get(imagePosition).imagePath;
								if(!new File(path).exists()){
									path = Constants.templateDir
									+ "pictures_no.png";
								}
								view.setImagePath(path);
								bitmaps.add(loadImageFromLocal(path, view));

							} catch (Exception e1) {
							}
							view.setPosition(imagePosition);
							layout.addView(view);
							view.setParentPosition(pageIndex);
							myViewsPaint.add(view);
							imagePosition++;
						} else if (objects.get(i).getType()
								.equals("textcontainer")) {
							MyEditText et = new MyEditText(this);
							et.setX(objects.get(i).getX());
							et.setY(objects.get(i).getY());
							FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							et.setMinWidth(objects.get(i).getWidth());
							
							et.setLayoutParams(textParams);
							et.setBackground(null);
							if (objects.get(i).getColor() != null) {
								String color = objects.get(i).getColor();
								// A template color such as "0xFF8800" becomes "#FF8800" for
								// Color.parseColor; values without "0x" keep the default text
								// color.
								if (color.contains("0x")) {
									et.setTextColor(Color.parseColor(color
											.replace("0x", "#")));
								}
							}
							if (objects.get(i).getAlign() != null) {
								if (objects.get(i).getAlign().equals("left"))
									et.setGravity(Gravity.LEFT);
								else if (objects.get(i).getAlign()
										.equals("center"))
									et.setGravity(Gravity.CENTER);
								else if (objects.get(i).getAlign()
										.equals("right"))
									et.setGravity(Gravity.RIGHT);
							}

							// The font size is converted from px to dip and then set in dip units,
							// so the on-screen size comes back to the template's pixel value.
							et.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
									Utils.px2dip(MyWorksActivity.this,
											objects.get(i).getFontsize()));
							// Spaces are stripped to find the font file; for example, font "My
							// Font" looks for MyFont.ttf in the template folder. A missing or
							// unreadable file keeps the default typeface.
							String font = objects.get(i).getFont();
							font = font.replace(" ", "");
							String path = Constants.templateDir + chPath
									+ "/" + font + ".ttf";
							if (new File(path).exists()) {
								try {
									Typeface typeFace = Typeface
											.createFromFile(path);
									et.setTypeface(typeFace);
								} catch (Exception e) {
								}
							}
							// Saved text is shown only when its state is 1; otherwise the field
							// stays empty.
							if (texts.get(pageIndex) != null &&  texts.get(pageIndex).get(textPosition) != null
									&&  texts
									.get(pageIndex).get(textPosition).state == 1) {
								et.setText(texts.get(pageIndex)
										.get(textPosition).text);
							}
							layout.addView(et);
							textPosition++;
						}
					}
					// bringChildToFront moves a child to the end of the drawing order, so walking
					// down from the last child reverses the order. Children A, B, C become C, B,
					// A, and the objects listed first in the config are drawn on top.
					for (int i = layout.getChildCount() - 1; i >= 0; i--) {
						layout.bringChildToFront(layout.getChildAt(i));
					}
					rl_main_hiden.addView(layout);
					String path = Constants.templateDir + chPath + "/"
							+ AlbumId + "/";
					Utils.makeRootDirectory(path);
					// File names follow the page type: "cover" saves Cover0.jpg, "backcover" saves
					// Cover1.jpg, and any other value v saves Pagev.jpg, so "3" gives Page3.jpg.
					String filename = "";
					// 截图保存为缩略图
					if (template.getPages().get(pageIndex).getPageType()
							.equals("cover")) {
						filename = "Cover0.jpg";
					} else if (template.getPages().get(pageIndex)
							.getPageType().equals("backcover")) {
						filename = "Cover1.jpg";
					} else {
						filename = "Page"+template.getPages().get(pageIndex).getPageType()
								+ ".jpg";
					}
					// The snapshot is null when the config has no positive paint size; then
					// nothing is written for this page.
					Bitmap bitmap = getViewBitmap(layout);
					if (bitmap != null) {
						saveBitmap(path + filename, bitmap);
					}

					pageIndex++;
					// 延迟创建下一页，让UI有喘气时间。。
					new Thread() {
						public void run() {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Each page is built in its own UI-thread pass, so the UI thread is
							// not held for the whole template at once.
							runOnUiThread(new Runnable() {
									@Override
									public void run() {
										createUploadData();
									}

								});
							};
					}.start();
				}
			}
		}
	}
	
	/**
	 * 加载本地图片并设置到ImageView
	 * 
	 * @param path
	 * @param imageView
	 * @return
	 */
	private Bitmap loadImageFromLocal(String path, ImageView imageView) {
		// 1.获得图片需要显示的大小
		ImageSizeUtil.ImageSize imageSize = ImageSizeUtil.getImageViewSize(imageView);
		// 2.压缩图片
		Bitmap bm = decodeSampledBitmapFromPath(path, imageSize.width,
				imageSize.height);
		// Decodes at the size the view will show and attaches the bitmap only if it is usable. The
		// result is returned even when null, so the caller's list of bitmaps to recycle covers it.
		if (bm != null && !bm.isRecycled()) {
			imageView.setImageBitmap(bm);
		}

		return bm;
	}

	/**
	 * 根据图片的路径和期望的宽和高进行压缩
	 * 
	 * @param pathName
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	protected Bitmap decodeSampledBitmapFromPath(String pathName,
			int reqWidth, int reqHeight) {
		// 获得图片的宽和高，并不把图片加载到内存中
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the image bounds, so caculateInSampleSize can pick a sample
		// size for the requested width and height without loading pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		options.inSampleSize = ImageSizeUtil.caculateInSampleSize(options,
				reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(pathName, options);
		} catch (Error e) {
			// A decode Error such as OutOfMemoryError triggers one retry at inSampleSize 4, a
			// quarter of each dimension; for example, 4000 × 3000 decodes as 1000 × 750. A second
			// failure is printed and null is returned.
			System.gc();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pathName, options);
			options.inSampleSize = 4;
			options.inJustDecodeBounds = false;
			try {
				bitmap = BitmapFactory.decodeFile(pathName, options);
			} catch (Error e1) {
				e1.printStackTrace();
			}

		}
		
		return bitmap;
	}

	/**
	 * A layout not yet attached has width and height 0, so the config page size is used instead.
	 * The view is measured and laid out exactly at that size and drawn into an ARGB_8888 bitmap,
	 * but only when the config's paint width and height are both positive; otherwise null is
	 * returned.
	 */
	private Bitmap getViewBitmap(FrameLayout view) {
		int w = view.getWidth();
		int h = view.getHeight();
		if (w <= 0 || h <= 0) {
			w = template.getConfig().getPagewidth();
			h = template.getConfig().getPageheight();
		}
		int measuredWidth = View.MeasureSpec.makeMeasureSpec(w,
				View.MeasureSpec.EXACTLY);
		int measuredHeight = View.MeasureSpec.makeMeasureSpec(h,
				View.MeasureSpec.EXACTLY);
		Bitmap b = null;
		if (template.getConfig().getPaintWidth() > 0
				&& template.getConfig().getPaintHeight() > 0) {
			view.measure(measuredWidth, measuredHeight);
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			view.draw(c);
		}
		return b;
	}

	


	/**
	 * 保存预览图
	 * 
	 * @param path
	 * @param bm
	 */
	public void saveBitmap(String path, Bitmap bm) {
		// Deletes any existing file, writes a quality-90 JPEG and then recycles bm, so the caller
		// must not use the bitmap afterwards. On an I/O failure the exception is printed and bm is
		// not recycled.
		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			bm.recycle();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Only the back button is handled; it closes the activity, which leads to onDestroy releasing
	 * the render bitmaps.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		}
	}
}
