/*
 * Drives the photo-picking flow from the folder list to the editor hand-off. EditorFixture
 * registers media, installs the template and creates the photos before any screen is built. The
 * intent the album screen starts is fed straight into the grid screen, and the intent the grid
 * then starts is read as the editor's input.
 */
package com.elreno.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.model.ImageItem;
import com.elreno.host.AppTestBase;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1, pick photos: the device's folders, a folder's photos within the template's count, then the editor. */
public class PhotoAlbumActivityTest extends AppTestBase {

	@Test
	@SuppressWarnings("unchecked")
	public void picksPhotosForTheTemplate() throws Exception {
		EditorFixture.registerMedia();
		EditorFixture.installTemplate();
		for (int i = 0; i < 5; i++) {
			EditorFixture.photo("big" + i + ".jpg", 1300, 1200, 0x3366CC);
		}
		// A row with a different folder name beside the five camera photos is what the folder list
		// below is expected to show as a second entry.
		EditorFixture.ROWS.add(new String[] { "9", "/sdcard/Pictures/x.png", "20", "Screenshots" });

		// ProductDetailActivity starts the album screen without extras once the template is there
		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, new Intent()).setup().get();
		ListView folders = (ListView) album.findViewById(R.id.lv_main);
		assertEquals(2, folders.getAdapter().getCount());
		folders.performItemClick(null, 0, 0);
		// getNextStartedActivity hands back the intent the folder tap started, so the grid is
		// built from exactly what the album screen sent.
		Intent toGrid = shadowOf(album).getNextStartedActivity();
		assertEquals(5, toGrid.getIntExtra("count", 0)); // T1's maxphotocount

		SelectPhotoActivity grid = Robolectric.buildActivity(SelectPhotoActivity.class, toGrid).setup().get();
		GridView gv = (GridView) grid.findViewById(R.id.gridview);
		// Picking from the last position down to the first shows that the handed-on list keeps
		// pick order rather than grid order.
		for (int i = 4; i >= 0; i--) {
			gv.getAdapter().getView(i, null, gv).findViewById(R.id.iv_1).performClick();
		}
		assertEquals("已选择5/5张", ((TextView) grid.findViewById(R.id.title_tv)).getText().toString());
		grid.findViewById(R.id.tv_selected).performClick();

		Intent toEditor = shadowOf(grid).getNextStartedActivity();
		assertEquals(TemplateEditActivity.class.getName(), toEditor.getComponent().getClassName());
		ArrayList<ImageItem> images = (ArrayList<ImageItem>) toEditor.getSerializableExtra("images");
		assertEquals(5, images.size());
		// in the order picked, each big enough for the default slot
		assertEquals(EditorFixture.ROWS.get(4)[1], images.get(0).imagePath);
		assertEquals(1, images.get(0).isQualified);
	}
}
