package com.elreno.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.application.MyApplication;
import com.elreno.android.model.ImageItem;
import com.elreno.android.model.TemplateList;
import com.elreno.android.widget.HorizontialListView;
import com.elreno.android.widget.MyView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The editor's screens open: template editor, photo editor, album name and preview. */
@RunWith(RobolectricTestRunner.class)
public class EditorScreensTest {

	private static final String CONFIG = "<template>"
			+ "<config><producttype>book</producttype><minphotowidth>200</minphotowidth>"
			+ "<minphotoheight>200</minphotoheight><maxphotocount>2</maxphotocount>"
			+ "<pagewidth>600</pagewidth><pageheight>800</pageheight></config>"
			+ "<pages>"
			+ "<page type=\"cover\"><objects type=\"photocontainer\"><x>0</x><y>0</y>"
			+ "<width>600</width><height>800</height></objects></page>"
			+ "<page type=\"page\"><objects type=\"textcontainer\"><x>20</x><y>20</y><width>300</width>"
			+ "<height>60</height><font>DejaVu Sans</font><fontsize>30</fontsize><text>A &amp; B</text></objects>"
			+ "<objects type=\"photocontainer\"><x>0</x><y>100</y><width>600</width><height>600</height>"
			+ "<crop>0,0|600,0|300,600</crop></objects></page>"
			+ "</pages></template>";

	private static String photo(String name) throws IOException {
		File f = new File(Constants.templateDir, name);
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366CC);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f.getPath();
	}

	@Test
	public void templateEditBuildsFirstPage() throws IOException {
		File dir = new File(Constants.templateDir, "T1");
		dir.mkdirs();
		FileWriter w = new FileWriter(new File(dir, "config.xml"));
		w.write(CONFIG);
		w.close();
		TemplateList tl = new TemplateList();
		tl.setTemplateId("T1");
		MyApplication.templatelists = tl;
		ImageItem item = new ImageItem();
		item.imagePath = photo("p1.jpg");
		ArrayList<ImageItem> images = new ArrayList<ImageItem>();
		images.add(item);
		Intent intent = new Intent().putExtra("images", images);

		ActivityController<TemplateEditActivity> c = Robolectric.buildActivity(TemplateEditActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		c.windowFocusChanged(true);
		LinearLayout rl_main = (LinearLayout) c.get().findViewById(R.id.rl_main);
		assertEquals(1, rl_main.getChildCount());
		MyView cover = (MyView) findFirst((ViewGroup) rl_main.getChildAt(0), MyView.class);
		assertEquals(item.imagePath, cover.getImagePath());
	}

	private static Object findFirst(ViewGroup g, Class<?> type) {
		for (int i = 0; i < g.getChildCount(); i++) {
			if (type.isInstance(g.getChildAt(i))) {
				return g.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void editPhotoListsFilters() throws IOException {
		ImageItem item = new ImageItem();
		item.imagePath = photo("p2.jpg");
		Intent intent = new Intent().putExtra("tag", item).putExtra("width", 300).putExtra("height", 200)
				.putExtra("childPath", "T1");
		EditPhotoActivity a = Robolectric.buildActivity(EditPhotoActivity.class, intent).setup().get();
		HorizontialListView lv = (HorizontialListView) a.findViewById(R.id.lv_filter);
		assertEquals(8, lv.getAdapter().getCount());
	}

	@Test
	public void albumNameWaitsForName() {
		Intent intent = new Intent().putExtra("path", Constants.templateDir + "T1/A1/").putExtra("AlbumId", "A1")
				.putExtra("childPath", "T1/A1/").putExtra("chPath", "T1");
		AlbumNameActivity a = Robolectric.buildActivity(AlbumNameActivity.class, intent).setup().get();
		assertFalse(a.findViewById(R.id.tv_save).isEnabled());
	}

	@Test
	public void previewWritesPagesAndLoadsThem() throws IOException {
		String path = Constants.templateDir + "T1/A2/";
		photo("T1/A2/Cover0.jpg");
		photo("T1/A2/Page1.jpg");
		Intent intent = new Intent().putExtra("path", path).putExtra("childPath", "T1/A2/").putExtra("AlbumId", "A2")
				.putExtra("name", "旅行");
		PreviewActivity a = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
		assertTrue(new File(path, "preview.html").exists());
		assertTrue(new File(path, "bookdata.html").exists());
		LinearLayout ll_wv = (LinearLayout) a.findViewById(R.id.ll_wv);
		WebView wv = (WebView) ll_wv.getChildAt(0);
		assertEquals("file://" + path + "preview.html", shadowOf(wv).getLastLoadedUrl());
	}
}
