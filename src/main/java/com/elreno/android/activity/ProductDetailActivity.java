/*
 * Shows one product's details and turns the chosen options into a downloaded photo-album template.
 * At creation it posts a product request (code 18) and fills a photo banner, the style, size and
 * page pickers, and the prices from the reply. Each option change posts a spec request (code 20),
 * which sets the price and enables the make-album button. That button fetches the template list
 * (code 28), downloads and unpacks the first template's archive, asks for the fonts it uses (code
 * 44), and opens PhotoAlbumActivity. Every request reuses the shared mMap, and a sliding detail
 * panel reacts to vertical swipes and taps.
 */
package com.elreno.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.adapter.PageSelectAdapter;
import com.elreno.android.adapter.ProductDetailImageAdapter;
import com.elreno.android.adapter.SizeSelectAdapter;
import com.elreno.android.adapter.StyleSelectAdapter;
import com.elreno.android.application.MyApplication;
import com.elreno.android.databaseHelper.DatabaseHelper;
import com.elreno.android.model.Image;
import com.elreno.android.model.Product;
import com.elreno.android.model.ProductSpec;
import com.elreno.android.model.Style;
import com.elreno.android.model.Template;
import com.elreno.android.model.TemplateList;
import com.elreno.android.network.Net;
import com.elreno.android.network.ProgressLisnter;
import com.elreno.android.util.CompressUtil;
import com.elreno.android.util.CopyFilesFromAToB;
import com.elreno.android.util.Utils;
import com.elreno.android.util.XmlHandler;
import com.elreno.android.widget.GridViewForScrollView;
import com.elreno.android.widget.RecycledImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * The activity is its own touch listener for most views and its own click listener through the
 * base class. Network replies arrive in parseData, and each reply's UI work is wrapped in
 * runOnUiThread.
 */
public class ProductDetailActivity extends AsyncTaskActivity implements OnTouchListener{

	private ImageView title_left_btn;
	private TextView title_tv;
	
	private ImageView iv_message;
	private BadgeView cartBadge ;
	
	/**
	 * advPics holds one banner page view per entry of images, and imageViews holds the matching
	 * indicator dots, so all three have the same length once initViewPager has run.
	 */
	private List<ImageView> advPics;
	private ViewPager advPager;
	private ImageView[] imageViews = null;
	private List<Image> images;
	/**
	 * Auto-scroll runs only when this is true. isContinue pauses the scroll loop while a finger is
	 * on the banner.
	 */
	private boolean isAutoScroll = false;
	private boolean isContinue = true;
	/**
	 * The current banner page is shared between the scroll thread and the page-change listener, so
	 * it is kept atomic.
	 */
	private AtomicInteger bannerIndex ; 
	private ViewGroup viewGroup;
	
	private TextView tv_make_album; 
	private RelativeLayout rl_product_detail; 
	private ImageView iv_arrow; 
	private TextView tv_now_price; 
	private TextView tv_old_price; 
	private TextView tv_now_price2; 
	private TextView tv_old_price2; 
	private ImageView iv_icon; 
	private GridViewForScrollView gv_style;
	private GridViewForScrollView gv_product_size;
	private GridViewForScrollView gv_product_page;
	private TextView tv_address;
	private TextView tv_freight;
	private TextView tv_product_info;
	private TextView tv_product_name; 
	private Animation topIn;
	private Animation bottomIn;
	private Animation topOut;
	private Animation bottomOut;
	private StyleSelectAdapter styleAdapter;
	private SizeSelectAdapter sizeAdapter;
	private PageSelectAdapter pageAdapter;
	private ArrayList<Style> styles;
	private ArrayList<Style> pages;
	private ArrayList<Style> sizes;
	private LinearLayout ll_product_detail; 
	private RelativeLayout rl_product_detail_title;
	private String ProductId;
	private String type;
	private Product product;
	/**
	 * Filled by the spec reply (code 20). downLoadTemplate and the template reply (code 28) read
	 * its id and price.
	 */
	private ProductSpec productSpec;
	private boolean isPressStyle= false;
	private boolean isPressSize= false;
	private RelativeLayout rl_main;
	private LinearLayout ll_bottom;
	private PopupWindow pwDownload;
	private LinearLayout ll_downing;
	private LinearLayout ll_fail;
	private String name;
	private View v_1;
	private View v_2;
	private View v_3;
	private LinearLayout ll_style;
	/**
	 * Image views listed here are stripped of their drawing cache and drawables in onDestroy.
	 */
	public List<ImageView> viewsToRecycle = new ArrayList<ImageView>();
	
