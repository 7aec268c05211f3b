/*
 * Checks the photo grid's selection rules by building SelectPhotoActivity straight from an intent
 * that carries a photo list, a count of 2 and a 400x300 slot, then clicking grid cells and the
 * confirm button. Outcomes are read from the title text, the latest toast, the latest dialog and
 * the next started activity.
 */
package com.elreno.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.model.ImageItem;
import com.elreno.host.AppTestBase;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** The picker's limits: no more than count photos, a warning below count, and one for photos smaller than the slot. */
public class SelectPhotoActivityTest extends AppTestBase {

	/**
	 * Each size becomes a square photo of that side, so open(500, 350) yields a 500x500 and a
	 * 350x350 image at grid positions 0 and 1.
	 */
	private SelectPhotoActivity open(int... sizes) throws Exception {
		EditorFixture.registerMedia();
		ArrayList<ImageItem> items = new ArrayList<ImageItem>();
		for (int i = 0; i < sizes.length; i++) {
			ImageItem it = new ImageItem();
			it.imagePath = EditorFixture.photo("s" + i + ".jpg", sizes[i], sizes[i], 0x808080);
			items.add(it);
		}
		// as PhotoAlbumActivity sends it for a template slot of 400x300
		Intent start = new Intent().putExtra("imagelist", items).putExtra("count", 2).putExtra("width", 400)
				.putExtra("height", 300);
		return Robolectric.buildActivity(SelectPhotoActivity.class, start).setup().get();
	}

	/**
	 * A cell is picked by clicking the iv_1 view of a fresh getView for that position.
	 */
	private static void pick(SelectPhotoActivity a, int i) {
		GridView gv = (GridView) a.findViewById(R.id.gridview);
		gv.getAdapter().getView(i, null, gv).findViewById(R.id.iv_1).performClick();
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null when no dialog was shown or the latest one is dismissed, so a caller can
		// tell a missing warning from a shown one.
		return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.dialog_textview_edt_dialog_TextView)).getText().toString();
	}

	@Test
	public void countLimits() throws Exception {
		SelectPhotoActivity a = open(500, 500, 500);
		pick(a, 0);
		a.findViewById(R.id.tv_selected).performClick(); // one of two
		assertEquals(a.getString(R.string.the_photo_not_enough), dialogText());
		ShadowDialog.getLatestDialog().dismiss();
		// Picks 1 and 2 fill the count of two; the third click is refused, which shows in the
		// toast and in the title staying at two of two.
		pick(a, 1);
		pick(a, 2); // a third is refused
		settle(100);
		assertEquals("最多只能选择2张照片", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertEquals("已选择2/2张", ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
		a.findViewById(R.id.tv_selected).performClick();
		assertEquals(TemplateEditActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void qualityAgainstSlotSize() throws Exception {
		SelectPhotoActivity a = open(500, 350);
		pick(a, 0);
		pick(a, 1); // 350x350 is not larger than the 400x300 slot
		a.findViewById(R.id.tv_selected).performClick();
		assertEquals(a.getString(R.string.no_qualified), dialogText());
		// The warning holds back the hand-off until its ok button is clicked, after which the
		// editor is started anyway.
		assertNull(shadowOf(a).getNextStartedActivity());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textview_ok).performClick(); // go on anyway
		ArrayList<ImageItem> images = (ArrayList<ImageItem>) shadowOf(a).getNextStartedActivity().getSerializableExtra("images");
		// Each image carries its verdict: 1 for the 500x500 photo that is larger than the slot, 2
		// for the 350x350 one.
		assertEquals(1, images.get(0).isQualified);
		assertEquals(2, images.get(1).isQualified);
	}

	@Test
	public void aPhotoGoneSinceTheListWasMadeIsPickedAsUsable() throws Exception {
		SelectPhotoActivity a = open(500, 500);
		// The file is deleted after the grid was built, and the pick still counts, raising the
		// title to one of two.
		new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/s0.jpg").delete();
		pick(a, 0);
		assertEquals("已选择1/2张", ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
	}
}
