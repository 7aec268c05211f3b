package com.elreno.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.application.MyApplication;
import com.elreno.android.databaseHelper.DatabaseHelper;
import com.elreno.android.model.Goods;
import com.elreno.android.model.Image;
import com.elreno.android.model.ImageItem;
import com.elreno.android.model.TemplateList;
import com.elreno.android.model.Text;
import com.elreno.android.util.Utils;
import com.elreno.android.util.XmlHandler;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.lang.reflect.Method;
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

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.xml.sax.SAXException;

/**
 * Extends AsyncTaskActivity, whose showProgressBar, hideProgressBar, showToast and showGuidePage
 * helpers are used here; it also receives the clicks registered with this in initView.
 */
public class PreviewActivity extends AsyncTaskActivity {
	
	private ImageView iv_back, iv_right;
	private TextView tv_back, tv_right;
	private WebView wv;
	private LinearLayout ll_wv, ll_weixin, ll_pengyouquan, ll_sina, ll_qq;
	
	private String path, childPath, htmlPath, baseUrl = "file:///mnt/sdcard/com.elreno.android/template/";
	/**
	 * Image files found in path, in sorted order; getImagePathFromSD fills this list and
	 * createHtml reads it.
	 */
	private List<Image> images;
	/**
	 * isEnd switches the right button from storing the album to closing the flow; isFromShopCar
	 * makes the first press report success without writing anything.
	 */
	private boolean isEnd = false, isFromShopCar;
	
	private DatabaseHelper databaseHelper = new DatabaseHelper();
	/**
	 * Id of the album being previewed; it keys initTemplates, both save paths and the share link.
	 */
	private String AlbumId;
	/**
	 * Source shop-car entry, read only by toaddshopcar when the launch comes from the works list.
	 */
	private Goods goods;
	/**
	 * Chooses deferred building in onWindowFocusChanged and the copy branch on the right button.
	 */
	private boolean isFromMyWorks;
	
	/** 分享 */
	private String name;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is removed from ll_wv before destroy, so the layout no longer holds it.
		if(wv != null) {
			ll_wv.removeView(wv);
			wv.removeAllViews();
			wv.destroy();
			wv = null;
		}
		
		// Swapping in another layout takes the preview view tree out of the window before the view
		// fields are cleared.
		setContentView(R.layout.activity_gc);
		
		iv_back = null;
		iv_right = null;
		tv_back = null;
		tv_right = null;
		
		if(images != null) {
			images.clear();
			images = null;
		}
		