	/**
	 * Teardown recycles each listed view's drawing-cache bitmap, clears its background and image,
	 * and evicts each banner URL from the image loader's LRU cache. It then swaps in a near-empty
	 * layout, nulls the view and data fields, and requests a garbage collection.
	 */
	protected void onDestroy() {
		super.onDestroy();
		for (int i = 0; i < viewsToRecycle.size(); i++) {
			Bitmap bitmap = viewsToRecycle.get(i).getDrawingCache();
			if (bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
			}
			viewsToRecycle.get(i).setBackgroundResource(0);
			viewsToRecycle.get(i).setImageBitmap(null);
			viewsToRecycle.get(i).setImageDrawable(null);
		}
		viewsToRecycle.clear();
		viewsToRecycle = null;

		// This reads images before the null check below, so it relies on onCreate having created
		// the list.
		for (int i = 0; i < images.size(); i++) {
			MyApplication.getImageLoder().recycleLruCache(images.get(i).getUrl());
		}
		// Replacing the content view drops the product layout's view tree before the fields that
		// point into it are cleared.
		setContentView(R.layout.activity_gc);
		 title_left_btn =  null;
		 title_tv =  null;
		
		 iv_message =  null;
		 cartBadge =  null;
		
		if(advPics!=null){
			advPics.clear();
			advPics =  null;
		}
		
		imageViews =  null;
		
		if(images!=null){
			images.clear();
			images =  null;
		}
			
		 advPager =  null;
		 viewGroup =  null;
		 tv_make_album =  null;
		 rl_product_detail =  null;
		 iv_arrow =  null;
		 tv_now_price =  null;
		 tv_old_price =  null;
		 tv_now_price2 =  null;
		 tv_old_price2 =  null;
		 iv_icon =  null;
		 gv_style =  null;
		 gv_product_size =  null;
		 tv_address =  null;
		 tv_freight =  null;
		 tv_product_info =  null;
		 tv_product_name =  null;
		 if(styles!=null){
			 styles.clear();
			 styles =  null;
		 }
		 if(sizes!=null){
			 sizes.clear();
			 sizes =  null;
		 }
	
		 styleAdapter =  null;
		 sizeAdapter =  null;
		 ll_product_detail =  null;
		 rl_product_detail_title = null;
		 product =  null;
		 productSpec =  null;

		 rl_main =  null;
		 ll_bottom =  null;
		 ll_downing =  null;
		 ll_fail =  null;
		 pwDownload =  null;
		 v_1 =  null;
		 v_2 =  null;
		 v_3 =  null;
		 ll_style =  null;
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with the application's activity list before the layout is set.
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_product_detail);
		advPics = new ArrayList<ImageView>();
		styles = new ArrayList<Style>();
		sizes = new ArrayList<Style>();
		images = new ArrayList<Image>();
		// The extras are read before initView because initView shows name as the title. type is
		// later copied onto the template record.
		ProductId = getIntent().getStringExtra("ProductId");
		name = getIntent().getStringExtra("name");
		type = getIntent().getStringExtra("type");
		initView();
		initData();
		initAnimation();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cart badge is refreshed on every resume, so returning from the cart shows the new
		// count. It is shown only for a stored token and a count above zero, and is hidden
		// otherwise.
		showGuidePage(R.drawable.gp102);
		if(MyApplication.getSharedUserInfo().getString("token", null)!=null){
			DatabaseHelper helper = new DatabaseHelper();
			// The count is looked up by the stored MemberId, with an empty string if none is
			// stored.
			int count = helper.getShopCarCount(MyApplication.getSharedUserInfo().getString("MemberId", ""));
			if(count >0){
				cartBadge.setTargetView(iv_message);
				cartBadge.setBadgeMargin(0, 0, 0, 0);
				cartBadge.setText(String.valueOf(count));
				cartBadge.setBackground(3, getResources().getColor(R.color.e60012));
				cartBadge.setTextSize(8);
				cartBadge.setTextColor(getResources().getColor(R.color.white));
			}else{
				if(cartBadge!=null)
					cartBadge.setVisibility(View.GONE);
			}
		}else{
			if(cartBadge!=null)
				cartBadge.setVisibility(View.GONE);
		}
	}

	private void initView() {
		title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
		title_tv = (TextView) findViewById(R.id.title_tv);
	
		iv_message = (ImageView) findViewById(R.id.iv_message);
		advPager = (ViewPager) findViewById(R.id.adv_pager);
		viewGroup = (ViewGroup) findViewById(R.id.viewGroup);
		
		tv_make_album = (TextView) findViewById(R.id.tv_make_album); 
		rl_product_detail = (RelativeLayout) findViewById(R.id.rl_product_detail); 
		iv_arrow = (ImageView) findViewById(R.id.iv_arrow); 
		tv_now_price = (TextView) findViewById(R.id.tv_now_price); 
		tv_old_price = (TextView) findViewById(R.id.tv_old_price); 
		tv_now_price2 = (TextView) findViewById(R.id.tv_now_price2); 
		tv_old_price2 = (TextView) findViewById(R.id.tv_old_price2); 
		iv_icon = (ImageView) findViewById(R.id.iv_icon); 
		gv_style = (GridViewForScrollView) findViewById(R.id.gv_style);
		gv_product_size = (GridViewForScrollView) findViewById(R.id.gv_product_size);
		gv_product_page = (GridViewForScrollView) findViewById(R.id.gv_product_page);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_freight = (TextView) findViewById(R.id.tv_freight);
		tv_product_info = (TextView) findViewById(R.id.tv_product_info);
		tv_product_name = (TextView) findViewById(R.id.tv_product_name); 
		ll_product_detail = (LinearLayout) findViewById(R.id.ll_product_detail); 
		rl_product_detail_title = (RelativeLayout) findViewById(R.id.rl_product_detail_title);
		rl_main = (RelativeLayout) findViewById(R.id.rl_main);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		v_1 = findViewById(R.id.v_1);
		v_2 = findViewById(R.id.v_2);
		v_3 = findViewById(R.id.v_3);
		ll_style = (LinearLayout) findViewById(R.id.ll_style);
		// The badge is only created here. onResume attaches it to the cart icon when there is
		// something to show.
		cartBadge = new BadgeView(ProductDetailActivity.this);
		
		
		if(name!=null)
			title_tv.setText(name);
		title_left_btn.setImageResource(R.drawable.bt_back);
		title_left_btn.setVisibility(View.VISIBLE);
		
		title_left_btn.setOnClickListener(this);
		tv_make_album.setOnClickListener(this);
		rl_product_detail.setOnClickListener(this); 
		rl_product_detail_title.setOnClickListener(this);
		iv_icon.setOnClickListener(this);  
		iv_message.setOnClickListener(this);
		
		// setFlags replaces all paint flags with the strike-through flag, so both original prices
		// are drawn crossed out.
		tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tv_old_price2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	
	
		// Every part of the detail area shares onTouch, so a swipe anywhere on it opens or closes
		// the panel. gv_style and gv_product_size are registered twice, and the second call simply
		// replaces the first.
		rl_main.setOnTouchListener(this);
		 ll_bottom.setOnTouchListener(this);
		gv_style.setOnTouchListener(this);
		gv_product_size.setOnTouchListener(this);
		iv_icon.setOnTouchListener(this);
		rl_product_detail.setOnTouchListener(this);  
		rl_product_detail_title.setOnTouchListener(this);
		ll_product_detail.setOnTouchListener(this); 
		gv_style.setOnTouchListener(this);
		gv_product_page.setOnTouchListener(this);
		gv_product_size.setOnTouchListener(this);
		tv_product_info.setOnTouchListener(this);
		tv_product_name.setOnTouchListener(this); 
		v_1.setOnTouchListener(this);
		v_2.setOnTouchListener(this);
		v_3.setOnTouchListener(this);
		ll_style.setOnTouchListener(this);
	}
	
	/**
	 * Sends the product request (code 18) with the system language and product id. A stored token
	 * is sent as Token, and without one the device id is sent as Udid, the same rule every request
	 * here follows.
	 */
	private void initData() {
		mMap.clear();
		mMap.put("Language", Utils.getSystemLanguage(this));
		mMap.put("ProductId", ProductId);
		if(MyApplication.getSharedUserInfo().getString("token", null)==null){
			mMap.put("Udid", Utils.getDeviceId(ProductDetailActivity.this));
		}else{
			mMap.put("Token",  MyApplication.getSharedUserInfo().getString("token", null));
		}
		post(18, mMap, Constants.PRODUCTDETAIL);
	}
	
	/**
	 * dir is the folder of the template being prepared, set by downTemplate and releaseZip.
	 * isFinish turns true once PhotoAlbumActivity has been started.
	 */
	private String dir;
	private boolean isFinish = false;
	/**
	 * Deletes the partly prepared template folder when leaving before the album screen opened.
	 * Nothing happens if no download set dir or if the album already started.
	 */
	private void cancleCreateTemplate(){
		if(!isFinish){
			if(dir!=null)
				Utils.deleteDirectory(dir);
		}
	}
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// finish is called before the cleanup, and both run only on the back key's release.
			finish();
			cancleCreateTemplate();
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			cancleCreateTemplate();
			break;
		case R.id.iv_message:
			// isLogin decides whether to open the cart. mainPosition 2 is set before MainActivity
			// starts, so it can pick that tab.
			if(MyApplication.isLogin(ProductDetailActivity.this)){
				MyApplication.mainPosition = 2;
				Intent intent = new Intent(this ,MainActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rl_product_detail:
			// Opening hides the collapsed bar first, then slides the panel in. Closing only starts
			// bottomOut, whose end listener does the hiding.
			rl_product_detail.setVisibility(View.GONE);
			ll_product_detail.clearAnimation();
			ll_product_detail.startAnimation(bottomIn);
			ll_product_detail.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_product_detail_title:
			ll_product_detail.clearAnimation();
			ll_product_detail.startAnimation(bottomOut);
			break;
		case R.id.tv_make_album:
			// The button stays disabled until a download ends or fails, so repeated taps cannot
			// start parallel downloads.
			tv_make_album.setEnabled(false);
			downLoadTemplate();
		default:
			break;
		}
	}
	
	/**
	 * 获取模板
	 */
	private void downLoadTemplate(){
		// Posts the template-list request (code 28) for the current spec. productSpec must already
		// be set by a spec reply.
		mMap.clear();
		mMap.put("ProductSpecId",productSpec.getProductSpecId());
		if(MyApplication.getSharedUserInfo().getString("token", null)==null){
			mMap.put("Udid", Utils.getDeviceId(ProductDetailActivity.this));
		}else{
			mMap.put("Token",  MyApplication.getSharedUserInfo().getString("token", null));
		}
		post(28, mMap, Constants.LISTTEMPLATES);
	}
	
	
	/**
	 * For each list it takes the index of the first selected entry, or 0 if none is selected. It
	 * posts the spec request only when at least one list has a selection. The button is disabled
	 * first and re-enabled when the spec reply arrives.
	 */
	public void selectRefresh(){
		tv_make_album.setEnabled(false);
		int selectSize = 0;
		int selectPage = 0;
		int selectStyle = 0;
		boolean flag = false;
		for (int i = 0; i < sizes.size(); i++) {
			if(sizes.get(i).isSelected()){
				flag = true;
				selectSize = i;
				break;
			}
		}
		for (int i = 0; i < styles.size(); i++) {
			if(styles.get(i).isSelected()){
				flag = true;
				selectStyle = i;
				break;
			}
		}
		for (int i = 0; i < pages.size(); i++) {
			if(pages.get(i).isSelected()){
				flag = true;
				selectPage = i;
				break;
			}
		}
		
		// Example: sizes with nothing selected, styles selected at 1, pages at 0 gives flag true
		// and sends size 0, style 1, page 0.
		if(flag){
			mMap.clear();
			mMap.put("ProductId", product.getProductId());
			mMap.put("CoverStyle", styles.get(selectStyle).getName());
			mMap.put("SizeSpecId",sizes.get(selectSize).getId() );
			mMap.put("Pages",pages.get(selectPage).getName());
			mMap.put("PaperId", product.getPaperId());
			mMap.put("BindingId", product.getBindingId());
			if(MyApplication.getSharedUserInfo().getString("token", null)==null){
				mMap.put("Udid", Utils.getDeviceId(ProductDetailActivity.this));
			}else{
				mMap.put("Token",  MyApplication.getSharedUserInfo().getString("token", null));
			}
			post(20, mMap, Constants.PRODUCTSPECDETAIL);
		}
	}
	
	
	@Override
	public void parseError(int requestCode, JSONObject root) {
		
	}

	@Override
	public void parseData(int requestCode, JSONObject root) {
		// Product reply. The fields are parsed first and the views are updated later on the UI
		// thread.
		if(requestCode == 18){
			JSONObject object = root.optJSONObject("Product");
			JSONArray arrayPhoto = object.optJSONArray("Photos");
			Image im;
			// With no Photos array the single AppPhoto is used, so the banner always gets at least
			// one page.
			if(arrayPhoto!=null&&arrayPhoto.length()>0){
				for (int i = 0; i < arrayPhoto.length(); i++) {
					im = new Image();
					im.setUrl(arrayPhoto.optString(i));
					if(images !=null)
						images.add(im);
				}
			}else{
				im = new Image();
				im.setUrl(object.optString("AppPhoto"));
				if(images !=null)
					images.add(im);
			}
			
			
			JSONArray arrayStyle = object.optJSONArray("ColorStyles");
			Style st;
			if(arrayStyle!=null&&arrayStyle.length()>0){
				for (int i = 0; i < arrayStyle.length(); i++) {
					st = new Style();
					st.setName(arrayStyle.optString(i));
					// The first style, and below the first size and page, start selected, matching
					// the first spec request sent further down.
					if(i==0){
						st.setSelected(true);
					}
					if(styles !=null)
						styles.add(st);
				}
			}
			
			JSONArray arraySize = object.optJSONArray("SizeSpecs");
			if(arraySize!=null&&arraySize.length()>0){
				for (int i = 0; i < arraySize.length(); i++) {
					st = new Style();
					JSONObject ob = arraySize.optJSONObject(i);
					st.setId(ob.optString("SizeSpecId"));
					st.setName(ob.optString("Name"));
					if(i==0){
						st.setSelected(true);
					}
					if(sizes !=null)
						sizes.add(st);
				}
			}
			
			
			product = new Product();
			product.setContent(object.optString("Content"));
			// Pages arrives as one string whose first and last characters are dropped before it is
			// split on commas. For example "[20,30]" gives "20,30", then the pages "20" and "30".
			product.setPages(object.optString("Pages").substring(1,object.optString("Pages").length()-1));
			product.setPaperId(object.optString("PaperId"));
			product.setBindingId(object.optString("BindingId"));
			product.setProductId(object.optString("ProductId"));
			product.setName(object.optString("Name"));
			product.setAppPhoto(object.optString("AppPhoto"));
			product.setSummary(object.optString("Summary"));
			product.setBasePrice(object.optDouble("BasePrice"));
			product.setOriginalPrice(object.optDouble("OriginalPrice"));
			pages = new ArrayList<Style>();
			String[] pageNames = product.getPages().split(",");
			Style page;
			for (int i = 0; i < pageNames.length; i++) {
				page = new Style();
				page.setName(pageNames[i]);
				if(i==0)
					page.setSelected(true);
				else
					page.setSelected(false);
				pages.add(page);
			}
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						initViewPager();
						iv_icon.setImageBitmap(MyApplication.getDefaultBitmap(ProductDetailActivity.this));
						MyApplication.getImageLoder().loadImage(product.getAppPhoto(),iv_icon,true);
						
						styleAdapter = new StyleSelectAdapter(ProductDetailActivity.this, styles);
						gv_style.setAdapter(styleAdapter);
						pageAdapter = new PageSelectAdapter(ProductDetailActivity.this, pages);
						gv_product_page.setAdapter(pageAdapter);
						sizeAdapter = new SizeSelectAdapter(ProductDetailActivity.this, sizes);
						gv_product_size.setAdapter(sizeAdapter);
						tv_old_price.setText("￥"+product.getOriginalPrice());
						tv_old_price2.setText("￥"+product.getOriginalPrice());
						tv_product_info.setText(product.getName());
						tv_product_name.setText(product.getContent());
						title_tv.setText(product.getName());
						
						// With at least one style and one size, the price comes from a spec
						// request built from the first entry of each list. Otherwise the base
						// price is shown, and the make-album button is not enabled here.
						if(styles.size()>0&&sizes.size()>0){
							mMap.clear();
							mMap.put("ProductId", product.getProductId());
							mMap.put("CoverStyle", styles.get(0).getName());
							mMap.put("SizeSpecId",sizes.get(0).getId() );
							mMap.put("PaperId", product.getPaperId());
							mMap.put("BindingId", product.getBindingId());
							mMap.put("Pages",pages.get(0).getName());
							if(MyApplication.getSharedUserInfo().getString("token", null)==null){
								mMap.put("Udid", Utils.getDeviceId(ProductDetailActivity.this));
							}else{
								mMap.put("Token",  MyApplication.getSharedUserInfo().getString("token", null));
							}
							post(20, mMap, Constants.PRODUCTSPECDETAIL);
						}else{
							tv_now_price.setText("￥"+product.getBasePrice()); 
							tv_now_price2.setText("￥"+product.getBasePrice()); 
						}
					
					} catch (Exception e) {
						
					}
					
				}
			});
			
		
		}else if(requestCode == 20){
			// Spec reply. It replaces productSpec, shows the spec price and postage, and enables
			// the make-album button.
			productSpec = new ProductSpec();
			JSONObject object = root.optJSONObject("ProductSpec");
			productSpec.setProductSpecId(object.optString("ProductSpecId")); 
			productSpec.setPrice(object.optDouble("Price")); 
			productSpec.setPostPrice(object.optDouble("PostPrice")); 
			productSpec.setMakeTime(object.optInt("MakeTime")); 
			productSpec.setCoverPhotoUrl(object.optString("CoverPhotoUrl")); 
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						isPressStyle = true;
						tv_now_price.setText("￥"+productSpec.getPrice()); 
						tv_now_price2.setText("￥"+productSpec.getPrice()); 
						tv_freight.setText("￥"+productSpec.getPostPrice()); 
						// The spec's cover photo replaces the product photo in iv_icon only when
						// the URL is non-empty.
						if(productSpec.getCoverPhotoUrl() != null &&!productSpec.getCoverPhotoUrl().equals("")){
							MyApplication.getImageLoder().loadImage(
									productSpec.getCoverPhotoUrl(),iv_icon,true);
						}
						tv_make_album.setEnabled(true);
					} catch (Exception e) {
						
					}
				}
			});
			
		}else if(requestCode == 28){
			// Only the first template is used. It is stored in the application-wide templatelists,
			// which downTemplate, releaseZip and the font code read later, together with the
			// current spec price, product name and type.
			JSONArray array = root.optJSONArray("Templates");
			if(array!=null&&array.length()>0){
				MyApplication.templatelists = new TemplateList();
				JSONObject ob = array.optJSONObject(0);
				MyApplication.templatelists.setTemplateId(ob.optString("TemplateId"));
				MyApplication.templatelists.setAmount(ob.optDouble("Amount"));
				MyApplication.templatelists.setTitle(ob.optString("Title"));
				MyApplication.templatelists.setZipUrl(ob.optString("ZipUrl"));
				MyApplication.templatelists.setAppPhoto(ob.optString("AppPhoto"));
				MyApplication.templatelists.setVersion(ob.optInt("VersionNumber"));
				MyApplication.templatelists.setProductSpecId(ob.optString("ProductSpecId"));
				MyApplication.templatelists.setPrice(productSpec.getPrice()); 
				MyApplication.templatelists.setName(product.getName()); 
				MyApplication.templatelists.setType(type); 
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							showDownloadPop();
							downTemplate();
						} catch (Exception e) {
							
						}
						
					}
				});
			}else{
				showToast("暂时没有数据哦");
			}
		}else if(requestCode == 44){
			// Font reply. It downloads the named font file into the current template's folder.
			JSONObject ob = root.optJSONObject("Typeface");
			if(ob != null){
				String name = ob.optString("Name");
				String url = ob.optString("Url");
				downLoadFont(url,name);
			}
		}
	}
	
	/**
	 * 文件下载的PopWindow
	 */
	private void showDownloadPop() {
		// A full-screen popup anchored to the title holds the progress and failure layouts. The
		// two layouts are kept in fields so a failed download can switch from one to the other.
		View view = getLayoutInflater().inflate(R.layout.pop_downing, null);
		ll_downing = (LinearLayout) view.findViewById(R.id.ll_downing);
		ll_fail = (LinearLayout) view.findViewById(R.id.ll_fail);
		pwDownload = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		pwDownload.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pwDownload.setFocusable(true);
		pwDownload.setTouchable(true);
		pwDownload.setOutsideTouchable(true);
		view.setFocusableInTouchMode(true);
		pwDownload.showAtLocation(title_tv, Gravity.BOTTOM , 0, 0);
	}
	
	/**
	 * 下载模板
	 */
	private void downTemplate(){
		// Runs on a new thread. The archive is stored under the template folder by the URL's last
		// path segment, kept with its leading slash, so a URL ending in /abc.zip gives
		// template//abc.zip.
		new Thread() {
			public void run() {
				final String zipUrl = MyApplication.templatelists.getZipUrl(); 
				final String zip = zipUrl.substring(zipUrl.lastIndexOf("/"),zipUrl.length());
				Utils.makeRootDirectory(Utils.getProjectFolder()+"template/");
				final File file = new File(Utils.getProjectFolder()+"template/"+zip);
				// The installed version per template is kept in shared preferences under the
				// template id, defaulting to 0. If it is lower than the server's, the old archive
				// and unpacked folder are deleted so they are fetched again. For example, stored 2
				// and server 3 means delete, while stored 3 and server 3 keeps them.
				int version = MyApplication.getSharedUserInfo().getInt(MyApplication.templatelists.getTemplateId(), 0);
				
				if(version<MyApplication.templatelists.getVersion()){
					if(file != null){
						try {
							file.delete();
							dir = Utils.getProjectFolder()+"template/"+MyApplication.templatelists.getTemplateId();
							final File templateFolder = new File(Utils.getProjectFolder()+"template/"+MyApplication.templatelists.getTemplateId());
							if(templateFolder!=null){
								Utils.deleteDirectorySon(Utils.getProjectFolder()+"template/"+MyApplication.templatelists.getTemplateId());
								templateFolder.delete();
							}
						} catch (Exception e) {
							
						}
					}
				}
				
				// An archive already on disk is unpacked without downloading.
				if(file!=null&& file.isFile()){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							releaseZip(file.getPath());
						}
					});
				}else{
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					try {
						Net.getInstance().downloadFile(file, MyApplication.templatelists.getZipUrl(), new ProgressLisnter() {
							@Override
							public void onFileSize(final long newblockSize) {
							}

							@Override
							public void onDownLoadFileSize(final long newdownLoadFileSize, int type) {
								// releaseZip is started when the listener reports type 2.
								if(type == 2){
									releaseZip(file.getPath());
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						// On a failed download the partial file is removed and the failure layout
						// is shown. The popup is dismissed one second later, and the timer cancels
						// itself after that one run.
						file.delete();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(pwDownload!=null){
									tv_make_album.setEnabled(true);
									if(ll_downing!=null&&ll_fail!=null){
										ll_downing.setVisibility(View.GONE);
										ll_fail.setVisibility(View.VISIBLE);
									}
									Timer timer=new Timer();
									timer.schedule(new TimerTask(){
										@Override
										public void run() {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if(pwDownload!=null){
														pwDownload.dismiss();
													}
												}
											});
											timer.cancel();
										}
									}, 1000);
								}
							}
						});
					}
				}
			};
		}.start();
	}
	
	/***
	 * 对压缩包解压
	 */
	private void releaseZip(final String zip){
		// Unpacks on a new thread, but only when the template folder does not exist yet. An
		// existing folder goes straight to the album screen. The version is stored only after
		// unzip succeeds, so an interrupted unpack is not mistaken for an installed one.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					dir = Utils.getProjectFolder()+"template/"+MyApplication.templatelists.getTemplateId();
					File file = new File(Utils.getProjectFolder()+"template/"+MyApplication.templatelists.getTemplateId());
					if(!file.exists()){
						Utils.makeRootDirectory(Utils.getProjectFolder()+"template/"+MyApplication.templatelists.getTemplateId());
						// The steps run in this order: prepare the archive header, copy it into
						// the folder, then unzip it there. getFont runs last because it reads the
						// unpacked config.xml.
						CompressUtil.addFileHead(zip);
						CopyFilesFromAToB.copyFilesAndReName(new File(zip), file.getPath());
						CompressUtil.unzip(zip, file.getPath(),"ZIP_PASSWORD_PLACEHOLDER");
						MyApplication.getSharedUserInfo().edit().putInt(MyApplication.templatelists.getTemplateId(), MyApplication.templatelists.getVersion()).apply();
						getFont();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(tv_make_album!=null)
								tv_make_album.setEnabled(true);
							if(pwDownload!=null){
								pwDownload.dismiss();
							}
						}
					});
					
					Intent intent = new Intent(ProductDetailActivity.this, PhotoAlbumActivity.class);
		    		startActivity(intent);
		    		// Marks the template as complete so that leaving this screen no longer deletes
		    		// its folder.
		    		isFinish = true;
		    		
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    		
		    		// A broken archive goes with the folder begun for it, so the next tap downloads it again.
		    		new File(zip).delete();
		    		cancleCreateTemplate();
		    		runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(pwDownload!=null){
								tv_make_album.setEnabled(true);
								pwDownload.dismiss();
							}
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * 下载字体
	 */
	private void downLoadFont(String url,String name){
		// The font is saved as name plus .ttf inside the template folder. It is skipped when that
		// file already exists, and download errors are only logged.
		try {
			String path = Utils.getProjectFolder()+"template/"+MyApplication.templatelists.getTemplateId()+"/";
			Utils.makeRootDirectory(path);
			File file = new File(path+ name + ".ttf");
			// Returns without writing when the font name resolves outside the template folder. For
			// example a name of "../x" gives .../id/../x.ttf, whose canonical form does not start
			// with .../id/.
			if(!isInsideFolder(file, path)){
				return;
			}
			if(file ==null || !file.isFile()){
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					Net.getInstance().downloadFile(file, url, new ProgressLisnter() {
						@Override
						public void onFileSize(final long newblockSize) {
						}

						@Override
						public void onDownLoadFileSize(final long newdownLoadFileSize, int type) {
							if(type == 2){
								System.out.println("");
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Compares canonical paths, so ".." segments and links are resolved first. The separator is
	 * appended so that a sibling folder sharing the name as a prefix, such as id2 against id, does
	 * not match.
	 */
	private static boolean isInsideFolder(File file, String folder) throws IOException {
		String base = new File(folder).getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * 获取字体下载
	 */
	private void getFont(){
		// Reads config.xml from the unpacked template and collects the font of every textcontainer
		// object on pages that are neither cover nor backcover. The font names have spaces
		// removed. It posts one font request (code 44) per collected name without a progress bar,
		// so a repeated name is requested again.
		try {
			if(MyApplication.templatelists!=null){
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser(); 
				XmlHandler handler = new XmlHandler(0,0);
				String childPath = MyApplication.templatelists.getTemplateId();
				String path = Constants.templateDir + childPath + "/config.xml";
				File file = new File(path);
				if(file.exists()){
					FileInputStream inputStream = new FileInputStream(file);
					try {
						parser.parse(inputStream, handler);
					} finally {
						inputStream.close();
					}
					Template template = handler.getTemplate();
					List<String> fonts = new ArrayList<String>();
					for (int i = 0; i < template.getPages().size(); i++) {
						if(!template.getPages().get(i).getPageType().equals("cover") 
								&&!template.getPages().get(i).getPageType().equals("backcover")){
							List<com.elreno.android.model.Object> objects = template.getPages().get(i).getObjects();
							// Objects are walked from last to first, so the fonts are requested in
							// that order within each page.
							for (int j = objects.size() -1; j >= 0; j--) {
								if(objects.get(j).getType().equals("textcontainer")){
									String font = objects.get(j).getFont();
									font = font.replace(" ", "");
									fonts.add(font);
								}
							}
						}
					}
					
					for (int i = 0; i < fonts.size(); i++) {
						// mMap is cleared for each font because it is the single map shared by
						// every request.
						mMap.clear();
						mMap.put("FontCode", "");
						mMap.put("FontName", fonts.get(i));
						if(MyApplication.getSharedUserInfo().getString("token", null)==null){
							mMap.put("Udid", Utils.getDeviceId(this));
						}else{
							mMap.put("Token",  MyApplication.getSharedUserInfo().getString("token", null));
						}
						postNoProgressBar(44, mMap, Constants.DOWNLOADFONT);
					}
					
				}
			}
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	

	private void initViewPager() {
		// Builds one image page and one 8dp indicator dot with 5dp side margins per image. The
		// first dot uses the selected drawable.
		bannerIndex = new AtomicInteger(0);
		advPics.clear();
		for (int i = 0; i < images.size(); i++) {
			RecycledImageView advPic = new RecycledImageView(this);
			advPic.setScaleType(ImageView.ScaleType.CENTER_CROP); 
	        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	        advPic.setLayoutParams(param);
	        advPic.isNet = true;
	        advPic.path = images.get(i).getUrl();
	        advPic.setOnTouchListener(this);
	        
			advPics.add(advPic);
		}
		
		
		imageViews = new ImageView[advPics.size()];
		for (int i = 0; i < advPics.size(); i++) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(Utils.dip2px(this, 8), Utils.dip2px(this, 8));
			param.leftMargin = Utils.dip2px(this, 5);
			param.rightMargin = Utils.dip2px(this, 5);
			imageView.setLayoutParams(param);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.point2);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.point1);
			}
			viewGroup.addView(imageViews[i]);
		}
		
		
		advPager.setAdapter(new ProductDetailImageAdapter(advPics,images, this));
		advPager.setOnPageChangeListener(new BannerPageChangeListener());
		// Returns false so the pager still scrolls. It shares y1 and y2 with onTouch and uses the
		// same 100-pixel vertical swipe rule.
		advPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					isContinue = true;
					y2 = event.getY();
					if (y1 - y2 > 100) {
						if(ll_product_detail.getVisibility()!=View.VISIBLE){
							rl_product_detail.setVisibility(View.GONE);
							ll_product_detail.clearAnimation();
							ll_product_detail.startAnimation(bottomIn);
							ll_product_detail.setVisibility(View.VISIBLE);
						}
					} else if (y2 - y1 > 100) {
						if(ll_product_detail.getVisibility()!=View.GONE){
							ll_product_detail.clearAnimation();
							ll_product_detail.startAnimation(bottomOut);
						}
					}
					break;
				// Without a break, DOWN falls into MOVE, so pressing also pauses auto-scroll until
				// the finger lifts.
				case MotionEvent.ACTION_DOWN:
					y1 = event.getY();
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				default:
					isContinue = true;
					break;
				}
				return false;
			}
		});

		if (isAutoScroll) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Each pass posts the current index to the UI-thread handler and then advances
					// it. The loop keeps running while isContinue is false.
					while (true) {
						if (isContinue) {
							viewHandler.sendEmptyMessage(bannerIndex.get());
							advanceBannerIndex();
						}
					}
				}
			}).start();
		}
	}

	/**
	 * The handler is created with the activity, so its messages are handled on that thread. Each
	 * message's what is the page to show.
	 */
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			advPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};
	
	private final class BannerPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the auto-scroll index in step with manual swipes. It then marks the selected
			// dot and resets every other dot.
			bannerIndex.getAndSet(position);
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setBackgroundResource(R.drawable.point2);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.point1);
				}
			}
		}
	}

	/**
	 * Wraps past the last page and then waits two seconds. With 3 pages, index 2 becomes 3, which
	 * is above 2, so 3 is subtracted and it becomes 0.
	 */
	private void advanceBannerIndex() {
		bannerIndex.incrementAndGet();
		if (bannerIndex.get() > (imageViews.length - 1)) {
			bannerIndex.getAndAdd(-imageViews.length);
		}
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
	}
	
	private void initAnimation() {
		topIn = AnimationUtils.loadAnimation(this, R.anim.push_top_in);   
		bottomIn = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);       
		topOut = AnimationUtils.loadAnimation(this, R.anim.push_top_out);   
		bottomOut = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);   
		// Closing only becomes final when bottomOut ends: the panel is hidden and the collapsed
		// bar shown again. Closing checks therefore see the panel as visible until the animation
		// finishes.
		bottomOut.setAnimationListener(new Animation.AnimationListener () {
			@Override   
		    public void onAnimationStart(Animation animation) {  
		        //动画开始时执行  
		    }  
		    @Override  
		    public void onAnimationRepeat(Animation animation) {  
		    }  
		    @Override  
		    public void onAnimationEnd(Animation animation) {  
		    	ll_product_detail.setVisibility(View.GONE);
				rl_product_detail.setVisibility(View.VISIBLE);
		    }  
		});  
	}
	/**
	 * Touch-down and touch-up coordinates shared by onTouch and the banner's touch listener.
	 */
	float y1 = 0;
	float y2 = 0;
	float x1 = 0;
	float x2 = 0;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			y1 = event.getY();
			x1 = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			y2 = event.getY();
			x2 = event.getX();
			if (y1 - y2 > 100) {
				if(ll_product_detail.getVisibility()!=View.VISIBLE){
					rl_product_detail.setVisibility(View.GONE);
					ll_product_detail.clearAnimation();
					ll_product_detail.startAnimation(bottomIn);
					ll_product_detail.setVisibility(View.VISIBLE);
				}
			} else if (y2 - y1 > 100) {
				if(ll_product_detail.getVisibility()!=View.GONE){
					ll_product_detail.clearAnimation();
					ll_product_detail.startAnimation(bottomOut);
				}
			} else if(x1 - x2 > 50 || x2 - x1 > 50){
				
			}else{
				if(v.getId() == R.id.rl_product_detail || v.getId() == R.id.tv_product_detail || v.getId() == R.id.iv_arrow
						|| v.getId() == R.id.tv_now_price || v.getId() == R.id.tv_old_price ){
					rl_product_detail.setVisibility(View.GONE);
					ll_product_detail.clearAnimation();
					ll_product_detail.startAnimation(bottomIn);
					ll_product_detail.setVisibility(View.VISIBLE);
				}else if(v.getId() == R.id.rl_product_detail_title || v.getId() == R.id.tv_product_detail2 
						|| v.getId() == R.id.iv_arrow2 || v.getId() == R.id.tv_old_price2
						|| v.getId() == R.id.tv_now_price2 ){
					ll_product_detail.clearAnimation();
					ll_product_detail.startAnimation(bottomOut);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			
			break;
		default:
			break;
		}
		return true;
	}
	
}
