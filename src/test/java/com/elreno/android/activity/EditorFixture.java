/*
 * Prepares device state for the editor tests. installTemplate copies T1, its font and the asset
 * placeholder into templateDir and sets T1 as MyApplication.templatelists. photo writes
 * solid-colour JPEGs under DCIM/Camera and appends a row for each to the static ROWS.
 * registerMedia clears ROWS and registers Media under the MediaStore authority, so it must run
 * before the photo calls whose rows a test expects to query. login only writes "tk-" plus the
 * member id into the prefs and contacts no server.
 */
package com.elreno.android.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.elreno.android.Constants;
import com.elreno.android.application.MyApplication;
import com.elreno.android.model.TemplateList;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;

/** What the editor's tests need on the device: template T1 as the app's download leaves it, and photos in the media store. */
public class EditorFixture {

	/** Media store rows: _ID, DATA, BUCKET_ID, BUCKET_DISPLAY_NAME. */
	public static final List<String[]> ROWS = new ArrayList<String[]>();

	/**
	 * Every query returns all of ROWS, whatever the uri, selection or sort order; insert, update
	 * and delete change nothing.
	 */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			String[] cols = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
			for (String[] r : ROWS) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
					for (int k = 0; k < cols.length; k++)
						if (projection[i].equals(cols[k])) row[i] = r[k];
				c.addRow(row);
			}
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Template T1 unzipped into templateDir with its font, pictures_no.png from the assets, and T1 chosen as ProductDetailActivity does. */
	public static void installTemplate() throws IOException {
		File src = new File("stubs/server/data/templates/T1");
		File dst = new File(Constants.templateDir, "T1");
		copyDir(src, dst);
		Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").toPath(), new File(dst, "DejaVuSans.ttf").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		Files.copy(new File("src/main/assets/pictures_no.png").toPath(), new File(Constants.templateDir, "pictures_no.png").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		TemplateList tl = new TemplateList();
		tl.setTemplateId("T1");
		tl.setName("纪念册");
		tl.setPrice(99.0);
		tl.setProductSpecId("S1");
		tl.setType("book");
		MyApplication.templatelists = tl;
	}

	private static void copyDir(File src, File dst) throws IOException {
		dst.mkdirs();
		// listFiles returns null for a missing source folder, which makes this loop throw.
		for (File f : src.listFiles()) {
			if (f.isDirectory()) copyDir(f, new File(dst, f.getName()));
			else Files.copy(f.toPath(), new File(dst, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** A JPEG of one colour in the device's camera folder, registered in the media store. */
	public static String photo(String name, int w, int h, int rgb) throws IOException {
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
		f.getParentFile().mkdirs();
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, w, h);
		ImageIO.write(img, "jpg", f);
		// The id is the 1-based row position, so the first photo after registerMedia gets "1".
		// Every photo gets bucket "10" and the name "Camera".
		ROWS.add(new String[] { String.valueOf(ROWS.size() + 1), f.getPath(), "10", "Camera" });
		return f.getPath();
	}

	public static void registerMedia() {
		ROWS.clear();
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		// Registering Media under MediaStore.AUTHORITY routes the app's media-store queries to
		// ROWS.
		Robolectric.buildContentProvider(Media.class).create(info);
	}

	/** A logged-in member, as LoginActivity leaves the user prefs. */
	public static void login(String memberId) {
		// The token is built locally as "tk-" plus the member id.
		MyApplication.getSharedUserInfo().edit().putString("token", "tk-" + memberId).putString("MemberId", memberId).commit();
	}
}
