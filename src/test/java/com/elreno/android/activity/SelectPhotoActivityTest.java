package com.elreno.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.model.ImageItem;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The photo grid opens with nothing picked, and picking a photo updates the title and button. */
@RunWith(RobolectricTestRunner.class)
public class SelectPhotoActivityTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void opensAndPicks() throws Exception {
		ArrayList<ImageItem> items = new ArrayList<ImageItem>();
		for (int i = 0; i < 3; i++) {
			// a real JPEG larger than the default slot (1210x1110), so it counts as qualified
			File f = dir.newFile("p" + i + ".jpg");
			ImageIO.write(new BufferedImage(1300, 1200, BufferedImage.TYPE_INT_RGB), "jpg", f);
			ImageItem it = new ImageItem();
			it.imagePath = f.getAbsolutePath();
			items.add(it);
		}
		Intent start = new Intent().putExtra("imagelist", items).putExtra("count", 2)
				.putExtra("isFromTemplate", true);
		SelectPhotoActivity a = Robolectric.buildActivity(SelectPhotoActivity.class, start).setup().get();
		TextView title = (TextView) a.findViewById(R.id.title_tv);
		TextView ok = (TextView) a.findViewById(R.id.tv_selected);
		assertEquals("已选择0/2张", title.getText().toString());
		assertFalse(ok.isEnabled());

		GridView grid = (GridView) a.findViewById(R.id.gridview);
		assertEquals(3, grid.getAdapter().getCount());
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_1).performClick();
		assertEquals("已选择1/2张", title.getText().toString());
		assertTrue(ok.isEnabled());
		// the picked photo shows the selected mark
		assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_warning).getVisibility());
		assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_warning).getVisibility());
	}
}
