package com.elreno.android.application;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.elreno.android.Constants;
import com.elreno.android.databaseHelper.DatabaseManager;
import com.elreno.android.imageloader.ImageLoader;
import com.elreno.android.model.ImageItem;
import com.elreno.android.model.Template;
import com.elreno.android.model.TemplateList;
import com.elreno.android.model.Text;
import com.ugoodtech.android.tasks.TaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MyApplication extends Application {

	/** Server address; read from the server-info preferences ("severpath") on start. */
	public static String SERVERPATH;
	/** Tab MainActivity shows next. */
	public static int mainPosition = 0;
	/** Push registration id, when a push service gave one. */
	public static String registrationId;

	/** Album being edited: its template metadata, parsed template, photos and texts per page. */
	public static TemplateList templatelists;
	public static Template template;
	public static TreeMap<Integer, TreeMap<Integer, ImageItem>> imageDatas;
	public static TreeMap<Integer, TreeMap<Integer, Text>> texts;
	public static boolean isFinish;

	private static MyApplication instance;
	private static TaskManager taskManager;
	private static DatabaseManager dbManager;
	private static Bitmap defaultBitmap, warnBitmap;
	private static ProgressDialog loading;

	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		SERVERPATH = getSharedServerInfo().getString("severpath", "https://api.company.example/api/");
		Constants.init(SERVERPATH);
		taskManager = new TaskManager();
		dbManager = new DatabaseManager();
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static SharedPreferences getSharedUserInfo() {
		return instance.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	public static SharedPreferences getSharedServerInfo() {
		return instance.getSharedPreferences("serverinfo", Context.MODE_PRIVATE);
	}

	public static TaskManager getTaskManager() {
		return taskManager;
	}

	public static ImageLoader getImageLoder() {
		return ImageLoader.getInstance();
	}

	public static DatabaseManager getDBManager() {
		return dbManager;
	}

	/**
	 * True when a member is logged in (a token is stored); otherwise opens the login screen.
	 */
	public static boolean isLogin(Context context) {
		if (!getSharedUserInfo().getString("token", "").equals(""))
			return true;
		Intent intent = new Intent();
		intent.setClassName(context, "com.elreno.android.activity.LoginActivity");
		context.startActivity(intent);
		return false;
	}

	/** Placeholder shown while an image loads. */
	public static Bitmap getDefaultBitmap(Context context) {
		if (defaultBitmap == null) {
			defaultBitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
			defaultBitmap.eraseColor(Color.rgb(0xee, 0xee, 0xee));
		}
		return defaultBitmap;
	}

	/** Mark for a photo whose resolution is too low for its frame: a red disc with "!". */
	public static Bitmap getWarnBitmap(Context context) {
		if (warnBitmap == null) {
			int size = (int) (24 * context.getResources().getDisplayMetrics().density);
			warnBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(warnBitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.RED);
			canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
			paint.setColor(Color.WHITE);
			paint.setTextSize(size * 0.75f);
			paint.setFakeBoldText(true);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("!", size / 2f, size * 0.78f, paint);
		}
		return warnBitmap;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** A destroyed activity leaves the list, so the list holds no closed screen. */
	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every activity added with addActivity. */
	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}

	public static void showLoding(Activity activity) {
		hideLoding(activity);
		loading = ProgressDialog.show(activity, null, "加载中…", true, true);
	}

	public static void hideLoding(Activity activity) {
		if (loading != null) {
			loading.dismiss();
			loading = null;
		}
	}
}
