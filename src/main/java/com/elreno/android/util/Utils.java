/*
 * Static helpers for the rest of the app: short toasts, a network check, the app's version data,
 * dp/px conversion, device facts, an MD5 hex digest, the token JSON body, JPEG encoding and file
 * work in the app's folder on external storage. Each method stands alone and keeps no state of its
 * own. The device id is the exception: it may read and write a value in the application's shared
 * preferences.
 */
package com.elreno.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import com.elreno.android.application.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns false when the system reports no active network, as well as when that network is not
	 * connected.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Reads the package data of the context's own package, so the lookup is expected to succeed; a
	 * NameNotFoundException is rethrown unchecked so callers need no try block.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** versionName of the app. */
	public static String getVersion() {
		// Uses the application object from MyApplication.getInstance(), so it needs no Context
		// from the caller.
		return getAppVersionName(MyApplication.getInstance());
	}

	public static String getAppVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	public static int getVersionCode() {
		return getPackageInfo(MyApplication.getInstance()).versionCode;
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating; for example 10.3 dp at density
	 * 2.0 gives 20.6 + 0.5 = 21.1, which becomes 21.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Reverses dip2px with the same rounding; for example 21 px at density 2.0 gives 10.5 + 0.5 =
	 * 11.
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * The device's ANDROID_ID, or, where it has none, an id made once for this installation.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// An id that is null or empty falls through to the stored one.
		if (id != null && id.length() > 0)
			return id;
		SharedPreferences sp = MyApplication.getSharedServerInfo();
		// The made-up id is kept in the shared server-info preferences under "udid", so later
		// calls return the same value until that data is cleared.
		id = sp.getString("udid", "");
		if (id.equals("")) {
			// A random UUID with its hyphens removed, which leaves 32 hex characters.
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("udid", id).commit();
		}
		return id;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/** Language of the device, e.g. "zh" or "en". */
	public static String getSystemLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return locale.getLanguage();
	}

	/** MD5 of the UTF-8 text as 32 lower-case hex digits. */
	public static String getMD5IgCase(String text) {
		try {
			// getBytes("UTF-8") can throw UnsupportedEncodingException, which is an IOException;
			// that is why IOException is caught below.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask turns the signed byte into 0 to 255, so a byte of -1 prints as "ff" and
				// not as a negative value.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The JSON body {"Token": token} sent beside uploads. */
	public static String tokenToJson(String token) {
		JSONObject json = new JSONObject();
		try {
			json.put("Token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/** JPEG bytes of a bitmap. */
	public static byte[] getByteArray(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 90 out of 100; the whole image is held in memory as bytes.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** The app's folder on external storage, ending in "/". */
	public static String getProjectFolder() {
		return getSDPath() + "/com.elreno.android/";
	}

	public static boolean createDir(String path) {
		File dir = new File(path);
		// Returns true when the folder already exists or mkdirs made it with any missing parents;
		// it returns false when a plain file has that path or creation fails.
		return dir.isDirectory() || dir.mkdirs();
	}

	public static void makeRootDirectory(String path) {
		// The result of createDir is dropped.
		createDir(path);
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	/** Deletes a folder with everything in it. */
	public static void deleteDirectory(String path) {
		// The contents go first because File.delete removes a folder only when it is empty;
		// deleteDirectory and deleteDirectorySon call each other to walk down nested folders.
		deleteDirectorySon(path);
		new File(path).delete();
	}

	/** Deletes everything inside a folder but keeps the folder. */
	public static void deleteDirectorySon(String path) {
		// listFiles returns null when the path is not a readable folder, so a missing path or a
		// plain file leaves nothing to delete.
		File[] files = new File(path).listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.isDirectory())
				deleteDirectory(file.getPath());
			else
				file.delete();
		}
	}

	/** Copies an asset file to destPath. */
	public static void copyBigDataToSD(String destPath, String assetName, Context context)
			throws IOException {
		InputStream in = context.getAssets().open(assetName);
		OutputStream out = new FileOutputStream(destPath);
		try {
			byte[] buffer = new byte[8192];
			int len;
			// read returns -1 at end of stream; copying stops at the first read that returns 0 or
			// less.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Both streams are closed even when a read or write throws.
			in.close();
			out.close();
		}
	}
}
