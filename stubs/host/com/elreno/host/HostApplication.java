// The host's part of the start (see the guide, "Start"): the app's own Application, run by the
// host with the server address written first. Before MyApplication.onCreate reads "severpath"
// from the server-info preferences, this writes the address of the replacement server (system
// property host.severpath, set by the host or a test once the server listens) into them.
// On Android the system has its graphics loaded before any app runs; under Robolectric's native
// graphics, the first native bitmap decode loads them, and on a pool thread (the app's
// ImageLoader) that aborts the JVM on x86. So the host decodes one small file here, on the main
// thread, first.
package com.elreno.host;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elreno.android.application.MyApplication;

public class HostApplication extends MyApplication {

	@Override
	public void onCreate() {
		loadGraphics();
		String severpath = System.getProperty("host.severpath");
		if (severpath != null) {
			getSharedPreferences("serverinfo", Context.MODE_PRIVATE).edit()
					.putString("severpath", severpath).commit();
		}
		super.onCreate();
	}

	private void loadGraphics() {
		File file = new File(getCacheDir(), "host-graphics.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		BitmapFactory.decodeFile(file.getPath());
		file.delete();
	}
}
