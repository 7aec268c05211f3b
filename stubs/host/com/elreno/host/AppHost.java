// The host's part of the start (see the guide, "Start"), run under Robolectric:
//   mvn test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
// It starts the replacement server, points the app at it (HostApplication writes "severpath"
// before the app starts), resolves the manifest's MAIN/LAUNCHER activity, starts it and lets the
// app's own timers and intents move it on, following each activity it starts. Where a screen
// waits for the user, it swipes from right to left off the screen's edge, as a new user pages
// through, a few times.
// It prints the name of each screen it reaches and saves a PNG of it under target/screens/.
package com.elreno.host;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost extends AppTestBase {

	/** How long (app time) a screen may stay before the host counts it as the last one. */
	private static final long QUIET_MS = 15000;
	private static final long STEP_MS = 100;
	/** How many right-to-left swipes the host makes on a screen that waits for the user. */
	private static final int SWIPES = 6;

	@Test
	public void run() throws Exception {
		System.out.println("[host] server at " + server.baseUrl());
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		File dir = new File(System.getProperty("screens.dir", "target/screens"));
		dir.mkdirs();
		int n = 0;
		while (intent != null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			Activity activity = controller.get();
			settle(300);
			n++;
			System.out.println("[host] screen " + n + ": " + type.getSimpleName());
			save(activity, new File(dir, n + "-" + type.getSimpleName() + ".png"));
			intent = next(activity);
			if (activity.isFinishing()) {
				controller.pause().stop().destroy();
			}
		}
		System.out.println("[host] no further screen; " + n + " screen(s) saved under " + dir);
	}

	/** Runs the app's time forward until it starts another activity, or returns null when it stays. */
	private Intent next(Activity activity) throws InterruptedException {
		Intent started = waitForStart(activity, QUIET_MS);
		for (int i = 0; started == null && i < SWIPES; i++) {
			swipeLeft(activity);
			started = waitForStart(activity, 2000);
		}
		return started;
	}

	private Intent waitForStart(Activity activity, long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += STEP_MS) {
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			settle(STEP_MS);
		}
		return shadowOf(activity).getNextStartedActivity();
	}

	/** A swipe that leaves the screen on the left, so that it pages but clicks nothing. */
	private void swipeLeft(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		float y = decor.getHeight() / 2f, from = decor.getWidth() * 0.9f, to = -decor.getWidth() * 0.1f;
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 4; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					from + (to - from) * i / 4, y, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, to, y, 0));
	}

	private void save(Activity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
