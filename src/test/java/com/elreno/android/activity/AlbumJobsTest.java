/*
 * Drives AlbumNameActivity and PreviewActivity under Robolectric with native graphics against the
 * stub ApiServer from AppTestBase, then checks the rendered page JPEGs, the upload calls and
 * retries, the rows written through DatabaseHelper, and the preview's bookdata.html and
 * preview.html. Before each test, start() logs member m1 in and installs T1. The activity is then
 * built from the intent AlbumFixture.filledAlbum returns, which also fills MyApplication's
 * template, imageDatas and texts. Background work is waited on with the base class's until,
 * awaitToast, awaitCalls and appThreadsDone before any file, server or database assertion. Each
 * test uses its own album id, so each renders into its own folder under T1.
 */
package com.elreno.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.application.MyApplication;
import com.elreno.android.databaseHelper.DatabaseHelper;
import com.elreno.android.model.Goods;
import com.elreno.host.AppTestBase;
import com.elreno.server.AlbumApi;
import com.elreno.server.ApiServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Issue 9, jobs 1-4: name and render the album, upload it, put it in the cart unfinished, preview it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumJobsTest extends AppTestBase {

	@Before
	public void start() throws Exception {
		// Login must come first: it registers m1 on the server and stores a token the server
		// minted, which the refused-upload test later withdraws from server.tokens.
		AlbumFixture.login(server);
		AlbumFixture.template();
	}

	/**
	 * setup() runs create, start and resume. T1 has five photo slots, so a count below five leaves
	 * placeholder slots. A count above five would index past AlbumFixture.PHOTO_COLORS inside
	 * filledAlbum.
	 */
	private static AlbumNameActivity albumName(String albumId, int photos) throws Exception {
		return Robolectric.buildActivity(AlbumNameActivity.class, AlbumFixture.filledAlbum(albumId, photos))
				.setup().get();
	}

	/**
	 * The name must be set before the click: job1 shows that a blank name only toasts and creates
	 * no album folder.
	 */
	private static void nameAndSave(AlbumNameActivity a, String name) {
		((EditText) a.findViewById(R.id.et_album_name)).setText(name);
		a.findViewById(R.id.tv_save).performClick();
	}

	/**
	 * Runs the app until the upload has finished: the save button offers the preview, the upload popup
	 * has closed a second after its success panel showed, and the thread keeping the work in my works
	 * is done.
	 */
	private static void awaitUploaded(AlbumNameActivity a) throws Exception {
		TextView save = (TextView) a.findViewById(R.id.tv_save);
		// All three conditions are required together. Checking pages, the server or the database
		// before the my-works thread and the popup have finished could race with them.
		until(() -> save.getText().toString().equals("预览")
				&& !popup().isShowing() && appThreadsDone());
	}

	/**
	 * Reads T1/<albumId>/<name> under templateDir. BitmapFactory.decodeFile returns null for a
	 * missing or undecodable file, so callers fail with a NullPointerException rather than a clear
	 * assertion.
	 */
	private static Bitmap page(String albumId, String name) {
		return BitmapFactory.decodeFile(Constants.templateDir + "T1/" + albumId + "/" + name);
	}

	private static void assertColor(String expected, int actual) {
		int e = Color.parseColor(expected);
		// The channels are compared with a tolerance below 12 because the pages are JPEGs and
		// colours drift; alpha is ignored. For example, #CC3333 is (204,51,51): (210,45,58)
		// passes, but a red of 216 fails since the difference is 12. The mask drops alpha so the
		// message prints six hex digits.
		assertTrue(String.format("#%06X is not %s", actual & 0xFFFFFF, expected),
				Math.abs(Color.red(e) - Color.red(actual)) < 12 && Math.abs(Color.green(e) - Color.green(actual)) < 12
						&& Math.abs(Color.blue(e) - Color.blue(actual)) < 12);
	}

	/**
	 * Scans the half-open box [x0,x1)×[y0,y1) column by column and returns at the first pixel
	 * whose red is below 128. On the light pages checked here, such a pixel means something dark,
	 * such as text, was drawn.
	 */
	private static boolean hasDark(Bitmap b, int x0, int y0, int x1, int y1) {
		for (int x = x0; x < x1; x++)
			for (int y = y0; y < y1; y++)
				if (Color.red(b.getPixel(x, y)) < 128)
					return true;
		return false;
	}

	@Test
	public void job1_namesAndRendersEveryPageOfTheFilledTemplate() throws Exception {
		// Four photos fill the first four of T1's five slots, and the fifth gets pictures_no.png.
		AlbumNameActivity a = albumName("A1", 4);
		TextView save = (TextView) a.findViewById(R.id.tv_save);
		assertFalse(save.isEnabled());
		// a name of blanks is no name
		((EditText) a.findViewById(R.id.et_album_name)).setText("   ");
		assertFalse(save.isEnabled());
		// The click goes through even though the button is disabled; idling the main looper lets
		// the posted toast appear.
		save.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请先为相册命名", toast());
		assertFalse(new File(Constants.templateDir + "T1/A1").exists());

		nameAndSave(a, "海边");
		assertTrue(save.isEnabled());
		awaitUploaded(a);

		// every page at the template's paint size (600x800), named after its page type
		for (String name : new String[] { "Cover0.jpg", "Page1.jpg", "Page2.jpg", "Page3.jpg", "Cover1.jpg" }) {
			// Every page must exist and decode; a null here means that page was never written.
			Bitmap b = page("A1", name);
			assertEquals(name, 600, b.getWidth());
			assertEquals(name, 800, b.getHeight());
		}
		// the cover's background decoration is its last object, so the photo lies over it
		Bitmap cover = page("A1", "Cover0.jpg");
		// Photos are dealt page by page in PHOTO_COLORS order: p0 red goes on the cover, p1 green
		// and p2 blue on page 1, and p3 yellow on page 2.
		assertColor("#CC3333", cover.getPixel(300, 300));
		assertColor("#F4E3C1", cover.getPixel(50, 50));
		Bitmap p1 = page("A1", "Page1.jpg");
		assertColor("#33CC33", p1.getPixel(300, 210));
		assertColor("#3333CC", p1.getPixel(300, 590));
		// The point between page 1's two slots shows the white page background.
		assertColor("#FFFFFF", p1.getPixel(300, 400));
		Bitmap p2 = page("A1", "Page2.jpg");
		assertColor("#4A90D9", p2.getPixel(300, 50));
		assertColor("#CCCC33", p2.getPixel(300, 350));
		// This is the text filledAlbum put into texts[2][0] with state 1.
		assertTrue("the edited text is drawn", hasDark(p2, 50, 600, 550, 720));
		// the fifth slot has no photo: pictures_no.png inside the round crop, white outside it
		Bitmap p3 = page("A1", "Page3.jpg");
		assertColor("#CCCCCC", p3.getPixel(300, 400));
		assertColor("#FFFFFF", p3.getPixel(110, 210));
		Bitmap back = page("A1", "Cover1.jpg");
		assertColor("#D9D9D9", back.getPixel(300, 400));
		// Nothing dark is drawn in the back cover's text band.
		assertFalse("an unedited text stays empty", hasDark(back, 100, 700, 500, 750));
	}

	@Test
	public void job2_uploadsEachPageWithProgressAndSavesTheWork() throws Exception {
		AlbumNameActivity a = albumName("A2", 5);
		nameAndSave(a, "海边");
		// step the app one task at a time and note each count the popup shows
		List<String> counts = new ArrayList<String>();
		TextView save = (TextView) a.findViewById(R.id.tv_save);
		// The 30-second cap stops the loop if the label never changes, and awaitUploaded then
		// decides the outcome.
		long end = System.currentTimeMillis() + 30000;
		while (!save.getText().toString().equals("预览") && System.currentTimeMillis() < end) {
			// The short sleep lets the worker threads progress between looper tasks.
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).runOneTask();
			// findViewById returns null while the popup's current content has no tv_count.
			TextView count = (TextView) popup().getContentView().findViewById(R.id.tv_count);
			if (count != null && (counts.isEmpty() || !counts.get(counts.size() - 1).equals(count.getText().toString()))) {
				counts.add(count.getText().toString());
			}
		}
		awaitUploaded(a);
		// The count runs over five pages, one step per page, while six images reach the server;
		// the spine is the sixth.
		assertEquals("[0/5, 1/5, 2/5, 3/5, 4/5, 5/5]", counts.toString());

		// the server keeps every page and the spine under the album, and serves them back
		JSONObject album = AlbumApi.albums.get("A2");
		assertEquals("m1", album.getString("MemberId"));
		assertEquals("海边", album.getString("Title"));
		assertEquals("S1", album.getString("ProductSpecId"));
		JSONObject images = album.getJSONObject("Images");
		assertEquals(6, images.length());
		// Fetching the stored Cover0 URL checks that the server serves back a decodable
		// 600-pixel-wide page.
		byte[] served = new java.net.URL(images.getString("Cover0")).openStream().readAllBytes();
		assertEquals(600, BitmapFactory.decodeByteArray(served, 0, served.length).getWidth());
		assertTrue(images.has("Page3") && images.has("Cover1") && images.has("BookSide"));

		// a new album is kept in my works, created and uploaded, finished as every slot has a photo
		List<Goods> works = new DatabaseHelper().getShopCarsPay("m1");
		assertEquals(1, works.size());
		Goods work = works.get(0);
		assertEquals("海边", work.getWorkName());
		assertEquals(1, work.getIsUpLoad());
		assertEquals(1, work.getIsCreateAlbum());
		assertEquals(1, work.getProgress());
		// The page size counts the five rendered pages (Cover0 to Cover1) but not the spine.
		assertEquals(5, work.getPageSize());
		assertEquals(Constants.templateDir + "T1/A2/", work.getPath());
	}

	@Test
	public void job3_pushInCarWithoutFinishingShowsInTheCart() throws Exception {
		AlbumNameActivity a = albumName("A3", 2);
		a.findViewById(R.id.tv_right_btn).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		// The add-to-cart choice sits in the dialog's dialog_textview_cancle view, and its label
		// is asserted before clicking.
		TextView pushInCar = (TextView) dialog.findViewById(R.id.dialog_textview_cancle);
		assertEquals("加入购物车", pushInCar.getText().toString());
		pushInCar.performClick();
		awaitToast("已加入购物车");
		// Putting an unfinished album in the cart makes no server call.
		assertTrue(server.calls.isEmpty());

		MainFourthActivity cart = Robolectric.buildActivity(MainFourthActivity.class).setup().get();
		android.widget.ListView list = (android.widget.ListView) cart.findViewById(R.id.lv_main);
		assertEquals(1, list.getAdapter().getCount());
		Goods g = (Goods) list.getAdapter().getItem(0);
		assertEquals("A3", g.getAlbumId());
		assertEquals(0, g.getProgress());
		// Five slots minus two photos leaves three unedited slots, so progress stays 0.
		assertEquals(3, g.getImageNoEditCount());
		assertEquals(0, g.getIsUpLoad());
	}

	@Test
	public void job4_previewWritesTheBookAndContinuePutsItInTheCart() throws Exception {
		AlbumNameActivity a = albumName("A4", 5);
		nameAndSave(a, "海边");
		awaitUploaded(a);
		// Once uploaded, tv_save starts PreviewActivity and finishes the naming activity.
		a.findViewById(R.id.tv_save).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());

		ActivityController<PreviewActivity> c = Robolectric.buildActivity(PreviewActivity.class, next).setup();
		PreviewActivity p = c.get();
		String dir = Constants.templateDir + "T1/A4/";
		String book = new String(Files.readAllBytes(new File(dir, "bookdata.html").toPath()), StandardCharsets.UTF_8);
		// Each cover image is followed by an empty cover div, and an empty cover div precedes the
		// back cover. Inner pages appear in order, and only trailing whitespace is allowed after
		// the last div.
		assertTrue(book, book.matches("(?s)<div class='cover'><img src='Cover0.jpg'[^>]*></div><div class='cover'></div>"
				+ "<div class='page'><img src='Page1.jpg'[^>]*></div><div class='page'><img src='Page2.jpg'[^>]*></div>"
				+ "<div class='page'><img src='Page3.jpg'[^>]*></div>"
				+ "<div class='cover'></div><div class='cover'><img src='Cover1.jpg'[^>]*></div>\\s*"));
		// The test decodes preview.html as GB2312.
		String html = new String(Files.readAllBytes(new File(dir, "preview.html").toPath()), "GB2312");
		assertTrue(html.contains("id=\"pageflip\"") && html.contains("pageflipInit( {PageDataFile: 'bookdata.html'"));
		WebView wv = (WebView) ((LinearLayout) p.findViewById(R.id.ll_wv)).getChildAt(0);
		// The WebView is the first child of ll_wv and loads preview.html from its file URL.
		assertEquals("file://" + dir + "preview.html", shadowOf(wv).getLastLoadedUrl());

		// share goes through umeng's share
		p.findViewById(R.id.ll_weixin).performClick();
		awaitToast("分享成功");
		assertTrue(lastShare().endsWith(" http://m.photobook.example/Appshare/Project?albumId=A4"));

		// continue puts the uploaded album in the cart under the id the server knows
		TextView right = (TextView) p.findViewById(R.id.tv_right);
		right.performClick();
		// The first click puts the album in the cart and relabels tv_right; until waits for the
		// new label before the cart is read.
		until(() -> right.getText().toString().equals("完成预览"));
		List<Goods> cart = new DatabaseHelper().getShopCars("m1");
		assertEquals(1, cart.size());
		assertEquals("A4", cart.get(0).getAlbumId());
		assertEquals(1, cart.get(0).getIsUpLoad());
		assertEquals(1, cart.get(0).getProgress());

		// end preview goes back to main, on the home tab
		right.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, MyApplication.mainPosition);
		assertTrue(p.isFinishing());
	}

	@Test
	public void uploadResendsARefusedPageUntilTheServerTakesIt() throws Exception {
		String token = MyApplication.getSharedUserInfo().getString("token", "");
		// Without its token on the server, every upload is refused until the token is put back.
		// Waiting for three calls and the retry toast shows the app keeps resending, while no
		// album exists yet.
		server.tokens.remove(token);
		AlbumNameActivity a = albumName("A5", 5);
		nameAndSave(a, "海边");
		awaitCalls(3);
		awaitToast("上传出错，正在重新上传");
		assertEquals(null, AlbumApi.albums.get("A5"));
		server.tokens.put(token, "m1");
		awaitUploaded(a);
		// every page and the spine got through on a later try
		JSONObject images = AlbumApi.albums.get("A5").getJSONObject("Images");
		assertEquals(6, images.length());
		assertTrue(images.has("BookSide"));
		// The call total must exceed the six accepted images by the refused attempts.
		assertTrue(server.calls.size() >= 8);
	}

	@Test
	public void uploadResendsAPageWhoseReplyItCannotRead() throws Exception {
		AtomicReference<ApiServer.Endpoint> upload = new AtomicReference<ApiServer.Endpoint>();
		AtomicBoolean answered = new AtomicBoolean();
		// the first page's reply is a gateway's error page, not JSON
		upload.set(server.on("UPLOADALBUMIMAGE", call -> ApiServer.multipart(call).containsKey("BookSide") || answered.getAndSet(true)
				? upload.get().handle(call) : new JSONObject() {
					@Override
					public String toString() {
						return "<html><body>502 Bad Gateway</body></html>";
					}
				}));
		try {
			AlbumNameActivity a = albumName("A9", 5);
			nameAndSave(a, "海边");
			awaitUploaded(a);
			assertEquals(6, AlbumApi.albums.get("A9").getJSONObject("Images").length());
		} finally {
			// Reinstalls the endpoint server.on returned earlier, so the handler is restored even
			// when an assertion fails.
			server.on("UPLOADALBUMIMAGE", upload.get());
		}
	}

	@Test
	public void uploadResendsAPageItCouldNotReadOnceItReadsIt() throws Exception {
		// an empty picture in the album's folder, as a save cut short leaves it
		File stray = new File(Constants.templateDir + "T1/A10/Page9.jpg");
		stray.getParentFile().mkdirs();
		// The upload also takes this zero-byte Page9.jpg, although no template page has that
		// number. It cannot read the file and retries until a real JPEG replaces it.
		Files.write(stray.toPath(), new byte[0]);
		AlbumNameActivity a = albumName("A10", 5);
		nameAndSave(a, "海边");
		awaitToast("上传出错，正在重新上传");
		Files.copy(new File(Constants.templateDir + "T1/A10/Page1.jpg").toPath(), stray.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		awaitUploaded(a);
		assertTrue(AlbumApi.albums.get("A10").getJSONObject("Images").has("Page9"));
	}

	@Test
	public void leavingWhileUploadingStopsTheUploadAndKeepsNoWork() throws Exception {
		ActivityController<AlbumNameActivity> c = Robolectric.buildActivity(AlbumNameActivity.class,
				AlbumFixture.filledAlbum("A12", 5)).setup();
		nameAndSave(c.get(), "海边");
		awaitCalls(1);
		// Destroying the activity after the first call stops the upload.
		c.pause().stop().destroy();
		until(AppTestBase::appThreadsDone);
		// the replies still on their way arrive now
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new DatabaseHelper().getShopCarsPay("m1").isEmpty());
	}

	@Test
	public void rendersAndUploadsPagesWithoutPhotos() throws Exception {
		// Adds a text-only page and an empty page, so there are seven pages (Cover0, Page1–Page5,
		// Cover1) plus the spine, which makes eight images.
		AlbumFixture.pagesWithoutPhotos();
		AlbumNameActivity a = albumName("A8", 5);
		nameAndSave(a, "海边");
		awaitUploaded(a);
		assertEquals(600, page("A8", "Page4.jpg").getWidth());
		// The empty Page5 renders all white.
		assertColor("#FFFFFF", page("A8", "Page5.jpg").getPixel(300, 400));
		assertEquals(8, AlbumApi.albums.get("A8").getJSONObject("Images").length());
	}

	@Test
	public void pushInCarAgainUpdatesTheCartRowButNeverMarksItUploaded() throws Exception {
		AlbumNameActivity a = albumName("A6", 2);
		a.findViewById(R.id.tv_right_btn).performClick();
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textview_cancle)).performClick();
		awaitToast("已加入购物车");
		// the same album, now with a photo in every slot, is put in the cart again
		org.robolectric.shadows.ShadowToast.reset();
		a = albumName("A6", 5);
		a.findViewById(R.id.tv_right_btn).performClick();
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textview_cancle)).performClick();
		awaitToast("已加入购物车");
		List<Goods> cart = new DatabaseHelper().getShopCars("m1");
		assertEquals(1, cart.size());
		assertEquals(1, cart.get(0).getProgress());
		assertEquals(0, cart.get(0).getImageNoEditCount());
		assertEquals(1, cart.get(0).getIsCreateAlbum());
		assertEquals(0, cart.get(0).getIsUpLoad());
		assertEquals(AlbumFixture.PHOTO_COLORS.length,
				new DatabaseHelper().getPhotoList("A6").values().stream().mapToInt(java.util.Map::size).sum());
		// The fifth photo, p4, lands on page 3's first slot, the slot that held the placeholder in
		// job1.
		assertTrue(new DatabaseHelper().getPhotoList("A6").get(3).get(0).imagePath.endsWith("p4.jpg"));
	}

	@Test
	public void previewPutsInnerPagesInBookdataByNumber() throws Exception {
		String dir = Constants.templateDir + "T1/A7/";
		new File(dir).mkdirs();
		byte[] jpg = Files.readAllBytes(new File(AlbumFixture.photo("x.jpg", "#CC3333")).toPath());
		// All six files hold the same JPEG and are written out of order. The expected order puts
		// Page10 after Page2, so inner pages are sorted by number, not as text, with the covers at
		// the ends.
		for (String name : new String[] { "Page10.jpg", "Cover1.jpg", "Page2.jpg", "Page1.jpg", "Cover0.jpg", "Page11.jpg" }) {
			Files.write(new File(dir, name).toPath(), jpg);
		}
		Intent intent = new Intent().putExtra("path", dir).putExtra("childPath", "T1/A7/").putExtra("AlbumId", "A7")
				.putExtra("isFromShopCar", false).putExtra("name", "海边");
		Robolectric.buildActivity(PreviewActivity.class, intent).setup();
		String book = new String(Files.readAllBytes(new File(dir, "bookdata.html").toPath()), StandardCharsets.UTF_8);
		List<String> order = new ArrayList<String>();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("src='([^']+)'").matcher(book);
		while (m.find()) {
			order.add(m.group(1));
		}
		assertEquals("[Cover0.jpg, Page1.jpg, Page2.jpg, Page10.jpg, Page11.jpg, Cover1.jpg]", order.toString());
	}

	@Test
	public void previewFromMyWorksOpensWithNoTemplateStored() throws Exception {
		String dir = Constants.templateDir + "T1/A11/";
		new File(dir).mkdirs();
		byte[] jpg = Files.readAllBytes(new File(AlbumFixture.photo("x.jpg", "#CC3333")).toPath());
		for (String name : new String[] { "Cover0.jpg", "Page1.jpg", "Cover1.jpg" }) {
			Files.write(new File(dir, name).toPath(), jpg);
		}
		// With no template stored, the preview must still work from the files in the folder alone.
		MyApplication.template = null;
		Intent intent = new Intent().putExtra("path", dir).putExtra("childPath", "T1/A11/").putExtra("AlbumId", "A11")
				.putExtra("isFromMyWorks", true);
		ActivityController<PreviewActivity> c = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
		c.windowFocusChanged(true);
		LinearLayout ll = (LinearLayout) c.get().findViewById(R.id.ll_wv);
		assertEquals("file://" + dir + "preview.html", shadowOf((WebView) ll.getChildAt(0)).getLastLoadedUrl());
		// Losing and regaining focus must not add a second WebView to ll_wv.
		c.windowFocusChanged(false).windowFocusChanged(true);
		assertEquals(1, ll.getChildCount());
		c.get().findViewById(R.id.ll_weixin).performClick();
		awaitToast("分享成功");
	}
}