		ll_wv = null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume and passes this drawable to the base class guide-page helper.
		showGuidePage(R.drawable.gp106);	
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes the picker activities still open behind this one, and super then handles the
		// key, matching the on-screen back button.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(PhotoAlbumActivity.instance != null) {
				PhotoAlbumActivity.instance.finish();
			}
			
			if(SelectPhotoActivity.instance != null) {
				SelectPhotoActivity.instance.finish();
			}
		}
		
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity in the application's activity list before any view work.
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_preview);
		
		path = getIntent().getStringExtra("path");
		childPath = getIntent().getStringExtra("childPath");
		AlbumId = getIntent().getStringExtra("AlbumId");
		isFromShopCar = getIntent().getBooleanExtra("isFromShopCar", false);
		name = getIntent().getStringExtra("name");
		baseUrl = "file://" + path;
		htmlPath = "file://" + path + "preview.html";
		images = new ArrayList<Image>();
		isEnd = false;	
		isFromMyWorks = getIntent().getBooleanExtra("isFromMyWorks", false);
		goods = (Goods)getIntent().getSerializableExtra("goods");
		
		// The order matters: initView creates the WebView, and getImagePathFromSD must fill images
		// before createHtml writes bookdata.html. initData loads the page only after both HTML
		// files exist.
		if(isFromMyWorks == false) {
			initView();
			getImagePathFromSD();
			initHtmlData();	
			createHtml();
			initData();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Built once: a template that could not be read stays null, and must not build the page again.
		if(MyApplication.template == null && wv == null) {
			// Works-list launches build the page here instead of in onCreate, after the template
			// has been restored from the database and config.xml.
			if(isFromMyWorks == true) {
				initTemplates();
				initTemplateData();
				
				/** 当模版不为画册时 固定为竖屏 */
				if(MyApplication.template == null || MyApplication.template.getConfig().getProducttype() == null || !MyApplication.template.getConfig().getProducttype().equals("book")) {  
					// A null template or a missing product type also counts as not a book, so
					// rotation stays free only for a parsed "book" template.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				
				initView();
				getImagePathFromSD();
				initHtmlData();
				
				createHtml();
				initData();
			}
			
		}
	}
	
	/**
	 * Replaces the shared MyApplication.templatelists with this album's row; initTemplateData
	 * skips parsing when this is null.
	 */
	private void initTemplates() {
		MyApplication.templatelists = databaseHelper.getTemplate(AlbumId);
	}
	
	/**
	 * Parses config.xml from the template folder named by the first segment of childPath into
	 * MyApplication.template. A parser, SAX or file error is printed and leaves the template as it
	 * was.
	 */
	private void initTemplateData() {
		try {
			if(MyApplication.templatelists != null) {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XmlHandler handler = new XmlHandler(0,0);
				// childPath must be non-null here. For childPath "T01/pages" the folder is "T01",
				// which gives Constants.templateDir + "T01/config.xml".
				String chPath = childPath.split("/")[0];
				String path = Constants.templateDir + chPath + "/" + "config.xml";
				File file = new File(path);
				FileInputStream inputStream = new FileInputStream(file);
				parser.parse(inputStream, handler);
	            MyApplication.template = handler.getTemplate();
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
	 * Looks up the toolbar and share views and builds the WebView in code. It must run before
	 * initData and before any click, since both dereference these fields.
	 */
	private void initView() {
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_right = (ImageView)findViewById(R.id.iv_right);
		tv_back = (TextView)findViewById(R.id.tv_back);
		tv_right = (TextView)findViewById(R.id.tv_right);
		ll_wv = (LinearLayout)findViewById(R.id.ll_wv);
		ll_weixin = (LinearLayout)findViewById(R.id.ll_weixin);
		ll_pengyouquan = (LinearLayout)findViewById(R.id.ll_pengyouquan);
		ll_sina = (LinearLayout)findViewById(R.id.ll_sina);
		ll_qq = (LinearLayout)findViewById(R.id.ll_qq);
		
		// The WebView is created here rather than in the layout; onDestroy removes it from ll_wv
		// and destroys it.
		wv = new WebView(this);
		wv.setLayoutParams(new android.widget.LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		
		wv.setBackgroundColor(getResources().getColor(R.color.c303030));
		
		ll_wv.addView(wv);
		
		iv_back.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		
		ll_weixin.setOnClickListener(this);
		ll_pengyouquan.setOnClickListener(this);
		ll_sina.setOnClickListener(this);
		ll_qq.setOnClickListener(this);
	}
	
	/**
	 * Acts only when preview.html is absent, so an existing shell, script included, is reused
	 * unchanged.
	 */
	private void initHtmlData() {
		File file = new File(path+"preview.html");
		boolean exists = file.exists(); 
		
		try {
			if(!exists) {
				Utils.deleteFile(file.getPath());
				
				// Utils.copyBigDataToSD receives this path and the name preview.html. The next
				// steps parse the file from the same path, so if nothing is there, Jsoup's
				// IOException is printed and the rest is skipped.
				Utils.copyBigDataToSD(file.getPath(), "preview.html",PreviewActivity.this);
				
				StringBuffer sb = new StringBuffer();
				
				// With no template loaded, the shell is written back without a loader script.
				if(MyApplication.template != null) {
					sb.append("<script type=\"text/javascript\">");
					sb.append("window.onload=function(){");
						
					// A "book" product type starts the page-flip plugin on #pageflip, which reads
					// bookdata.html. Any other type fetches bookdata.html by ajax and appends it
					// as one centred, scrolling column padded 128px from the top.
					if(MyApplication.template.getConfig().getProducttype() != null && MyApplication.template.getConfig().getProducttype().equals("book")) {  
						sb.append("$('#pageflip').pageflipInit( {PageDataFile: 'bookdata.html',PageWidth: 375.000000,PageHeight: 380.548705,CoverWidth: 375.000000,CoverHeight: 380.548705,StageWidth:'100%',StageHeight:'100%',AutoScale:true,FullScale: true,FillScale: false,DropShadow: true,HardCover: true,CenterSinglePage:true,HardPages: false,Emboss: true,EmbossOpacity: 0.1,FlipTopShadowOpacity: 0.1,FlipShadowOpacity: 0.1,Copyright: Key.Copyright,Key: Key.Key} );");
					} else {
						sb.append("$.ajax({url:'bookdata.html',type:'get',success:function(obj){var singlePage=$('<div>'+obj+'</div>');singlePage.css('margin','0 auto');singlePage.css('text-align','center');singlePage.css('width','100%');singlePage.css('height','100%');singlePage.css('overflowY','scroll');singlePage.css('padding-top','128px');$('#pageflip').append(singlePage);}});");
					}
					
					sb.append("}");
					sb.append("</script>");
				}
				
				File input = new File(path+"preview.html");
				Document doc = Jsoup.parse(input, "UTF-8");
				Elements content = doc.getElementsByTag("body");
				// The script goes at the end of body, and window.onload delays it until the page
				// has finished loading.
				content.append(sb.toString());
				
				// Overwrites the same file (append false) with the modified document.
				FileOutputStream fos = new FileOutputStream(input, false);
				OutputStreamWriter osw = new OutputStreamWriter(fos, "gb2312");
				osw.write(doc.html());
				osw.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("JavascriptInterface")
	private void initData() {
		if (wv != null) {
			
			WebSettings webSettings = wv.getSettings();
			wv.setWebChromeClient(new ChromeClient());
			webSettings.setAllowFileAccess(true);
	        webSettings.setBlockNetworkImage(false);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setSavePassword(false);
			webSettings.setSaveFormData(false); 
			webSettings.setDisplayZoomControls(false);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setDatabaseEnabled(true);
			// No cache, so a bookdata.html or image rewritten on disk is read fresh on each load.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); 
			webSettings.setGeolocationEnabled(true);
			
			// The injected object is visible to page JavaScript as cube.
			wv.addJavascriptInterface(new JavascriptInterfaceAndroid(), "cube");
			
			enablecrossdomain();
			// Loads an empty document under baseUrl first, then the real file URL.
			wv.loadDataWithBaseURL(baseUrl,"","text/html","UTF-8","about:blank");
			wv.loadUrl(htmlPath);	
		}
	}
	
	/**
	 * Declares no methods, so the cube object exposes nothing callable to the page.
	 */
	public final class JavascriptInterfaceAndroid {
		
	}
	
	/**
	 * Uses reflection on the settings object to let file-URL pages read other file URLs while
	 * leaving universal access off. Below API 16 it does nothing, and any reflection error is
	 * printed and ignored.
	 */
	public void enablecrossdomain(){
		try {
			  if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	          {
	          Class<?> clazz = wv.getSettings().getClass();
			  Method method = clazz.getMethod("setAllowFileAccessFromFileURLs", boolean.class);
	                if (method != null)
	                {  
	                    method.invoke(wv.getSettings(), true);  
	                }
			  Method universalMethod = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
	                if (universalMethod != null)
	                {  
	                    universalMethod.invoke(wv.getSettings(), false);  
	                }
	         } 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@SuppressWarnings("deprecation")
	private void createHtml() {
		try {
			String pathHtml = path + "bookdata.html";
			File file = new File(pathHtml);
			
			if(file.exists()) {
				file.delete();
			}
			StringBuffer sb = new StringBuffer();
			PrintStream printStream;
			
			printStream = new PrintStream(new FileOutputStream(pathHtml));
			
			for(int i=0; i<images.size(); i++) {
				if(images.get(i).getName().equals("Cover0.jpg")) {
					// The src values are bare file names, resolved against the directory of the
					// page that loads them.
					sb.append("<div class='cover'>" + "<img src='"+ images.get(i).getName() +"'" + " "+"style='width:100%;height:100%'>" + "</div>");
					sb.append("<div class='cover'>" + "</div>");
					break;
				}
			}
			
			for(int i=0; i<images.size(); i++) {
				if(!images.get(i).getName().equals("Cover0.jpg") && !images.get(i).getName().equals("Cover1.jpg")) {
					sb.append("<div class='page'>" + "<img src='"+ images.get(i).getName() +"'" + " "+"style='width:100%;height:100%'>" + "</div>");
				}
			}
			
			for(int i=0; i<images.size(); i++) {
				if(images.get(i).getName().equals("Cover1.jpg")) {
					sb.append("<div class='cover'>" + "</div>");
					sb.append("<div class='cover'>" + "<img src='"+ images.get(i).getName() +"'" + " "+"style='width:100%;height:100%'>" + "</div>");
				}
			}
			
			printStream.println(sb.toString());
			printStream.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds images from the direct entries of path, keeping only names that checkIsImageFile
	 * accepts. path must name an existing directory so that listFiles returns an array to sort.
	 */
	private void getImagePathFromSD() {
		images.clear();
		File fileAll = new File(path);
		File[] files = fileAll.listFiles();
		// listFiles gives no order: inner pages go to bookdata.html by number (Page2 before Page10).
		java.util.Arrays.sort(files, java.util.Comparator.comparing((File f) -> f.getName().length()).thenComparing(File::getName));
		
		for(int i=0; i<files.length; i++) {
			Image im = new Image();
			File file = files[i];
			if(checkIsImageFile(file.getPath())) {
				im.setImagePath(file.getPath());
				im.setName(file.getName());
				images.add(im);
			}
		}
	}
	
	/**
	 * Compares the text after the last dot of the path, lower-cased, with jpg, png and jpeg.
	 * Cover0.JPG passes; a path with no dot is compared whole and fails.
	 */
	private boolean checkIsImageFile(String fName) {
        boolean isImageFile = false;
        // 获取扩展名
        String fileEnd = fName.substring(fName.lastIndexOf(".") + 1,
                fName.length()).toLowerCase();
        if (fileEnd.equals("jpg") || fileEnd.equals("png") || fileEnd.equals("jpeg")) {
            isImageFile = true;
        } else {
            isImageFile = false;
        }
        return isImageFile;
    }
	
	/**
	 * Only forwards progress to the default handling.
	 */
	private class ChromeClient extends WebChromeClient{
		
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        	
            super.onProgressChanged(view, newProgress);
        }
        
	}

	@Override
	public void onClick(View v) {
		// Routes the toolbar and share-row clicks registered in initView.
		switch(v.getId()) {
		case R.id.iv_back:
		case R.id.tv_back:
			
			// Closes the picker activities if they are still alive, then this one.
			if(PhotoAlbumActivity.instance != null) {
				PhotoAlbumActivity.instance.finish();
			}
			
			if(SelectPhotoActivity.instance != null) {
				SelectPhotoActivity.instance.finish();
			}
			
			finish();
			break;
			
		case R.id.iv_right:
		case R.id.tv_right:
			// A second press of the right button means the album is already stored.
			if(isEnd) {
				/** 如果是从我的作品中跳转过来的预览 则 回我的作品 */
				if(!isFromMyWorks) {
					
					MyApplication.mainPosition = 0;
					
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
				}
				
				/** 销毁活动*/
				
				if(SelectPhotoActivity.instance != null) {
					// Each editing activity that is still open is finished along with this one.
					SelectPhotoActivity.instance.finish();
				}
				
				if(TemplateEditActivity.instance != null) {
					TemplateEditActivity.instance.finish();
				}
				
				if(AlbumNameActivity.instance != null) {
					AlbumNameActivity.instance.finish();
				}
				
				finish();
			} else {
				// First press: both right-hand views stay disabled until the store finishes, which
				// blocks a second save; each branch re-enables them.
				iv_right.setEnabled(false);
				tv_right.setEnabled(false);
				
				// Shop-car launches write nothing; they only report success and switch straight to
				// the end state.
				if(isFromShopCar) {
					showToast(getResources().getString(R.string.push_in_car_success));
					tv_right.setText(getResources().getString(R.string.end_preview));
					isEnd = true;
					
					iv_right.setEnabled(true);
					tv_right.setEnabled(true);
				} else {
					if(isFromMyWorks) {
						showProgressBar();
						// Copies the shop-car entry under a new album id. isEnd is set now, but
						// the buttons stay disabled until the copy thread re-enables them.
						toaddshopcar();
						isEnd = true;
					} else {
						/** 点击继续 把编辑的照片的 状态 更新到数据库 */
						showProgressBar();
						// On this branch, isEnd is set only on the UI thread after saveSchedule
						// has finished.
						saveSchedule();	
					}
					
				}
				
			}
			break;
			
		case R.id.ll_weixin:
			toShare(SHARE_MEDIA.WEIXIN);
			break;
			
		case R.id.ll_pengyouquan:
			toShare(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
			
		case R.id.ll_sina:
			toShare(SHARE_MEDIA.SINA);
			break;
			
		case R.id.ll_qq:
			toShare(SHARE_MEDIA.QQ);
			break;
			
		default:
			break;
		}
	}
	
	private String createAlbumId() {
		// Returns a random 36-character UUID string, used as a new album key.
		return UUID.randomUUID().toString();
	}
	
	private void toaddshopcar() {
		// On a background thread, copies the source album's template row, photo and text parents,
		// photo slots and texts under a new album id, then adds a shop-car entry for it. Every
		// read uses goods.getAlbumId(), so goods must be non-null.
		new Thread() {
			@Override
			public void run() {
				TemplateList templatelists = databaseHelper.getTemplate(goods.getAlbumId());
				TreeMap<Integer, TreeMap<Integer, ImageItem>> imageDatas = databaseHelper.getPhotoList(goods.getAlbumId());
				TreeMap<Integer, TreeMap<Integer, Text> > texts = databaseHelper.getTextList(goods.getAlbumId());
				
				// This local shadows the AlbumId field: the inserts use the new id, while the
				// field and the share link keep the source album's id.
				String AlbumId = createAlbumId();
				databaseHelper.createTableByObject("ODOP.db", "template", new TemplateList());
				templatelists.setAlbumId(AlbumId);
				databaseHelper.addTemplate(templatelists);
				
				Set<Integer> keySet = imageDatas.keySet();
				Iterator<Integer> keysetit = keySet.iterator();
				while(keysetit.hasNext()) {
					databaseHelper.addPhotoListParent(AlbumId,keysetit.next());
				}
				
				int imageCount = 0;
				int imageNoEditCount = 0;
				Set<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySet = imageDatas.entrySet();
				Iterator<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySetit = entrySet.iterator();
				while(entrySetit.hasNext()) {
					imageCount++;
					Entry<Integer,TreeMap<Integer, ImageItem>> entry = entrySetit.next();
					TreeMap<Integer, ImageItem> value = entry.getValue();
					Set<Entry<Integer, ImageItem>> set = value.entrySet();
					Iterator<Entry<Integer, ImageItem>> setit = set.iterator();
					while(setit.hasNext()) {
						Entry<Integer, ImageItem> next = setit.next();
						String path = next.getValue().imagePath;
						if(path.equals(Constants.templateDir + "pictures_no.png")) {
							imageNoEditCount++;
						}
						databaseHelper.addPhotoList(AlbumId, next.getValue().imagePath, next.getKey(), entry.getKey(), next.getValue().isQualified, next.getValue().isCross);
					}
				}
				
				Set<Integer> keySetText = texts.keySet();
				Iterator<Integer> keysetitText = keySetText.iterator();
				while(keysetitText.hasNext()) {
					databaseHelper.addTextListParent(AlbumId, keysetitText.next());
				}
				
				Set<Entry<Integer, TreeMap<Integer, Text>>> entrySetText = texts.entrySet();
				Iterator<Entry<Integer, TreeMap<Integer, Text>>> entrySetTextit = entrySetText.iterator();
				while(entrySetTextit.hasNext()) {
					Entry<Integer,TreeMap<Integer, Text>> entry = entrySetTextit.next();
					TreeMap<Integer, Text> value = entry.getValue();
					Set<Entry<Integer, Text>> set = value.entrySet();
					Iterator<Entry<Integer, Text>> setit = set.iterator();
					while(setit.hasNext()) {
						Entry<Integer, Text> next = setit.next();
						Text text = next.getValue();
						databaseHelper.addTextList(AlbumId, text.text, text.state,next.getKey(), entry.getKey());
					}
				}
				
				// The new entry starts with count 1, a time-based goods id and isUpLoad 0; name,
				// price, counts, progress, paths and page size are copied from the source goods.
				Goods go = new Goods();
				go.setAlbumId(AlbumId);
				go.setCount(1);
				go.setName(goods.getName());
				go.setImage(goods.getImage());
				go.setPrice(goods.getPrice());
				go.setMemberId(MyApplication.getSharedUserInfo().getString("MemberId", ""));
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
				
				hideProgressBar();
				showToast(getResources().getString(R.string.push_in_car_success));
				
				// View changes are posted to the UI thread, and the buttons stay disabled until
				// every insert above has returned.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						tv_right.setText(getResources().getString(R.string.end_preview));
						iv_right.setEnabled(true);
						tv_right.setEnabled(true);
					}
				});
			}
		}.start();
		
	}
	
	/**
	 * Shares through the chosen platform using the launch name as title, a link carrying AlbumId,
	 * and the template's app photo, or the app icon when none is loaded. Results come back through
	 * umShareListener.
	 */
	private void toShare(SHARE_MEDIA platform) {
		
		UMImage image;
		
		if(MyApplication.templatelists != null && MyApplication.templatelists.getAppPhoto() != null) {
			image =  new UMImage(this, MyApplication.templatelists.getAppPhoto());
		} else {
			image =  new UMImage(this, R.drawable.icon_72);
		}
		
		new ShareAction(this).setPlatform(platform)
		.withTitle(name)
		.withText(getResources().getString(R.string.share_preview_content))
		.withTargetUrl("http://m.photobook.example/Appshare/Project?albumId="+ AlbumId)
		.withMedia(image)
		.setCallback(umShareListener)
		.share();
	}
	
	private void saveSchedule() {
		// On a background thread, inserts the edited album and a new shop-car entry when AlbumId
		// has none yet; otherwise toSaveEditProgress updates the stored slots. Both paths read the
		// shared MyApplication.imageDatas and texts, which must be filled.
		new Thread() {
			public void run() {
				String goodId = databaseHelper.isExsitShopCar(AlbumId);
				// isExsitShopCar returns the existing goods id or null, and null selects the fresh
				// insert.
				if(goodId == null) {
					
					// Each table is created before its first insert. MyApplication.templatelists
					// must be non-null, since its album id is overwritten here.
					databaseHelper.createTableByObject("ODOP.db", "template", new TemplateList());
					MyApplication.templatelists.setAlbumId(AlbumId);
					databaseHelper.addTemplate(MyApplication.templatelists);
					
					databaseHelper.createTablePhotoList();
					databaseHelper.createTablePhotoListParent();
					databaseHelper.createTableText();
					databaseHelper.createTableTextParent();
					
					Set<Integer> keySet = MyApplication.imageDatas.keySet();
					Iterator<Integer> keysetit = keySet.iterator();
					while(keysetit.hasNext()) {
						databaseHelper.addPhotoListParent(AlbumId,keysetit.next());
					}
					
					// A slot whose path equals the placeholder image in templateDir counts as
					// unedited. With two pages of three slots and one placeholder, imageCount is
					// 6, imageNoEditCount is 1 and isFinish is false, so progress is 0.
					boolean isFinish = true;
					int imageCount = 0;
					int imageNoEditCount = 0;
					Set<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySet = MyApplication.imageDatas.entrySet();
					Iterator<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySetit = entrySet.iterator();
					while(entrySetit.hasNext()) {
						Entry<Integer,TreeMap<Integer, ImageItem>> entry = entrySetit.next();
						TreeMap<Integer, ImageItem> value = entry.getValue();
						Set<Entry<Integer, ImageItem>> set = value.entrySet();
						Iterator<Entry<Integer, ImageItem>> setit = set.iterator();
						while(setit.hasNext()) {
							imageCount++;
							Entry<Integer, ImageItem> next = setit.next();
							String path = next.getValue().imagePath;
							if(path.equals(Constants.templateDir + "pictures_no.png")) {
								imageNoEditCount++;
								isFinish = false;
							}
							databaseHelper.addPhotoList(AlbumId, next.getValue().imagePath, next.getKey(), entry.getKey(), next.getValue().isQualified, next.getValue().isCross);
						}
					}
					
					Set<Integer> keySetText = MyApplication.texts.keySet();
					Iterator<Integer> keysetitText = keySetText.iterator();
					while(keysetitText.hasNext()) {
						databaseHelper.addTextListParent(AlbumId, keysetitText.next());
					}
					
					Set<Entry<Integer, TreeMap<Integer, Text>>> entrySetText = MyApplication.texts.entrySet();
					Iterator<Entry<Integer, TreeMap<Integer, Text>>> entrySetTextit = entrySetText.iterator();
					while(entrySetTextit.hasNext()) {
						Entry<Integer,TreeMap<Integer, Text>> entry = entrySetTextit.next();
						TreeMap<Integer, Text> value = entry.getValue();
						Set<Entry<Integer, Text>> set = value.entrySet();
						Iterator<Entry<Integer, Text>> setit = set.iterator();
						while(setit.hasNext()) {
							Entry<Integer, Text> next = setit.next();
							Text text = next.getValue();
							databaseHelper.addTextList(AlbumId, text.text, text.state,next.getKey(), entry.getKey());
						}
					}
					
					
					Goods goods = new Goods();
					goods.setAlbumId(AlbumId);
					goods.setCount(1);
					goods.setName(MyApplication.templatelists.getName());
					goods.setImage(MyApplication.templatelists.getAppPhoto());
					goods.setPrice(MyApplication.templatelists.getPrice());
					goods.setMemberId(MyApplication.getSharedUserInfo().getString("MemberId", ""));
					goods.setProductSpecId(MyApplication.templatelists.getProductSpecId());
					goods.setGoodsId(System.currentTimeMillis() + "");
					goods.setImageCount(imageCount);
					// Fresh inserts store isUpLoad 1, while the copy in toaddshopcar stores 0.
					goods.setIsUpLoad(1);
					goods.setImageNoEditCount(imageNoEditCount);
					if(isFinish) {
						goods.setProgress(1);
					} else {
						goods.setProgress(0);
					}
					
					// Page size is set only when a template with pages is loaded; otherwise the
					// Goods default stays.
					if(MyApplication.template != null) {
						if(MyApplication.template.getPages() != null)
							goods.setPageSize(MyApplication.template.getPages().size());
					}
					// path here is the activity field, because the loop's local path is out of
					// scope.
					goods.setPath(path);
					goods.setChildPath(childPath);
					
					databaseHelper.createTableByObject("ODOP.db", "shop_car", new Goods());
					databaseHelper.addShopCar(goods);
				} else {
					
					// For an existing entry, its slots and counts are rewritten in place instead
					// of inserted again.
					toSaveEditProgress(goodId);
				}
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Refreshes the main screen's count if that screen exists; the call is
						// posted because a background thread must not touch views.
						if(MainActivity.instance != null) {
							MainActivity.instance.initNum();
						}
					}
				});
				
				hideProgressBar();
				showToast(getResources().getString(R.string.push_in_car_success));
				MyApplication.mainPosition = 0;
				// isEnd is set in the same UI-thread task that re-enables the buttons, so the
				// second press can only come after the save.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						tv_right.setText(getResources().getString(R.string.end_preview));
						iv_right.setEnabled(true);
						tv_right.setEnabled(true);
						isEnd = true;
					}
				});
			}
		}.start();
	}
	
	/**
	 * Runs on saveSchedule's thread. It rewrites each stored photo-slot path and text for AlbumId
	 * from the shared maps, then stores the recounted placeholder total on entry goodId.
	 */
	private void toSaveEditProgress(String goodId) {
		boolean isFinish = true;
		int imageNoEditCount = 0;
		Set<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySet = MyApplication.imageDatas.entrySet();
		Iterator<Entry<Integer, TreeMap<Integer, ImageItem>>> entrySetit = entrySet.iterator();
		while(entrySetit.hasNext()) {
			Entry<Integer,TreeMap<Integer, ImageItem>> entry = entrySetit.next();
			TreeMap<Integer, ImageItem> value = entry.getValue();
			Set<Entry<Integer, ImageItem>> set = value.entrySet();
			Iterator<Entry<Integer, ImageItem>> setit = set.iterator();
			while(setit.hasNext()) {
				Entry<Integer, ImageItem> next = setit.next();
				String path = next.getValue().imagePath;
				if(path.equals(Constants.templateDir + "pictures_no.png")) {
					imageNoEditCount++;
					isFinish = false;
				}
				databaseHelper.updataPhotoList(AlbumId, next.getKey(), entry.getKey(), next.getValue().imagePath);
			}
		}
		
		Set<Entry<Integer, TreeMap<Integer, Text>>> entrySetText = MyApplication.texts.entrySet();
		Iterator<Entry<Integer, TreeMap<Integer, Text>>> entrySetTextit = entrySetText.iterator();
		while(entrySetTextit.hasNext()) {
			Entry<Integer,TreeMap<Integer, Text>> entry = entrySetTextit.next();
			TreeMap<Integer, Text> value = entry.getValue();
			Set<Entry<Integer, Text>> set = value.entrySet();
			Iterator<Entry<Integer, Text>> setit = set.iterator();
			while(setit.hasNext()) {
				Entry<Integer, Text> next = setit.next();
				Text text = next.getValue();
				databaseHelper.updataTextList(AlbumId, next.getKey(), entry.getKey(), text.text,text.state);
			}
		}
		
		databaseHelper.updataimageNoEditCount(goodId, AlbumId, MyApplication.getSharedUserInfo().getString("MemberId", ""), imageNoEditCount);
		
		// Progress is only raised to 1, once no placeholder remains; an incomplete album keeps
		// whatever progress it had stored.
		if(isFinish) {
			databaseHelper.updataProgress(goodId, AlbumId, MyApplication.getSharedUserInfo().getString("MemberId", ""), 1);
		} 
		databaseHelper.updataCreateAlbum(goodId, AlbumId, MyApplication.getSharedUserInfo().getString("MemberId", ""));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if(this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
		} else {
			
		}
	}
	
	/**
	 * Turns each share outcome into a toast; toShare passes it to every ShareAction it builds.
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
	
	/**
	 * 将分享结果交给友盟处理，以便回调分享成功、失败、取消
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
