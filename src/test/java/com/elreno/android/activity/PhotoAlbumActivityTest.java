package com.elreno.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.elreno.android.R;
import com.elreno.android.model.ImageItem;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The album screen groups the media store's images by folder and opens a folder's photos. */
@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumActivityTest {

	/** The device's media store: three images in two folders, newest first. */
	public static class Media extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			Object[][] rows = { { "1", "/sdcard/DCIM/Camera/a.jpg", "10", "Camera" },
					{ "2", "/sdcard/Pictures/Screenshots/b.png", "20", "Screenshots" },
					{ "3", "/sdcard/DCIM/Camera/c.jpg", "10", "Camera" } };
			for (Object[] r : rows) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					if (projection[i].equals(MediaStore.Images.Media._ID)) row[i] = r[0];
					else if (projection[i].equals(MediaStore.Images.Media.DATA)) row[i] = r[1];
					else if (projection[i].equals(MediaStore.Images.Media.BUCKET_ID)) row[i] = r[2];
					else if (projection[i].equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)) row[i] = r[3];
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void registerMedia() {
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		Robolectric.buildContentProvider(Media.class).create(info);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void listsFoldersAndOpensOne() {
		Intent start = new Intent().putExtra("isFromTemplate", true).putExtra("count", 2);
		PhotoAlbumActivity a = Robolectric.buildActivity(PhotoAlbumActivity.class, start).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_main);
		assertEquals(2, lv.getAdapter().getCount());

		lv.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectPhotoActivity.class.getName(), next.getComponent().getClassName());
		ArrayList<ImageItem> list = (ArrayList<ImageItem>) next.getSerializableExtra("imagelist");
		assertEquals(2, list.size());
		assertEquals("/sdcard/DCIM/Camera/a.jpg", list.get(0).imagePath);
		assertEquals(2, next.getIntExtra("count", 0));
	}
}
