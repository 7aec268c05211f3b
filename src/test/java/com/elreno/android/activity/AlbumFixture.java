package com.elreno.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;

import com.elreno.android.Constants;
import com.elreno.android.application.MyApplication;
import com.elreno.android.model.ImageItem;
import com.elreno.android.model.Template;
import com.elreno.android.model.TemplateList;
import com.elreno.android.model.Text;
import com.elreno.android.util.Utils;
import com.elreno.android.util.XmlHandler;
import com.elreno.server.ApiServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * What the album jobs start from: a logged-in member, the server's template T1 unzipped into
 * Constants.templateDir with its font (as ProductDetailActivity's download leaves it), and an album
 * filled as TemplateEditActivity fills it before "next" (photos dealt into the slots in order,
 * placeholders after them, texts from the template).
 */
final class AlbumFixture {

	static final String PHOTO_COLORS[] = { "#CC3333", "#33CC33", "#3333CC", "#CCCC33", "#33CCCC" };

	private AlbumFixture() {
	}

	static void login(ApiServer server) throws Exception {
		server.members.put("m1", new JSONObject().put("MemberId", "m1").put("Mobile", "13800000000"));
		MyApplication.getSharedUserInfo().edit().putString("token", server.newToken("m1"))
				.putString("MemberId", "m1").commit();
	}

	/** T1 as the download leaves it, the placeholder image, and the template picked for the album. */
	static void template() throws Exception {
		Path from = Paths.get("stubs/server/data/templates/T1");
		Path to = Paths.get(Constants.templateDir, "T1");
		try (Stream<Path> files = Files.walk(from)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(f).toString());
				if (Files.isDirectory(f)) {
					Files.createDirectories(target);
				} else {
					Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"), to.resolve("DejaVuSans.ttf"),
				StandardCopyOption.REPLACE_EXISTING);
		Utils.copyBigDataToSD(Constants.templateDir + "pictures_no.png", "pictures_no.png",
				RuntimeEnvironment.getApplication());
		// The first decode loads the native graphics' JNI constants; on a worker thread (the image
		// loader's) that load fails and aborts the JVM, so it is done here on the main thread.
		android.graphics.BitmapFactory.decodeFile(Constants.templateDir + "pictures_no.png");
		TemplateList tl = new TemplateList();
		tl.setTemplateId("T1");
		tl.setProductSpecId("S1");
		tl.setName("经典照片书");
		tl.setType("照片书");
		tl.setPrice(99.0);
		tl.setAppPhoto("http://127.0.0.1:9/t1.png");
		MyApplication.templatelists = tl;
	}

	/** A photo of one colour, as the gallery holds it. */
	static String photo(String name, String color) throws Exception {
		File f = new File(Constants.templateDir, "../gallery/" + name);
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		b.eraseColor(android.graphics.Color.parseColor(color));
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return f.getCanonicalPath();
	}

	/**
	 * Fills MyApplication.template, imageDatas and texts with the given number of photos as
	 * TemplateEditActivity does on "next", the text of page 2 edited, and returns the intent it starts
	 * AlbumNameActivity with.
	 */
	static Intent filledAlbum(String albumId, int photos) throws Exception {
		XmlHandler handler = new XmlHandler(340, 480);
		SAXParserFactory.newInstance().newSAXParser()
				.parse(new FileInputStream(Constants.templateDir + "T1/config.xml"), handler);
		Template template = handler.getTemplate();
		TreeMap<Integer, TreeMap<Integer, ImageItem>> imageDatas = new TreeMap<Integer, TreeMap<Integer, ImageItem>>();
		TreeMap<Integer, TreeMap<Integer, Text>> texts = new TreeMap<Integer, TreeMap<Integer, Text>>();
		int dealt = 0;
		for (int i = 0; i < template.getPages().size(); i++) {
			List<com.elreno.android.model.Object> objects = template.getPages().get(i).getObjects();
			TreeMap<Integer, ImageItem> items = new TreeMap<Integer, ImageItem>();
			TreeMap<Integer, Text> pageTexts = new TreeMap<Integer, Text>();
			for (com.elreno.android.model.Object o : objects) {
				if (o.getType().equals("photocontainer")) {
					ImageItem item = new ImageItem();
					item.imagePath = dealt < photos ? photo("p" + dealt + ".jpg", PHOTO_COLORS[dealt])
							: Constants.templateDir + "pictures_no.png";
					dealt++;
					items.put(items.size(), item);
				} else if (o.getType().equals("textcontainer")) {
					Text t = new Text();
					t.text = o.getText();
					pageTexts.put(pageTexts.size(), t);
				}
			}
			imageDatas.put(i, items);
			texts.put(i, pageTexts);
		}
		texts.get(2).get(0).text = "海边的夏天";
		texts.get(2).get(0).state = 1;
		MyApplication.template = template;
		MyApplication.imageDatas = imageDatas;
		MyApplication.texts = texts;
		return new Intent().putExtra("path", Constants.templateDir + "T1/" + albumId + "/")
				.putExtra("AlbumId", albumId).putExtra("ProductSpecId", "S1")
				.putExtra("childPath", "T1/" + albumId + "/").putExtra("chPath", "T1")
				.putExtra("isFromShopCar", false).putExtra("isFromMyWorks", false);
	}

	/** Gives the unzipped T1 two more inner pages before the back cover: one of a text only, one empty. */
	static void pagesWithoutPhotos() throws Exception {
		Path config = Paths.get(Constants.templateDir, "T1", "config.xml");
		String xml = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
		String pages = "<page><objects type=\"textcontainer\"><x>100</x><y>300</y><width>400</width><height>80</height>"
				+ "<font>DejaVu Sans</font><fontsize>30</fontsize><bold>0</bold><color>0x000000</color>"
				+ "<align>center</align><text>后记</text></objects></page><page></page>";
		Files.write(config, xml.replace("<page type=\"backcover\">", pages + "<page type=\"backcover\">")
				.getBytes(StandardCharsets.UTF_8));
	}
}
