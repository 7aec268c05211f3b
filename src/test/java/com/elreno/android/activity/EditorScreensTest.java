/*
 * Drives the photo-book editor under Robolectric. fromPicker installs template T1 and five
 * generated photos and builds the launch intent, and open runs TemplateEditActivity until its
 * first page has loaded. page, all, slot and turn then read the visible page and move between
 * pages. Other tests follow a tap on the cover photo into EditPhotoActivity and feed its result
 * back, save to the cart and reopen the work from MainFourthActivity, and pan and zoom the crop
 * box with synthetic touches. The last tests check XmlHandler's scaling of T1's config and each
 * image filter on a small bitmap.
 */
package com.elreno.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import javax.xml.parsers.SAXParserFactory;
import com.elreno.android.util.XmlHandler;
import com.elreno.android.model.Template;
import com.elreno.android.filter.Gradient;
import com.elreno.android.filter.IImageFilter;
import com.elreno.android.filter.Image;
import com.elreno.android.filter.filters.*;
import com.elreno.host.AppTestBase;
import com.elreno.android.widget.MyEditText;
import com.elreno.android.widget.MyImageView;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.List;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import com.elreno.android.model.Goods;
import com.elreno.android.databaseHelper.DatabaseHelper;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.widget.GridView;
import com.elreno.android.widget.ClipView;

/** Editor jobs from the picked photos: fill pages, edit texts, edit a photo, save to the cart and reopen it. */
public class EditorScreensTest extends AppTestBase {

	/**
	 * Set by fromPicker and compared against slot image paths afterwards, so fromPicker must run
	 * before any such assertion.
	 */
	private ArrayList<ImageItem> picked;

	/** The photos SelectPhotoActivity hands over; the second is too small for its slot. */
	private Intent fromPicker() throws IOException {
		// The media entries and the template files must exist before the editor is built from the
		// intent.
		EditorFixture.registerMedia();
		EditorFixture.installTemplate();
		MyApplication.templatelists.setAppPhoto(server.fileUrl("shop/template1.png")); // T1's picture, as the server lists it
		picked = new ArrayList<ImageItem>();
		// Five photos, which the cart test later counts as all five slots filled (progress 1).
		for (int i = 0; i < 5; i++) {
			ImageItem it = new ImageItem();
			// Each photo is 1300 by 1200, the 13:12 shape the crop test relies on, and has its own
			// colour: 0x224466 plus i times 0x101010, so e0 is 0x224466, e1 0x325476 and e2
			// 0x426486.
			it.imagePath = EditorFixture.photo("e" + i + ".jpg", 1300, 1200, 0x224466 + i * 0x101010);
			// Only index 1 gets 2; the others get 1. Page 1's checks expect this value back from
			// the slot's getQualified and from the tag of the page's first plain ImageView.
			it.isQualified = i == 1 ? 2 : 1;
			picked.add(it);
		}
		// The list travels as the Serializable extra "images".
		return new Intent().putExtra("images", picked);
	}

	/** Opens the editor and runs it until its first page has loaded, three seconds of real time after it resumed. */
	private static TemplateEditActivity open(Intent intent) throws Exception {
		// setup runs create, start and resume; window focus is given on the next line because
		// setup does not give it.
		ActivityController<TemplateEditActivity> c = Robolectric.buildActivity(TemplateEditActivity.class, intent).setup();
		c.windowFocusChanged(true);
		// Background app threads finish first, so the timed wait below starts with the page's data
		// in place.
		until(AppTestBase::appThreadsDone);
		// 3500 ms leaves half a second beyond the editor's three seconds.
		settle(3500);
		return c.get();
	}

