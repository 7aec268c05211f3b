/*
 * Checks the my-works screen against a work saved from the editor. start logs in member m1 and
 * installs the template before each test; savedInEditor builds TemplateEditActivity on four
 * photos, presses save and waits for the cart toast. Each test then opens MyWorksActivity on that
 * single row. The first test follows the row's edit, preview, add-to-cart and delete buttons, the
 * second checks that pages without photos still render, and the third leaves the screen while
 * preview pages are being made.
 */
package com.elreno.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.databaseHelper.DatabaseHelper;
import com.elreno.android.model.Goods;
import com.elreno.android.model.ImageItem;
import com.elreno.host.AppTestBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Issue 9, job 5: my works lists the member's saved works; edit, preview, add to cart, delete. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWorksActivityTest extends AppTestBase {

	@Before
	public void start() throws Exception {
		AlbumFixture.login(server);
		AlbumFixture.template();
	}

	/** The editor's save on a new album of five photos: it goes to the cart and to my works, not rendered. */
	private static void savedInEditor() throws Exception {
		ArrayList<ImageItem> images = new ArrayList<ImageItem>();
		// Four photos, each with its own colour from PHOTO_COLORS.
		for (int i = 0; i < 4; i++) {
			ImageItem item = new ImageItem();
			item.imagePath = AlbumFixture.photo("w" + i + ".jpg", AlbumFixture.PHOTO_COLORS[i]);
			images.add(item);
		}
		ActivityController<TemplateEditActivity> c = Robolectric
				.buildActivity(TemplateEditActivity.class, new Intent().putExtra("images", images)).setup();
		// Posted main-thread work runs before the window gets focus.
		shadowOf(Looper.getMainLooper()).idle();
		c.windowFocusChanged(true);
		// Old toasts are cleared so the wait below sees this save's toast.
		ShadowToast.reset();
		c.get().findViewById(R.id.tv_right_btn).performClick();
		awaitToast("已加入购物车");
		// The editor is torn down so it does not keep running into the list test.
		c.pause().stop().destroy();
	}

	@Test
	public void job5_listsEditsPreviewsAddsToCartAndDeletes() throws Exception {
		savedInEditor();
		MyWorksActivity a = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_main);
		// The saved work is the only row.
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("经典照片书", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("产品类型：照片书", ((TextView) row.findViewById(R.id.tv_type)).getText().toString());
		assertEquals("产品规格：5页", ((TextView) row.findViewById(R.id.tv_mode)).getText().toString());
		Goods work = (Goods) lv.getAdapter().getItem(0);
		String albumId = work.getAlbumId();
		// Rendered pages go under the template folder, then the album id.
		String dir = Constants.templateDir + "T1/" + albumId + "/";

		// edit reopens the work in the editor
		row.findViewById(R.id.tv_edit).performClick();
		// Edit passes albumId, goodId and the isFromMyWorks flag to the editor.
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(TemplateEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(albumId, edit.getStringExtra("albumId"));
		assertEquals(work.getGoodsId(), edit.getStringExtra("goodId"));
		assertTrue(edit.getBooleanExtra("isFromMyWorks", false));

		// preview renders the pages first, as they were never rendered, then opens the preview
		assertFalse(new File(dir).exists());
		row.findViewById(R.id.tv_preview).performClick();
		// Pages are made before the preview starts, so the test waits for the started activity.
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent preview = shadowOf(a).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(dir, preview.getStringExtra("path"));
		assertEquals(albumId, preview.getStringExtra("AlbumId"));
		assertTrue(preview.getBooleanExtra("isFromMyWorks", false));
		for (String name : new String[] { "Cover0.jpg", "Page1.jpg", "Page2.jpg", "Page3.jpg", "Cover1.jpg" }) {
			// Cover0, Page1 to Page3 and Cover1 must each decode as a real image.
			assertTrue(name, BitmapFactory.decodeFile(dir + name).getWidth() > 0);
		}
		// After rendering, the stored work is marked as having its album made.
		assertEquals(1, new DatabaseHelper().getShopCarsPay("m1").get(0).getIsCreateAlbum());

		// add to cart copies the work under a new album id
		ShadowToast.reset();
		row.findViewById(R.id.tv_add_shopcar).performClick();
		awaitToast("已加入购物车");
		// The copy is the second cart row, after the original saved by the editor.
		Goods copy = new DatabaseHelper().getShopCars("m1").get(1);
		assertNotEquals(albumId, copy.getAlbumId());
		assertEquals(0, copy.getIsUpLoad());
		assertEquals(new DatabaseHelper().getPhotoList(albumId).get(1).get(1).imagePath,
				new DatabaseHelper().getPhotoList(copy.getAlbumId()).get(1).get(1).imagePath);
		assertEquals("T1", new DatabaseHelper().getTemplate(copy.getAlbumId()).getTemplateId());

		// a swipe shows the delete area; tapping it deletes the work
		row.findViewById(R.id.holder).performClick();
		// Deleting the only work hides the list and shows the no-data view.
		assertEquals(View.GONE, lv.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_nodata).getVisibility());
		List<Goods> works = new DatabaseHelper().getShopCarsPay("m1");
		assertTrue(works.isEmpty());
	}

	@Test
	public void previewMakesPagesWithoutPhotos() throws Exception {
		// Set before saving, so the saved work has pages without photos.
		AlbumFixture.pagesWithoutPhotos();
		savedInEditor();
		MyWorksActivity a = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_main);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_preview).performClick();
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		String dir = shadowOf(a).getNextStartedActivity().getStringExtra("path");
		// Pages 4 and 5, which hold no photos, are rendered too.
		assertTrue(BitmapFactory.decodeFile(dir + "Page4.jpg").getWidth() > 0);
		assertTrue(BitmapFactory.decodeFile(dir + "Page5.jpg").getWidth() > 0);
	}

	@Test
	public void leavingWhilePreviewPagesAreMadeStopsMakingThem() throws Exception {
		savedInEditor();
		ActivityController<MyWorksActivity> c = Robolectric.buildActivity(MyWorksActivity.class).setup();
		MyWorksActivity a = c.get();
		ListView lv = (ListView) a.findViewById(R.id.lv_main);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_preview).performClick();
		LinearLayout hidden = (LinearLayout) a.findViewById(R.id.rl_main_hiden);
		// Pages are built in this hidden layout; the screen is left once the first one is there.
		until(() -> hidden.getChildCount() > 0);
		c.pause().stop().destroy();
		until(AppTestBase::appThreadsDone);
		// the next page's call, set going before the screen was left, runs now
		shadowOf(Looper.getMainLooper()).idle();
		// No preview is started after the screen is destroyed.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
