/*
 * Lists the device's photo albums and hands the chosen album to the photo selection screen.
 * onCreate reads the size, position, source-screen flags, album id, good id and photo limit from
 * its intent and passes them on unchanged when a row is tapped. Only when none of the template,
 * edit-photo or shopping-cart flags is set does it first read the current template's config.xml to
 * replace the photo limit. onDestroy frees the bitmaps it tracks and clears the static references.
 */
package com.elreno.android.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.adapter.ImageBucketAdapter;
import com.elreno.android.application.MyApplication;
import com.elreno.android.model.ImageBucket;
import com.elreno.android.model.Template;
import com.elreno.android.util.AlbumHelper;
import com.elreno.android.util.XmlHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class PhotoAlbumActivity extends AsyncTaskActivity {
	private TextView title_tv, tv_left_btn;
	private ListView lv_main;
	private AlbumHelper helper;
	private List<ImageBucket> dataList;
	private int height, width,pagePosition;
    private int posi,count;
    private String childPath;
	private ImageBucketAdapter adapter;
	private boolean isFromTemplate, isFromEditPhoto, isVertical,isFromShopCar;
	/**
	 * Set in onCreate and cleared in onDestroy, so other screens can reach the running album list.
	 */
	public static PhotoAlbumActivity instance;
	private String albumId, goodId;
	/**
	 * A static bitmap shared with other screens; onDestroy recycles it if it has not been recycled
	 * already.
	 */
	public static Bitmap bimap;
	public List<ImageView> viewsToRecycle = new ArrayList<ImageView>();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the drawing caches of the ImageViews registered in viewsToRecycle. viewsToRecycle is null
		// afterwards, so nothing may be added to it after destroy.
		for (int i = 0; i < viewsToRecycle.size(); i++) {
			Bitmap bitmap = viewsToRecycle.get(i).getDrawingCache();
			if (null != bitmap && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			viewsToRecycle.get(i).setBackgroundResource(0);
			viewsToRecycle.get(i).setImageBitmap(null);
			viewsToRecycle.get(i).setImageDrawable(null);
		}
		viewsToRecycle.clear();
		viewsToRecycle = null;
		setContentView(R.layout.activity_gc);
		if (bimap != null && !bimap.isRecycled()) {
			bimap.recycle();
			bimap = null;
		}
		if (dataList != null) {
			dataList.clear();
			dataList = null;
		}
		title_tv = null;
		tv_left_btn = null;
		lv_main = null;
		adapter = null;
		helper = null;
		instance = null;
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to true. When false, the requested orientation is reset to unspecified, so the
		// system picks it.
		isVertical = getIntent().getBooleanExtra("isVertical", true);
		if (!isVertical) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		instance = this;
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_photo_album);
		// Missing int extras default to 0 and missing string extras to null; all of them are
		// forwarded to SelectPhotoActivity when a row is tapped.
		width = getIntent().getIntExtra("width", 0);
        childPath = getIntent().getStringExtra("childPath");
		height = getIntent().getIntExtra("height", 0);
		isFromTemplate = getIntent().getBooleanExtra("isFromTemplate", false);
		isFromEditPhoto = getIntent().getBooleanExtra("isFromEditPhoto", false);
        posi = getIntent().getIntExtra("position", 0);
        pagePosition = getIntent().getIntExtra("pagePosition", 0);
        isFromShopCar = getIntent().getBooleanExtra("isFromShopCar", false);
		albumId = getIntent().getStringExtra("albumId");
		count = getIntent().getIntExtra("count", 0);
		goodId = getIntent().getStringExtra("goodId");
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		initView();
		initData();
		// toData runs only when no source flag is set; otherwise count keeps the value from the
		// intent.
		if (!isFromEditPhoto && !isFromTemplate && !isFromShopCar) {
			toData();
		}
	}

	/**
	 * Parses the selected template's config.xml with an XmlHandler built from width and height,
	 * and takes the template's maximum photo count as the selection limit. Nothing happens when
	 * MyApplication.templatelists is null or the file is absent.
	 */
	private void toData() {
		try {
			if (MyApplication.templatelists != null) {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XmlHandler handler = new XmlHandler(width, height);
				// This local childPath holds the template id and hides the field, so the childPath
				// passed on to SelectPhotoActivity is still the one from the intent.
				String childPath = MyApplication.templatelists.getTemplateId();
				String path = Constants.templateDir + childPath
						+ "/config.xml";
				File file = new File(path);
				if (file.exists()) {
					FileInputStream fis = new FileInputStream(file);
					try {
						parser.parse(fis, handler);
					} finally {
						fis.close();
					}
					Template template = handler.getTemplate();
					if (template != null) {
						// A parsed template overrides the intent's count with its maximum photo
						// count; a null template leaves count unchanged.
						count = template.getConfig().getMaxphotocount();
					}
				}
			}

		} catch (ParserConfigurationException e) {
			// A failure to set up the parser, parse the XML or read the file is only printed, and
			// count keeps its intent value.
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		title_tv = (TextView) findViewById(R.id.title_tv);
		tv_left_btn = (TextView) findViewById(R.id.tv_left_btn);
		lv_main = (ListView) findViewById(R.id.lv_main);
		title_tv.setText(getResources().getString(R.string.album));
		tv_left_btn.setText(getResources().getString(R.string.cancel));
		tv_left_btn.setVisibility(View.VISIBLE);
		tv_left_btn.setOnClickListener(this);
		lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped album's image list goes to SelectPhotoActivity together with every
				// value this screen received, so that screen gets the same context.
				Intent intent = new Intent(PhotoAlbumActivity.this,
						SelectPhotoActivity.class);
				intent.putExtra("imagelist",
						dataList.get(position).imageList);
				intent.putExtra("width", width);
				intent.putExtra("height", height);
                intent.putExtra("position", posi);
                intent.putExtra("childPath", childPath);
                intent.putExtra("pagePosition", pagePosition);
                intent.putExtra("isFromTemplate", isFromTemplate);
				intent.putExtra("isFromEditPhoto", isFromEditPhoto);
				intent.putExtra("isVertical", isVertical);
				intent.putExtra("count", count);
				intent.putExtra("isFromShopCar", isFromShopCar);
				intent.putExtra("albumId", albumId);
				intent.putExtra("goodId", goodId);
				startActivity(intent);
			}
		});
	}

	private void initData() {
		// The bucket list comes from AlbumHelper, which was initialised in onCreate; the same list
		// backs the adapter, so row positions match dataList indexes.
		dataList = helper.getImagesBucketList(false);
		adapter = new ImageBucketAdapter(this, dataList);
		lv_main.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