	/** The page shown: the visible frame in rl_main. */
	private static ViewGroup page(TemplateEditActivity te) {
		// Only one page frame is expected to be VISIBLE at a time; null means none is, and callers
		// then fail on the null.
		LinearLayout rl_main = (LinearLayout) te.findViewById(R.id.rl_main);
		for (int i = 0; i < rl_main.getChildCount(); i++) {
			if (rl_main.getChildAt(i).getVisibility() == View.VISIBLE) {
				return (ViewGroup) rl_main.getChildAt(i);
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> List<T> all(ViewGroup g, Class<T> type) {
		List<T> out = new ArrayList<T>();
		for (int i = 0; i < g.getChildCount(); i++) {
			// The class must match exactly, unlike instanceof, so asking for ImageView skips
			// subclasses of it. Only direct children of g are checked, not nested ones.
			if (g.getChildAt(i).getClass() == type) {
				out.add((T) g.getChildAt(i));
			}
		}
		return out;
	}

	/**
	 * Returns the page's MyView whose getPosition equals n, or null when no direct child has that
	 * position.
	 */
	private static MyView slot(ViewGroup page, int n) {
		for (MyView v : all(page, MyView.class)) {
			if (v.getPosition() == n) {
				return v;
			}
		}
		return null;
	}

	private static void turn(TemplateEditActivity te, int id) throws InterruptedException {
		te.findViewById(id).performClick();
		// One second after the click lets the page change finish before the page is read again.
		settle(1000);
	}

	@Test
	public void fillsPagesAndKeepsTexts() throws Exception {
		TemplateEditActivity te = open(fromPicker());
		String dir = Constants.templateDir + "T1/";
		ViewGroup cover = page(te);
		// The cover's single photo slot takes the first picked photo.
		assertEquals(picked.get(0).imagePath, all(cover, MyView.class).get(0).getImagePath());
		// Template images resolve under the template's folder, here templateDir plus "T1/".
		assertEquals(dir + "cover_bg.png", all(cover, MyImageView.class).get(0).getImagePath());
		MyEditText title = all(cover, MyEditText.class).get(0);
		assertEquals("我的相册", title.getText().toString());
		// The title takes its typeface from the template's font, so it must be set and differ from
		// the default.
		assertTrue(title.getTypeface() != null && title.getTypeface() != Typeface.DEFAULT);
		int bg = cover.indexOfChild(all(cover, MyImageView.class).get(0)); // the background lies under photo and title
		// A lower child index is drawn first, so the background must come before both the photo
		// and the title.
		assertTrue(bg < cover.indexOfChild(all(cover, MyView.class).get(0)) && bg < cover.indexOfChild(title));

		turn(te, R.id.tv_next); // page 1: two photos, the first too small for its slot
		ViewGroup p1 = page(te);
		// The counter numbers only the three inner pages, so the first page after the cover reads
		// 1/3.
		assertEquals("1/3", ((TextView) te.findViewById(R.id.tv_image_position)).getText().toString());
		assertEquals(picked.get(1).imagePath, slot(p1, 0).getImagePath());
		assertEquals(picked.get(2).imagePath, slot(p1, 1).getImagePath());
		assertEquals(2, slot(p1, 0).getQualified());
		assertEquals(1, slot(p1, 1).getQualified());
		// The tag of the page's first plain ImageView holds 2, the same value as the too-small
		// photo's isQualified.
		assertEquals(2, all(p1, ImageView.class).get(0).getTag());

		turn(te, R.id.tv_next); // page 2: band decoration from a sub folder, a cropped slot, a text
		ViewGroup p2 = page(te);
		assertEquals(dir + "images/band.png", all(p2, MyImageView.class).get(0).getImagePath());
		// The typed text must survive leaving the page: two steps down reach the cover, and two
		// steps up return to page 2.
		all(p2, MyEditText.class).get(0).setText("海边的一天");
		turn(te, R.id.tv_down);
		turn(te, R.id.tv_down);
		// Back on the cover, the title still holds its template text.
		assertEquals("我的相册", all(page(te), MyEditText.class).get(0).getText().toString());
		turn(te, R.id.tv_next);
		turn(te, R.id.tv_next);
		assertEquals("海边的一天", all(page(te), MyEditText.class).get(0).getText().toString());
	}

	@Test
	public void savesToCartAndReopensFromIt() throws Exception {
		// Saves are stored under member M7, which is the id getShopCars reads below.
		EditorFixture.login("M7");
		TemplateEditActivity te = open(fromPicker());
		turn(te, R.id.tv_next);
		turn(te, R.id.tv_next);
		all(page(te), MyEditText.class).get(0).setText("海边的一天");
		te.findViewById(R.id.iv_right_btn).performClick();
		// The right button saves to the cart; the success toast marks the end of the save.
		awaitToast(te.getString(R.string.push_in_car_success));
		ArrayList<Goods> cart = new DatabaseHelper().getShopCars("M7");
		assertEquals(1, cart.size());
		assertEquals(1, cart.get(0).getProgress()); // all five slots filled
		// No photo is left unedited, so the count of unedited images is 0.
		assertEquals(0, cart.get(0).getImageNoEditCount());
		assertNull(cart.get(0).getWorkName()); // unset: stored as NULL, not the text "null"

		// the cart's edit button on that row
		MyApplication.templatelists = null;
		// With the in-memory template list cleared, reopening must work without it.
		MainFourthActivity shop = Robolectric.buildActivity(MainFourthActivity.class).setup().get();
		ListView lv = (ListView) shop.findViewById(R.id.lv_main);
		// getView with a null convertView builds row 0 fresh; its edit button starts the editor,
		// which the shadow records.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_edit).performClick();
		Intent reopen = shadowOf(shop).getNextStartedActivity();
		assertTrue(reopen.getBooleanExtra("isFromShopCar", false));
		// The reopened editor must restore the cover photo, page 1's quality flag and page 2's
		// text.
		TemplateEditActivity again = open(reopen);
		assertEquals(picked.get(0).imagePath, slot(page(again), 0).getImagePath());
		turn(again, R.id.tv_next);
		assertEquals(2, slot(page(again), 0).getQualified());
		turn(again, R.id.tv_next);
		assertEquals("海边的一天", all(page(again), MyEditText.class).get(0).getText().toString());
	}

	/** A tap on the cover's photo: the intent TemplateEditActivity starts the photo editor with. */
	private static Intent tapCover(TemplateEditActivity te) {
		MyView cover = slot(page(te), 0);
		// Both events share downTime t; UP follows 50 ms after DOWN at the same point (50, 50),
		// which makes a tap.
		long t = SystemClock.uptimeMillis();
		cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		cover.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		// The editor is started for a result, so the edited path can come back through
		// receiveResult.
		Intent toEdit = shadowOf(te).getNextStartedActivityForResult().intent;
		assertEquals(EditPhotoActivity.class.getName(), toEdit.getComponent().getClassName());
		return toEdit;
	}

	@Test
	public void editsOnePhoto() throws Exception {
		TemplateEditActivity te = open(fromPicker());
		Intent toEdit = tapCover(te);

		// The editor is built straight from the intent the tap produced.
		EditPhotoActivity ed = Robolectric.buildActivity(EditPhotoActivity.class, toEdit).setup().get();
		settle(100);
		HorizontialListView lv = (HorizontialListView) ed.findViewById(R.id.lv_filter);
		// The filter strip lists eight filters.
		assertEquals(8, lv.getAdapter().getCount());
		ed.findViewById(R.id.tv_filter).performClick();
		lv.performItemClick(null, 0, 0); // black and white
		// The wait ends once the filter work is no longer in progress and the private field
		// bitmapChange, read by reflection, holds a bitmap.
		until(() -> !ed.isProgressing() && getF(ed, "bitmapChange") != null);
		Bitmap shown = ((BitmapDrawable) ((ImageView) ed.findViewById(R.id.src_pic)).getDrawable()).getBitmap();
		int px = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		// A black and white pixel is grey, so its red and blue channels are equal.
		assertEquals(Color.red(px), Color.blue(px));
		int w = shown.getWidth(), h = shown.getHeight();
		// The turn swaps width and height, as a quarter turn does.
		ed.findViewById(R.id.tv_overturn).performClick();
		shown = ((BitmapDrawable) ((ImageView) ed.findViewById(R.id.src_pic)).getDrawable()).getBitmap();
		assertEquals(w, shown.getHeight());
		assertEquals(h, shown.getWidth());
		ed.findViewById(R.id.tv_ok).performClick();
		// Pressing OK writes the edited photo into T1's folder under this name.
		String saved = Constants.templateDir + "T1/newPicture_0_0.jpg";
		assertTrue(new File(saved).exists());

		// Result code 2 with the editor's result intent goes back to the template editor, whose
		// cover slot then shows the saved file.
		shadowOf(te).receiveResult(toEdit, 2, shadowOf(ed).getResultIntent());
		settle(100);
		assertEquals(saved, slot(page(te), 0).getImagePath());
	}

	@Test
	public void replacesThePhotoThroughThePicker() throws Exception {
		TemplateEditActivity te = open(fromPicker());
		Intent toEdit = tapCover(te);
		ActivityController<EditPhotoActivity> c = Robolectric.buildActivity(EditPhotoActivity.class, toEdit).setup();
		EditPhotoActivity ed = c.get();
		settle(100);
		// Made after the editor opens but before the album does, so the album's list includes it;
		// 1500 by 1000 gives the ratio 1.5 checked below.
		String fresh = EditorFixture.photo("fresh.jpg", 1500, 1000, 0xCC3333);
		ed.findViewById(R.id.tv_replace).performClick();
		// Replace opens the album for a result and marks the request with isFromEditPhoto.
		Intent toAlbum = shadowOf(ed).getNextStartedActivityForResult().intent;
		assertEquals(PhotoAlbumActivity.class.getName(), toAlbum.getComponent().getClassName());
		assertTrue(toAlbum.getBooleanExtra("isFromEditPhoto", false));

		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, toAlbum).setup().get();
		((ListView) album.findViewById(R.id.lv_main)).performItemClick(null, 0, 0);
		// Tapping the album's first row starts the grid of that album's photos.
		Intent toGrid = shadowOf(album).getNextStartedActivity();
		SelectPhotoActivity grid = Robolectric.buildActivity(SelectPhotoActivity.class, toGrid).setup().get();
		assertEquals(grid.getString(R.string.select_photo), ((TextView) grid.findViewById(R.id.title_tv)).getText().toString());
		@SuppressWarnings("unchecked")
		List<ImageItem> shown = (List<ImageItem>) toGrid.getSerializableExtra("imagelist");
		// Position of the fresh photo in the list the grid was started with; the loop needs it to
		// be listed.
		int at = 0;
		while (!shown.get(at).imagePath.equals(fresh)) at++;
		GridView gv = (GridView) grid.findViewById(R.id.gridview);
		// Tapping the cell's iv_1 selects the photo, and tv_selected confirms the choice.
		gv.getAdapter().getView(at, null, gv).findViewById(R.id.iv_1).performClick();
		grid.findViewById(R.id.tv_selected).performClick();
		Intent back = shadowOf(grid).getNextStartedActivity();
		assertEquals(EditPhotoActivity.class.getName(), back.getComponent().getClassName());
		// Both picker screens finish, so only the editor remains.
		assertTrue(album.isFinishing() && grid.isFinishing());

		ImageView pic = (ImageView) ed.findViewById(R.id.src_pic);
		Bitmap before = shown(pic);
		c.newIntent(back); // singleTask: the open editor takes the pick
		// Compares bitmap references and waits until the new pick is shown.
		until(() -> shown(pic) != before);
		Bitmap now = shown(pic);
		// 1500 / 1000 = 1.5, within 0.01.
		assertEquals(1.5f, now.getWidth() / (float) now.getHeight(), 0.01f);
		ed.findViewById(R.id.tv_ok).performClick();
		shadowOf(te).receiveResult(toEdit, 2, shadowOf(ed).getResultIntent());
		settle(100);
		assertEquals(Constants.templateDir + "T1/newPicture_0_0.jpg", slot(page(te), 0).getImagePath());
	}

	private static Bitmap shown(ImageView v) {
		// Null when nothing is shown; otherwise the drawable is cast to BitmapDrawable.
		return v.getDrawable() == null ? null : ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	private static void touch(View v, int action, float... xy) {
		// xy holds x, y pairs, so n pointers come from 2n values and an odd last value is ignored.
		// Pointer i gets id i; for a pointer action the caller packs the pointer index into
		// action.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		// After the two arrays the values are meta state 0, button state 0, precision 1 by 1,
		// device 0, edge flags 0, source 0 and flags 0.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** The shown photo's bounds on screen: left, top, right, bottom. */
	private static float[] bounds(ImageView pic) {
		// The drawable's bounds mapped through the image matrix give where the photo lies inside
		// the ImageView.
		RectF r = new RectF(pic.getDrawable().getBounds());
		pic.getImageMatrix().mapRect(r);
		return new float[] { r.left, r.top, r.right, r.bottom };
	}

	@Test
	public void pansAndZoomsWithinTheCropBox() throws Exception {
		TemplateEditActivity te = open(fromPicker());
		EditPhotoActivity ed = Robolectric.buildActivity(EditPhotoActivity.class, tapCover(te)).setup().get();
		settle(100);
		ViewGroup frame = (ViewGroup) ed.findViewById(R.id.rl_image);
		// The clip view is the frame's last child and is drawn over the photo.
		ClipView clip = (ClipView) frame.getChildAt(frame.getChildCount() - 1);
		frame.draw(new Canvas(Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888))); // first frame
		ImageView pic = (ImageView) ed.findViewById(R.id.src_pic);
		// The margins are read after the first draw above.
		float left = clip.getClipLeftMargin(), top = clip.getClipTopMargin();
		float right = left + clip.getClipWidth(), bottom = top + clip.getClipHeight();
		assertEquals(clip.getClipWidth(), clip.getClipHeight()); // the cover slot is square
		// Fitted by height into a square box, a 13:12 photo is 13/12 of the box wide, so it
		// overhangs both sides.
		float[] b = bounds(pic); // the 13:12 photo fills the box's height, centred
		assertEquals(top, b[1], 1);
		assertEquals(bottom, b[3], 1);
		assertTrue(b[0] < left && b[2] > right);

		// The centre of the crop box, where each gesture starts.
		float x = (left + right) / 2, y = (top + bottom) / 2;
		touch(pic, MotionEvent.ACTION_DOWN, x, y);
		touch(pic, MotionEvent.ACTION_MOVE, x - 5, y);
		touch(pic, MotionEvent.ACTION_UP, x - 5, y);
		assertEquals(b[0] - 5, bounds(pic)[0], 0.5f); // a short drag moves it
		touch(pic, MotionEvent.ACTION_DOWN, x, y);
		touch(pic, MotionEvent.ACTION_MOVE, x + 300, y + 200);
		assertEquals(b[0] - 5 + 300, bounds(pic)[0], 0.5f); // follows the finger
		touch(pic, MotionEvent.ACTION_UP, x + 300, y + 200);
		b = bounds(pic); // on release it is pushed back over the box's top left
		assertEquals(left, b[0], 0.5f);
		assertEquals(top, b[1], 0.5f);

		touch(pic, MotionEvent.ACTION_DOWN, x - 50, y);
		// The second pointer's index 1 is shifted into the action bits; the fingers start 100
		// pixels apart.
		touch(pic, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 50, y, x + 50, y);
		touch(pic, MotionEvent.ACTION_MOVE, x - 100, y, x + 100, y);
		// Moving them from 100 to 200 apart scales by 2.
		float[] z = bounds(pic); // spreading the fingers twice as far doubles the size
		assertEquals(2 * (b[3] - b[1]), z[3] - z[1], 1);
		// At 20 apart the photo would shrink below the box, so its height is held at the box's
		// height.
		touch(pic, MotionEvent.ACTION_MOVE, x - 10, y, x + 10, y);
		z = bounds(pic); // pinched far in it stops at the box's height
		assertEquals(bottom - top, z[3] - z[1], 1);
		touch(pic, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 10, y, x + 10, y);
		z = bounds(pic);
		// After the last finger lifts, the photo covers the whole box, to within half a pixel.
		assertTrue(z[0] <= left + 0.5f && z[1] <= top + 0.5f && z[2] >= right - 0.5f && z[3] >= bottom - 0.5f);
	}

	@Test
	public void xmlHandlerScalesTemplateToWindow() throws Exception {
		XmlHandler h = new XmlHandler(300, 500); // T1's 600 wide pages at half size
		SAXParserFactory.newInstance().newSAXParser().parse(new File("stubs/server/data/templates/T1/config.xml"), h);
		Template t = h.getTemplate();
		// The 600 wide page becomes 300, and its height 800 becomes 400.
		assertEquals(300, t.getConfig().getPagewidth());
		assertEquals(400, t.getConfig().getPageheight());
		assertEquals(200, t.getConfig().getMinphotowidth()); // halved, not scaled
		assertEquals(5, t.getPages().size());
		assertEquals("cover", t.getPages().get(0).getPageType());
		assertEquals("2", t.getPages().get(2).getPageType());
		assertEquals("backcover", t.getPages().get(4).getPageType());
		com.elreno.android.model.Object photo = t.getPages().get(0).getObjects().get(0);
		assertEquals(50, photo.getX());
		assertEquals(201, photo.getWidth());
		assertEquals(400, photo.getBigwidth());
		// Photo objects always carry a points list; without a crop it holds the four corners.
		assertEquals(4, photo.getPoints().size()); // no crop: the four corners
		com.elreno.android.model.Object text = t.getPages().get(0).getObjects().get(1);
		assertEquals("我的相册", text.getText());
		assertEquals("DejaVu Sans", text.getFont());
		assertEquals(20, text.getFontsize());
		assertEquals(250, t.getPages().get(2).getObjects().get(1).getPoints().get(1).getX());
		assertEquals("images/band.png", t.getPages().get(2).getObjects().get(0).getSrc());
		assertEquals(100, t.getPages().get(3).getObjects().get(0).getArc().getR());
		assertEquals("bookback.png", t.getBookBack().getSrc());
	}

	@Test
	public void xmlHandlerKeepsAPageWithoutObjects() throws Exception {
		XmlHandler h = new XmlHandler(300, 500);
		String xml = "<template><config><pagewidth>600</pagewidth><pageheight>800</pageheight></config><pages>"
				+ "<page type=\"cover\"></page><page><objects type=\"decoration\"><src>band.png</src></objects></page></pages></template>";
		SAXParserFactory.newInstance().newSAXParser().parse(new org.xml.sax.InputSource(new java.io.StringReader(xml)), h);
		Template t = h.getTemplate();
		// The empty cover page still counts, so the decoration page stays at index 1.
		assertEquals(2, t.getPages().size());
		assertEquals(0, t.getPages().get(0).getObjects().size());
		assertEquals("band.png", t.getPages().get(1).getObjects().get(0).getSrc());
	}

	private static int[] run(IImageFilter f, int w, int h, int argb) {
		// A plain colour with one white pixel in the middle, so a filter's effect can be read at
		// the corner, off centre and near the dot.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(argb);
		b.setPixel(w / 2, h / 2, 0xFFFFFFFF);
		Image img = f.process(new Image(b));
		// The pixels are copied from the buffer before getImage, then read into one array in rows
		// of w.
		img.copyPixelsFromBuffer();
		Bitmap out = img.getImage();
		int[] px = new int[w * h];
		out.getPixels(px, 0, w, 0, 0, w, h);
		return px;
	}

	@Test
	public void eachFilterDoesWhatItsNameSays() {
		// For a 40 by 40 image: corner is (0, 0), centre = 20 * 40 + 10 is row 20, column 10, and
		// mid = 20 * 40 + 20 is the white dot at (20, 20).
		int w = 40, h = 40, corner = 0, centre = 20 * w + 10, mid = 20 * w + 20;
		int[] bw = run(new BlackWhiteFilter(), w, h, 0xFFC83C28);
		assertTrue(Color.red(bw[corner]) == Color.green(bw[corner]) && Color.green(bw[corner]) == Color.blue(bw[corner]));
		// As asserted, the argument 0xFF0000 gives a blue border here and 0x00FFFF a yellow one.
		int[] blue = run(new PaintBorderFilter(0xFF0000), w, h, 0xFF808080);
		assertTrue(Color.blue(blue[corner]) > 0xC0 && Color.red(blue[corner]) < 0x40);
		assertEquals(0xFF808080, blue[centre]); // inside the border nothing changes
		int[] yellow = run(new PaintBorderFilter(0x00FFFF), w, h, 0xFF808080);
		assertTrue(Color.red(yellow[corner]) > 0xC0 && Color.green(yellow[corner]) > 0xC0 && Color.blue(yellow[corner]) < 0x40);
		int[] sat = run(new SaturationModifyFilter(), w, h, 0xFFA06060);
		assertTrue(Color.red(sat[corner]) - Color.blue(sat[corner]) > 0x40);
		int[] scene = run(new SceneFilter(5f, Gradient.Scene3()), w, h, 0xFF808080);
		// The scene changes the grey and gives opposite corners different colours.
		assertTrue(scene[corner] != 0xFF808080 && scene[corner] != scene[(h - 1) * w + w - 1]);
		int[] vig = run(new VignetteFilter(), w, h, 0xFF808080);
		// The vignette darkens the corner and leaves the point off centre unchanged.
		assertTrue(Color.red(vig[corner]) < Color.red(vig[centre]));
		assertEquals(0xFF808080, vig[centre]);
		int[] blur = run(new ZoomBlurFilter(30), w, h, 0xFF000000);
		assertTrue(Color.red(blur[mid + 5]) > 0); // the white dot is drawn out from the centre
	}

	/**
	 * Looks the field up on the object's own class only, so a field declared in a superclass
	 * throws NoSuchFieldException.
	 */
	private static Object getF(Object o, String n) throws Exception { java.lang.reflect.Field f = o.getClass().getDeclaredField(n); f.setAccessible(true); return f.get(o); }
}
