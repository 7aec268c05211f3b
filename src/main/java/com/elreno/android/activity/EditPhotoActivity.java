/*
 * Lets the user fit a chosen photo under a fixed crop frame by dragging, pinch-zooming and
 * rotating it in quarter turns, apply one of several pixel filters in the background, and save the
 * framed region as a JPEG that is handed back to the caller. onCreate reads the image item and
 * target size from the intent, decodes a downsampled bitmap, builds the views and the filter list,
 * and adds a ClipView whose draw callback fits the bitmap to the frame. The matrix and the
 * currentImage* edge values are updated together by touch handling, rotation and onNewIntent, so
 * that when a gesture ends the image edges can be pushed back to cover the crop rectangle. bitmap
 * holds the decoded source, and bitmapChange holds the latest filtered or rotated result, which
 * later filters and rotations build on.
 */
package com.elreno.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.adapter.FilterAdapter;
import com.elreno.android.application.MyApplication;
import com.elreno.android.filter.Gradient;
import com.elreno.android.filter.IImageFilter;
import com.elreno.android.filter.Image;
import com.elreno.android.filter.filters.BlackWhiteFilter;
import com.elreno.android.filter.filters.PaintBorderFilter;
import com.elreno.android.filter.filters.SaturationModifyFilter;
import com.elreno.android.filter.filters.SceneFilter;
import com.elreno.android.filter.filters.VignetteFilter;
import com.elreno.android.filter.filters.ZoomBlurFilter;
import com.elreno.android.imageloader.ImageSizeUtil;
import com.elreno.android.model.Filter;
import com.elreno.android.model.ImageItem;
import com.elreno.android.widget.ClipView;
import com.elreno.android.widget.HorizontialListView;
import com.elreno.android.widget.RecycledImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EditPhotoActivity extends AsyncTaskActivity implements View.OnTouchListener {
	private ImageView 			title_left_btn;
	private TextView 			title_tv;
	private TextView 			tv_left_btn;
	private ClipView 			clipview;
	private RelativeLayout 		rl_edit_photo;
	private RelativeLayout 		rl_image;
	private RecycledImageView 	src_pic;
	private HorizontialListView lv_filter;
	private TextView 			tv_filter;
	private TextView 			tv_replace;
	private TextView 			tv_overturn;
	private TextView 			tv_ok;
	/**
	 * Downsampled decode of the selected file. Filters and rotation read it only while
	 * bitmapChange is null.
	 */
	private Bitmap 				bitmap;
	/**
	 * Result of the last filter or rotation. Once set, the next filter or rotation starts from it,
	 * so effects add up. onNewIntent resets it to null.
	 */
	private Bitmap 				bitmapChange;
	private List<Filter> 		filters;
	private FilterAdapter 		filterAdapter;
	private RelativeLayout 		head;
	private LinkedList<ImageItem>images;

	private int 				position;
	private int 				pagePosition;
	/**
	 * Set in onCreate before initBitmap runs, because decodeSampledBitmapFromPath uses them as the
	 * target bounds when choosing the sample size.
	 */
	public static int 			winWidth;
	public static int 			winHeight;
	/**
	 * Target crop size from the intent. When both are positive the ClipView is built with them.
	 * They are also forwarded to the album screen on replace.
	 */
	private int 				width;
	private int 				height;
	private String 				childPath;

	public static EditPhotoActivity instance = null;
	private ImageItem 			it;
	
	/**
	 * matrix is the live transform of src_pic. savedMatrix is the snapshot taken at gesture start,
	 * so each MOVE reapplies the total offset or scale to that snapshot instead of stacking small
	 * increments.
	 */
	private Matrix 				matrix = new Matrix();
	private Matrix 				savedMatrix = new Matrix();
	private static final 		int NONE = 0;// 初始状态  
	private static final 		int DRAG = 1;// 拖动  
	private static final 		int ZOOM = 2;// 缩放  
	private static final 		int CANCEL = 3;// 取消缩放
	private int 				mode = NONE;
	private PointF 				start = new PointF();// 拖动的开始位置  
	private PointF 				mid = new PointF();// 多点触摸的中间点  
	private float 				oldDist = 1f;// 缩放前，两个手指的开始距离 
	/**
	 * On-screen edges and size of the scaled image, kept by hand instead of read back from the
	 * matrix. Every change to the matrix must update them the same way, or the clamping in onTouch
	 * and the rotate code works on stale numbers.
	 */
	private float 				currentImageLeft = 0, currentImageRight = 0,
								currentImageTop = 0, currentImageBottom = 0,
								currentImageHeight = 0, currentImageWidth = 0;
	/**
	 * Copies of the edge values taken with savedMatrix at ACTION_DOWN and ACTION_POINTER_DOWN, and
	 * restored at each MOVE.
	 */
	private float 				currentImageLeftsave = 0, currentImageRightsave = 0,
								currentImageTopsave = 0, currentImageBottomsave = 0,
								currentImageHeightsave = 0, currentImageWidthsave = 0;
	/**
	 * Set equal to the clip size. Zoom and rotation scale the image up so it never becomes smaller
	 * than the frame in either direction.
	 */
	private float 				minImageHeight = 0, minImageWidth = 0;
	/**
	 * Crop rectangle edges, filled in once the ClipView has measured itself.
	 */
	private float 				clipTop = 0, clipBottom = 0, clipLeft = 0, clipRight = 0;

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		title_left_btn=null;
		title_tv=null;
		tv_left_btn=null;
		// Only bitmapChange is recycled here. The other fields are dropped so the finished
		// activity holds no view or list references, and the static instance is cleared.
		if(bitmapChange!=null){
			if(!bitmapChange.isRecycled()){
				bitmapChange.recycle();
				bitmapChange=null;
			}
		}
		clipview=null;
		rl_edit_photo=null;
		rl_image=null;
		src_pic=null;
		lv_filter=null;
		tv_filter=null;
		tv_replace=null;
		tv_overturn=null;
		tv_ok=null;
		if(filters!=null){
			filters.clear();
			filters=null;
		}
		filterAdapter=null;
		head=null;
		if(images!=null){
			images.clear();
			images=null;
		}
		childPath=null;
		instance=null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		showGuidePage(R.drawable.gp203);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		instance=this;
		setContentView(R.layout.activity_edit_photo);
		
		// The "tag" extra must carry an ImageItem, because initBitmap reads it.imagePath straight
		// away.
		position =getIntent().getIntExtra("position", 0);
		pagePosition= getIntent().getIntExtra("pagePosition", 0);
		it = (ImageItem) getIntent().getSerializableExtra("tag");
		childPath = getIntent().getStringExtra("childPath");
		width = getIntent().getIntExtra("width", 0);
		height = getIntent().getIntExtra("height", 0);
		
		filters=new ArrayList<Filter>();
		images=new LinkedList<ImageItem>();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		winWidth = wm.getDefaultDisplay().getWidth();
		winHeight = wm.getDefaultDisplay().getHeight();
		
		ImageItem placeholder = new ImageItem();
		placeholder.resources = R.drawable.add2;
		images.addLast(placeholder);		
		// The order matters. Views must exist before initFilter sets the adapter on lv_filter, and
		// before initClipView reads src_pic and adds to rl_image.
		initBitmap();
		initView();
		initData();
		initFilter();
		
		// The image view's top offset is passed to the ClipView as its custom top bar height,
		// which the fit code later uses when centring the image vertically.
		initClipView(src_pic.getTop());
	}
	
	private void initBitmap() {
		// A null imagePath leaves bitmap null, and the ClipView callback then skips fitting.
		if (it.imagePath != null) {
			bitmap = decodeSampledBitmapFromPath(it.imagePath);
		}
	}
	
	// 获取压缩的bitmap
	protected Bitmap decodeSampledBitmapFromPath(String imagePath){
		// 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This is a two-pass decode. The first pass reads only the dimensions, ImageSizeUtil picks
		// inSampleSize against the window size, and the second pass decodes for real. With a
		// sample size of 4, a 4000x3000 file decodes to about 1000x750.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		// 调用上面定义的方法计算inSampleSize值
		options.inSampleSize = ImageSizeUtil.caculateInSampleSizeBig(options, winWidth, winHeight);
		// 使用获取到的inSampleSize值再次解析图片
		options.inJustDecodeBounds = false;
		// BitmapFactory returns null if the file cannot be decoded.
		return BitmapFactory.decodeFile(imagePath, options);
	}

	// 关联控件与变量，绑定按钮或其他控件的listener事件
	private void initView() {
		title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
		title_tv = (TextView) findViewById(R.id.title_tv);
		tv_left_btn = (TextView) findViewById(R.id.tv_left_btn);
		rl_edit_photo = (RelativeLayout) findViewById(R.id.rl_edit_photo);
		src_pic = (RecycledImageView) findViewById(R.id.src_pic);
		lv_filter = (HorizontialListView) findViewById(R.id.lv_filter);
		tv_filter = (TextView) findViewById(R.id.tv_filter);
		tv_replace = (TextView) findViewById(R.id.tv_replace);
		tv_overturn = (TextView) findViewById(R.id.tv_overturn);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		rl_image = (RelativeLayout) findViewById(R.id.rl_image);
		head = (RelativeLayout) findViewById(R.id.head);
		
		title_tv.setText(getResources().getString(R.string.edit_album));
		title_left_btn.setImageResource(R.drawable.bt_back);
		title_left_btn.setVisibility(View.VISIBLE);
		tv_left_btn.setText(getResources().getString(R.string.select_photo));
		tv_left_btn.setVisibility(View.VISIBLE);
		tv_left_btn.setOnClickListener(this);

		title_left_btn.setOnClickListener(this);
		tv_filter.setOnClickListener(this);
		tv_replace.setOnClickListener(this);
		tv_overturn.setOnClickListener(this);
		tv_ok.setOnClickListener(this);

		// The tapped position indexes filters directly, because the adapter was built from the
		// same list in the same order. Each tap starts a new background task with that filter.
		lv_filter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				IImageFilter filter = filters.get(position).filter;
				new processImageTask(EditPhotoActivity.this, filter).execute();
			}
		});
		src_pic.setOnTouchListener(this);
	}

	private void initData() {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the picture with the one in the new intent and refits it to the crop frame,
		// using the same scaling as the first-draw callback in initClipView. Any earlier filter or
		// rotation result is discarded.
		if (intent != null) {
			it = (ImageItem) intent.getSerializableExtra("tag");
			MyApplication.getImageLoder().loadImage(it.imagePath, src_pic, false);
			bitmap = decodeSampledBitmapFromPath(it.imagePath);
			// Cleared so the next filter or rotation starts from the newly decoded bitmap.
			bitmapChange = null;

			// Reset first, because the fit below uses postScale and postTranslate, which would
			// otherwise compound on the old transform.
			matrix.reset();
			savedMatrix.reset();
			int clipHeight = clipview.getClipHeight();
			int clipWidth = clipview.getClipWidth();
			int clipCenterX = clipview.getClipLeftMargin() + clipWidth / 2;
			int clipCenterY = clipview.getClipTopMargin() + clipHeight / 2;

			int picWidth = bitmap.getWidth();
			int picHeight = bitmap.getHeight();

			// The fit matches the frame width for portrait or square pictures and the frame height
			// for landscape ones. With a 600x600 frame and a 1000x750 picture, scale = 600/750 =
			// 0.8, giving 800x600 that overflows 100 on each side horizontally.
			float scale = clipWidth * 1.0f / picWidth;
			if (picWidth > picHeight) {
				scale = clipHeight * 1.0f / picHeight;
			}
			float widthMid = picWidth * scale / 2;
			float heightMid = picHeight * scale / 2 + clipview.getCustomTopBarHeight();
			src_pic.setScaleType(ImageView.ScaleType.MATRIX);
			matrix.postScale(scale, scale);
			matrix.postTranslate(clipCenterX - widthMid, clipCenterY - heightMid);
			src_pic.setImageMatrix(matrix);

			// The clip bounds and the minimum image size are refreshed from the ClipView.
			clipTop = clipview.getClipTopMargin();
			clipBottom = clipview.getClipTopMargin() + clipHeight;
			clipLeft = clipview.getClipLeftMargin();
			clipRight = clipview.getClipLeftMargin() + clipWidth;

			minImageHeight = clipHeight;
			minImageWidth = clipWidth;

			// The edges are centred on the clip centre. In the 800x600 example, left = clipCenterX
			// - 400 and right = clipCenterX + 400.
			currentImageWidth = picWidth * scale;
			currentImageHeight = picHeight * scale;

			currentImageTop = clipCenterY - picHeight * scale / 2;
			currentImageBottom = clipCenterY + picHeight * scale / 2;
			currentImageLeft = clipCenterX - picWidth * scale / 2;
			currentImageRight = clipCenterX + picWidth * scale / 2;

			// The saved copies are synced so that a MOVE before a fresh DOWN restores these
			// values.
			currentImageLeftsave = currentImageLeft;
			currentImageRightsave = currentImageRight;
			currentImageTopsave = currentImageTop;
			currentImageBottomsave = currentImageBottom;
			currentImageHeightsave = currentImageHeight;
			currentImageWidthsave = currentImageWidth;

			// The decoded bitmap is handed to the UI thread from a helper thread, so it replaces
			// whatever the image loader put into src_pic above.
			Thread t = new Thread(new Runnable() {
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							src_pic.setImageBitmap(bitmap);
						}
					});
				}
			});
			t.start();
		}
	}

	// 为Filter添加效果
	private void initFilter() {
		// Insertion order here fixes each filter's position in lv_filter. The constructor
		// arguments are passed through unchanged to the filter classes.
		filters.add(new Filter(R.drawable.blackwhitefilter, 
				new BlackWhiteFilter(), getResources().getString(R.string.blackwhitefilter)));
		filters.add(new Filter(R.drawable.paintborderfilter_blue, 
				new PaintBorderFilter(0xFF0000), getResources().getString(R.string.paintborderfilter_blue)));
		filters.add(new Filter(R.drawable.paintborderfilter_yellow,
				new PaintBorderFilter(0x00FFFF), getResources().getString(R.string.paintborderfilter_yellow)));
		filters.add(new Filter(R.drawable.saturationmodifyfilter, 
				new SaturationModifyFilter(), getResources().getString(R.string.saturationmodifyfilter)));
		filters.add(new Filter(R.drawable.scenefilter_1, 
				new SceneFilter(5f, Gradient.Scene3()), getResources().getString(R.string.scenefilter_1)));
		filters.add(new Filter(R.drawable.scenefilter_3,
				new SceneFilter(5f, Gradient.Scene2()), getResources().getString(R.string.scenefilter_3)));
		filters.add(new Filter(R.drawable.vignettefilter, 
				new VignetteFilter(), getResources().getString(R.string.vignettefilter)));
		filters.add(new Filter(R.drawable.zoomblurfilter, 
				new ZoomBlurFilter(30),getResources().getString(R.string.zoomblurfilter)));
		filterAdapter = new FilterAdapter(this, filters);
		lv_filter.setAdapter(filterAdapter);
	}

	/**
	 * Applies one IImageFilter off the UI thread. A progress bar is shown during the work, and the
	 * output becomes bitmapChange.
	 */
	public class processImageTask extends AsyncTask<Void, Void, Bitmap> {
		private IImageFilter filter;
		private Activity activity = null;

		public processImageTask(Activity activity, IImageFilter imageFilter) {
			this.filter = imageFilter;
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressBar();
		}
		
		@Override
		public Bitmap doInBackground(Void... params) {
			// The source is bitmapChange when set, so filters stack on earlier results. Otherwise
			// it is the original bitmap. The two branches differ only in this source.
			if (bitmapChange != null) {
				Image img = null;
				Bitmap image = null;
				try {
					img = new Image(bitmapChange);
					// With a null filter, getImage returns the wrapped source without processing.
					// Otherwise the processed Image is flushed with copyPixelsFromBuffer and
					// recycled before getImage is read.
					if (filter != null) {
						img = filter.process(img);
						img.copyPixelsFromBuffer();
						img.recycle();
					}
					image = img.getImage();
				} catch (Exception e) {
					if (img != null && !img.destImage.isRecycled()) {
						img.destImage.recycle();
						img.recycle();
						img.destImage = null;
						System.gc();
					}
				} catch (Error e) {
					if (img != null && !img.destImage.isRecycled()) {
						img.destImage.recycle();
						img.recycle();
						img.destImage = null;
						System.gc();
					}
				} finally {
					if (img != null && img.image.isRecycled()) {
						img.image.recycle();
						img.recycle();
						img.image = null;
						System.gc();
					}
				}
				return image;
			} else {
				Image img = null;
				Bitmap image = null;
				try {
					img = new Image(bitmap);
					if (filter != null) {
						img = filter.process(img);
						img.copyPixelsFromBuffer();
						img.recycle();
					}
					image = img.getImage();
				} catch (Exception e) {
					if (img != null && !img.destImage.isRecycled()) {
						img.destImage.recycle();
						img.recycle();
						img.destImage = null;
						System.gc();
					}
				} catch (Error e) {
					if (img != null && !img.destImage.isRecycled()) {
						img.destImage.recycle();
						img.recycle();
						img.destImage = null;
						System.gc();
					}
				} finally {
					if (img != null && img.image.isRecycled()) {
						img.image.recycle();
						img.recycle();
						img.image = null;
						System.gc();
					}
				}
				return image;
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result leaves both the displayed image and bitmapChange unchanged. The
			// progress bar is hidden in every case.
			if (result != null) {
				super.onPostExecute(result);
				try {
					bitmapChange = result;
					src_pic.setImageBitmap(bitmapChange);
				}catch (Exception e) {
				}
				
			}
			hideProgressBar();
		}
	}

	@Override
	public void onClick(View v) {
		// Every click is ignored while isProgressing() reports true.
		if(!isProgressing()) {
			switch (v.getId()) {
			case R.id.title_left_btn:
			case R.id.tv_left_btn:
				finish();
				break;
			case R.id.tv_filter:
				// The filter button toggles the filter strip. Showing it applies the highlighted
				// colours and icon inline, and hiding it restores them through setNormal.
				if (lv_filter.getVisibility() == View.INVISIBLE) {
					tv_filter.setBackgroundColor(getResources().getColor(R.color.c87c0ca));
					tv_filter.setTextColor(getResources().getColor(R.color.white));
					Drawable icon3b = getResources().getDrawable(R.drawable.icon3b);
					icon3b.setBounds(0, 0, icon3b.getMinimumWidth(), icon3b.getMinimumHeight());
					tv_filter.setCompoundDrawables(icon3b, null, null, null);
					lv_filter.setVisibility(View.VISIBLE);
				} else {
					setNormal((TextView) v);
					lv_filter.setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.tv_replace:
				// Opens the album with the same slot information and request code 2. The
				// isFromEditPhoto flag marks where the request came from.
				Intent intent = new Intent(this, PhotoAlbumActivity.class);
				intent.putExtra("width", width);
				intent.putExtra("height", height);
				intent.putExtra("position", position);
				intent.putExtra("pagePosition", pagePosition);
				intent.putExtra("childPath", childPath);
				intent.putExtra("isFromEditPhoto", true);
				startActivityForResult(intent, 2);
				break;
			case R.id.tv_overturn:
				// Rotates the currently shown bitmap 90 degrees clockwise. The matrix is not
				// rotated: the same transform is applied to a bitmap with swapped dimensions, so
				// the tracked width and height swap while left and top stay put.
				if (bitmapChange != null) {
					bitmapChange = rotateBitmap(bitmapChange);
				} else {
					bitmapChange = rotateBitmap(bitmap);
				}
				src_pic.setImageBitmap(bitmapChange);

				float temp = currentImageHeight;
				currentImageHeight = currentImageWidth;
				currentImageWidth = temp;

				currentImageBottom = currentImageTop + currentImageHeight;
				currentImageRight = currentImageLeft + currentImageWidth;

				// Clamps to remove gaps. Example with frame (0,0)-(600,600): an 800x600 image at
				// left -100 becomes 600x800 with right = 500, so the right check shifts it by 100,
				// giving left 0 and right 600.
				if (currentImageTop > clipTop) {
					matrix.postTranslate(0, clipTop - currentImageTop);
					currentImageTop = currentImageTop + clipTop - currentImageTop;
					currentImageBottom = currentImageTop + currentImageHeight;
				}
				if (clipBottom > currentImageBottom) {
					matrix.postTranslate(0, clipBottom - currentImageBottom);
					currentImageTop = currentImageTop + clipBottom - currentImageBottom;
					currentImageBottom = currentImageTop + currentImageHeight;
				}
				if (currentImageLeft > clipLeft) {
					matrix.postTranslate(clipLeft - currentImageLeft, 0);
					currentImageLeft = currentImageLeft + clipLeft - currentImageLeft;
					currentImageRight = currentImageLeft + currentImageWidth;
				}
				if (clipRight > currentImageRight) {
					matrix.postTranslate(clipRight - currentImageRight, 0);
					currentImageLeft = currentImageLeft + clipRight - currentImageRight;
					currentImageRight = currentImageLeft + currentImageWidth;
				}

				// If the swapped size is smaller than the frame, the image is scaled up about its
				// centre. For example, height 400 against a 600 frame gives scale 1.5, and width
				// grows by the same factor.
				if (currentImageHeight < minImageHeight) {
					float scale = (minImageHeight) / (currentImageHeight);
					matrix.postScale(scale, scale, currentImageLeft + ((currentImageRight - currentImageLeft) / 2), 
							currentImageTop + ((currentImageBottom - currentImageTop) / 2));
					currentImageHeight = scale * currentImageHeight;
					currentImageWidth = scale * currentImageWidth;
					currentImageTop = currentImageTop + ((currentImageBottom - currentImageTop) / 2) - (currentImageHeight) / 2;
					currentImageBottom = currentImageTop + currentImageHeight;
					currentImageLeft = currentImageLeft + ((currentImageRight - currentImageLeft) / 2) - (currentImageWidth) / 2;
					currentImageRight = currentImageLeft + currentImageWidth;
				}

				if (currentImageWidth < minImageWidth) {
					float scale = (minImageWidth) / (currentImageWidth);
					matrix.postScale(scale, scale, currentImageLeft + ((currentImageRight - currentImageLeft) / 2),
							currentImageTop + ((currentImageBottom - currentImageTop) / 2));
					currentImageHeight = scale * currentImageHeight;
					currentImageWidth = scale * currentImageWidth;
					currentImageTop = currentImageTop + ((currentImageBottom - currentImageTop) / 2) - (currentImageHeight) / 2;
					currentImageBottom = currentImageTop + currentImageHeight;
					currentImageLeft = currentImageLeft + ((currentImageRight - currentImageLeft) / 2) - (currentImageWidth) / 2;
					currentImageRight = currentImageLeft + currentImageWidth;
				}

				// Clamps a second time, because scaling about the centre can move edges back
				// inside the frame.
				if (currentImageTop > clipTop) {
					matrix.postTranslate(0, clipTop - currentImageTop);
					currentImageTop = currentImageTop + clipTop - currentImageTop;
					currentImageBottom = currentImageTop + currentImageHeight;
				}
				if (clipBottom > currentImageBottom) {
					matrix.postTranslate(0, clipBottom - currentImageBottom);
					currentImageTop = currentImageTop + clipBottom - currentImageBottom;
					currentImageBottom = currentImageTop + currentImageHeight;
				}
				if (currentImageLeft > clipLeft) {
					matrix.postTranslate(clipLeft - currentImageLeft, 0);
					currentImageLeft = currentImageLeft + clipLeft - currentImageLeft;
					currentImageRight = currentImageLeft + currentImageWidth;
				}
				if (clipRight > currentImageRight) {
					matrix.postTranslate(clipRight - currentImageRight, 0);
					currentImageLeft = currentImageLeft + clipRight - currentImageRight;
					currentImageRight = currentImageLeft + currentImageWidth;
				}

				src_pic.setImageMatrix(matrix);
				break;
			case R.id.tv_ok:
				// Cuts the framed region from the screen and saves it under templateDir/childPath.
				// pagePosition 1 and position 3 give "newPicture_1_3.jpg", so saving the same slot
				// again overwrites that file.
				Bitmap clipBitmap = getBitmap();
				String path = Constants.templateDir + childPath + "/" +
						"newPicture_" + pagePosition + "_" + position + ".jpg";
				saveBitmap(path, clipBitmap);
				if (it != null) {
					it.imagePath = path;
				} else {
					it = new ImageItem();
					it.imagePath = path;
				}

				// The result goes back with code 2, carrying the updated item and the slot
				// indexes.
				Intent i = new Intent();
				i.putExtra("image", it);
				i.putExtra("position", position);
				i.putExtra("pagePosition", pagePosition);
				setResult(2, i);
				finish();
				break;
			}
		}
	}
	
	// 保存编辑好的bitmap 到本地
	public void saveBitmap(String path, Bitmap bm) {
		// Deletes any existing file, writes the bitmap as JPEG at quality 90 and then recycles it,
		// so the caller must not use bm afterwards. On an exception the trace is printed and the
		// method returns normally with bm left unrecycled.
		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}
		try (FileOutputStream out = new FileOutputStream(f)) {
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

	// 将bitmap旋转90度
	public Bitmap rotateBitmap(Bitmap bitmap) {
		// Rotates 90 degrees clockwise about (width, height), then translates so the source origin
		// lands at (height, 0). For a 400x300 source, the rotation alone maps (0,0) to (700,-100),
		// so the translation is (-400,100). The corners then fill 0..300 by 0..400, which exactly
		// matches the new bitmap.
		Matrix m = new Matrix();
		m.setRotate(90, bitmap.getWidth(), bitmap.getHeight());// 旋转90度
		float targetX, targetY;
		targetX = bitmap.getHeight();
		targetY = 0;
		final float[] values = new float[9];
		m.getValues(values);
		float transX = values[Matrix.MTRANS_X];
		float transY = values[Matrix.MTRANS_Y];

		m.postTranslate(targetX - transX, targetY - transY);
		// The output is a new ARGB_8888 bitmap with swapped dimensions, and the source bitmap is
		// left as it is.
		Bitmap rotated = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		Canvas canvas = new Canvas(rotated);
		canvas.drawBitmap(bitmap, m, paint);
		return rotated;
	}

	// 点击过用于改变components变化
	private void setPressed(TextView tv) {
		tv.setBackgroundColor(getResources().getColor(R.color.c87c0ca));
		tv.setTextColor(getResources().getColor(R.color.white));

		switch (tv.getId()) {
		case R.id.tv_filter:
			tv.setEnabled(false);
			Drawable icon3b = getResources().getDrawable(R.drawable.icon3b);
			icon3b.setBounds(0, 0, icon3b.getMinimumWidth(), icon3b.getMinimumHeight());
			tv_filter.setCompoundDrawables(icon3b, null, null, null);
			break;
		case R.id.tv_replace:
			tv.setEnabled(false);
			Drawable icon3d = getResources().getDrawable(R.drawable.icon3d);
			icon3d.setBounds(0, 0, icon3d.getMinimumWidth(), icon3d.getMinimumHeight());
			tv_replace.setCompoundDrawables(icon3d, null, null, null);
			break;
		case R.id.tv_overturn:
			Drawable icon3e = getResources().getDrawable(R.drawable.icon3e);
			icon3e.setBounds(0, 0, icon3e.getMinimumWidth(), icon3e.getMinimumHeight());
			tv_overturn.setCompoundDrawables(icon3e, null, null, null);
			break;
		default:
			break;
		}
	}

	// 点击过后再点 改回原先样式
	private void setNormal(TextView tv) {
		// Restores the idle style: enabled, white background, grey text and the idle icon for the
		// given button.
		tv.setEnabled(true);
		tv.setBackgroundColor(getResources().getColor(R.color.white));
		tv.setTextColor(getResources().getColor(R.color.c5e5e5e));

		switch (tv.getId()) {
		case R.id.tv_filter:
			Drawable icon1e = getResources().getDrawable(R.drawable.icon1e);
			icon1e.setBounds(0, 0, icon1e.getMinimumWidth(), icon1e.getMinimumHeight());
			tv_filter.setCompoundDrawables(icon1e, null, null, null);
			break;
		case R.id.tv_replace:
			Drawable icon1c = getResources().getDrawable(R.drawable.icon1c);
			icon1c.setBounds(0, 0, icon1c.getMinimumWidth(), icon1c.getMinimumHeight());
			tv_replace.setCompoundDrawables(icon1c, null, null, null);
			break;
		case R.id.tv_overturn:
			Drawable icon2h = getResources().getDrawable(R.drawable.icon2h);
			icon2h.setBounds(0, 0, icon2h.getMinimumWidth(), icon2h.getMinimumHeight());
			tv_overturn.setCompoundDrawables(icon2h, null, null, null);
			break;

		default:
			break;
		}
	}

	private void initClipView(int top) {
		// The sized ClipView is used only when both intent extras are positive. Otherwise the
		// default constructor is used.
		if (height > 0 && width > 0) {
			clipview = new ClipView(this, width, height);
		} else {
			clipview = new ClipView(this);
		}
		clipview.setCustomTopBarHeight(top);
		// Fits the bitmap once the ClipView has drawn and its clip dimensions are known. If bitmap
		// is null, the listener stays registered and nothing is fitted.
		clipview.addOnDrawCompleteListener(new ClipView.OnDrawListenerComplete() {
			public void onDrawCompelete() {
				if (bitmap != null) {
					// The listener is removed before fitting, because the matrix is not reset here
					// and a second run would compound postScale and postTranslate.
					clipview.removeOnDrawCompleteListener();
					int clipHeight = clipview.getClipHeight();
					int clipWidth = clipview.getClipWidth();
					int clipCenterX = clipview.getClipLeftMargin() + clipWidth / 2;
					int clipCenterY = clipview.getClipTopMargin() + clipHeight / 2;

					int imageWidth = bitmap.getWidth();
					int imageHeight = bitmap.getHeight();
					// Uses the same fit rule as onNewIntent. A 750x1000 portrait picture in a
					// 600x600 frame gets scale 0.8, giving 600x800 with 100 overflow at the top
					// and bottom.
					float scale = clipWidth * 1.0f / imageWidth;
					if (imageWidth > imageHeight) {
						scale = clipHeight * 1.0f / imageHeight;
					}

					float widthMid = imageWidth * scale / 2;
					float heightMid = imageHeight * scale / 2 + clipview.getCustomTopBarHeight();

					src_pic.setScaleType(ImageView.ScaleType.MATRIX);
					matrix.postScale(scale, scale);
					matrix.postTranslate(clipCenterX - widthMid, clipCenterY - heightMid);
					src_pic.setImageMatrix(matrix);
					src_pic.setImageBitmap(bitmap);

					clipTop = clipview.getClipTopMargin();
					clipBottom = clipview.getClipTopMargin() + clipHeight;
					clipLeft = clipview.getClipLeftMargin();
					clipRight = clipview.getClipLeftMargin() + clipWidth;

					minImageHeight = clipHeight;
					minImageWidth = clipWidth;
					currentImageWidth = imageWidth * scale;
					currentImageHeight = imageHeight * scale;

					currentImageTop = clipCenterY - imageHeight * scale / 2;
					currentImageBottom = clipCenterY + imageHeight * scale / 2;
					currentImageLeft = clipCenterX - imageWidth * scale / 2;
					currentImageRight = clipCenterX + imageWidth * scale / 2;

					currentImageLeftsave = currentImageLeft;
					currentImageRightsave = currentImageRight;
					currentImageTopsave = currentImageTop;
					currentImageBottomsave = currentImageBottom;
					currentImageHeightsave = currentImageHeight;
					currentImageWidthsave = currentImageWidth;
				}
			}
		});
		// Adding the ClipView over the image inside rl_image triggers its drawing, which fires the
		// callback above.
		rl_image.addView(clipview);
	}

	/**
	 * Drag moves the image by finger offset. Pinch scales it about the image's own centre and
	 * never below the frame size. When any finger lifts, translations pull the edges back so no
	 * gap shows inside the crop rectangle.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		// 通过与运算保留最后八位 MotionEvent.ACTION_MASK = 255  
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Snapshot the transform and edges so each MOVE can restart from them.
			savedMatrix.set(matrix);
			currentImageLeftsave = currentImageLeft;
			currentImageRightsave = currentImageRight;
			currentImageTopsave = currentImageTop;
			currentImageBottomsave = currentImageBottom;
			currentImageHeightsave = currentImageHeight;
			currentImageWidthsave = currentImageWidth;
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
			// 当屏幕上已经有触点处于按下的状态的时候，再有一个触点按下的时候 
		case MotionEvent.ACTION_POINTER_DOWN:
			// The pinch is ignored unless the fingers are more than 10 pixels apart, since newDist
			// / oldDist with a tiny oldDist would give a huge scale.
			oldDist = spacing(event);
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				currentImageLeftsave = currentImageLeft;
				currentImageRightsave = currentImageRight;
				currentImageTopsave = currentImageTop;
				currentImageBottomsave = currentImageBottom;
				currentImageHeightsave = currentImageHeight;
				currentImageWidthsave = currentImageWidth;
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Each edge check shifts the image only as far as needed. With clipTop 100 and image
			// top 130, the translation is -30 and the image top becomes 100.
			if (currentImageTop > clipTop) {
				matrix.postTranslate(0, clipTop - currentImageTop);
				currentImageTop = currentImageTop + clipTop - currentImageTop;
				currentImageBottom = currentImageTop + currentImageHeight;
			}
			if (clipBottom > currentImageBottom) {
				matrix.postTranslate(0, clipBottom - currentImageBottom);
				currentImageTop = currentImageTop + clipBottom - currentImageBottom;
				currentImageBottom = currentImageTop + currentImageHeight;
			}
			if (currentImageLeft > clipLeft) {
				matrix.postTranslate(clipLeft - currentImageLeft, 0);
				currentImageLeft = currentImageLeft + clipLeft - currentImageLeft;
				currentImageRight = currentImageLeft + currentImageWidth;
			}
			if (clipRight > currentImageRight) {
				matrix.postTranslate(clipRight - currentImageRight, 0);
				currentImageLeft = currentImageLeft + clipRight - currentImageRight;
				currentImageRight = currentImageLeft + currentImageWidth;
			}
			mode = NONE;
			break;

		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// Restores the snapshot and applies the full offset from the start point, so
				// jitter from earlier MOVE events does not accumulate.
				matrix.set(savedMatrix);
				currentImageLeft = currentImageLeftsave;
				currentImageRight = currentImageRightsave;
				currentImageTop = currentImageTopsave;
				currentImageBottom = currentImageBottomsave;
				currentImageHeight = currentImageHeightsave;
				currentImageWidth = currentImageWidthsave;
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				currentImageTop = currentImageTop + event.getY() - start.y;
				currentImageBottom = currentImageBottom + event.getY() - start.y;
				currentImageLeft = currentImageLeft + event.getX() - start.x;
				currentImageRight = currentImageRight + event.getX() - start.x;
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					currentImageLeft = currentImageLeftsave;
					currentImageRight = currentImageRightsave;
					currentImageTop = currentImageTopsave;
					currentImageBottom = currentImageBottomsave;
					currentImageHeight = currentImageHeightsave;
					currentImageWidth = currentImageWidthsave;

					// Clamps the pinch ratio. For a width of 800 with a frame of 600, fingers
					// going from 200 to 100 apart give 0.5, which would make 400, so the scale
					// becomes 600/800 = 0.75.
					float scale = (newDist / oldDist);

					if (currentImageWidth * scale < minImageWidth) {
						scale = minImageWidth / currentImageWidth;
					}
					if (currentImageHeight * scale < minImageHeight) {
						scale = minImageHeight / currentImageHeight;
					}
					// Scales about the current centre, then recomputes the edges around that same
					// centre so the tracked values match the matrix.
					matrix.postScale(scale, scale, currentImageLeft + ((currentImageRight - currentImageLeft) / 2), 
							currentImageTop + ((currentImageBottom - currentImageTop) / 2));

					currentImageHeight = scale * currentImageHeight;
					currentImageWidth = scale * currentImageWidth;
					currentImageTop = currentImageTop + ((currentImageBottom - currentImageTop) / 2) - (currentImageHeight) / 2;
					currentImageBottom = currentImageTop + currentImageHeight;
					currentImageLeft = currentImageLeft + ((currentImageRight - currentImageLeft) / 2) - (currentImageWidth) / 2;
					currentImageRight = currentImageLeft + currentImageWidth;
				}
			}
			break;
		}
		// The matrix is reapplied after every event. Returning true keeps the rest of the gesture
		// coming to this listener.
		view.setImageMatrix(matrix);
		return true; // indicate event was handled
	}

	// 触碰两点间距离
	private float spacing(MotionEvent event) {
		// Uses only pointers 0 and 1, so it needs at least two touches. Points (0,0) and (30,40)
		// give 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	// 取手势中心点 
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private Bitmap getBitmap() {
		// Renders the whole window into its drawing cache and copies out the crop rectangle. The y
		// offset adds the visible frame top and the head height to the clip top margin. The cache
		// is destroyed only after the crop has been copied.
		View v = getWindow().getDecorView();
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		int titleBarHeight = head.getHeight();
		Bitmap finalBitmap = Bitmap.createBitmap(v.getDrawingCache(), clipview.getClipLeftMargin(), 
				clipview.getClipTopMargin() + statusBarHeight + titleBarHeight, 
				clipview.getClipWidth(), clipview.getClipHeight());
		v.destroyDrawingCache();
		return finalBitmap;
	}
}
