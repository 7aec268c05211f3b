// Base for tests that run the app's own classes under Robolectric against the replacement
// server running for real: the server listens on a free loopback port for the test class, and
// HostApplication writes its address as "severpath" before the app starts.
package com.elreno.host;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.elreno.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, qualifiers = "w360dp-h640dp-xhdpi",
		shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.RealTabActivity.class,
				RealTabHost.TabActivities.class })
public abstract class AppTestBase {

	protected static ApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ApiServer();
		server.start(0);
		System.setProperty("host.severpath", server.baseUrl());
	}

	@Before
	public void clearCalls() {
		server.calls.clear();
	}

	/**
	 * Whether the threads and timers the app set going are done: no thread runs the app's code or
	 * waits for a timer's next task. MainFirstActivity's banner thread pages for as long as the app
	 * lives, so it is not counted.
	 */
	protected static boolean appThreadsDone() {
		return Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> e.getKey() != Thread.currentThread()
				&& (e.getKey().getName().matches("Timer-\\d+") && e.getKey().getState() == Thread.State.TIMED_WAITING
						|| Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith("com.elreno.android."))
								&& Arrays.stream(e.getValue()).noneMatch(f -> f.getClassName().startsWith(
										"com.elreno.android.activity.MainFirstActivity"))));
	}

	/** A test ends only once the app's threads and timers are done with the screens. */
	@After
	public void awaitAppThreads() throws Exception {
		until(AppTestBase::appThreadsDone);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		System.clearProperty("host.severpath");
	}

	/** Runs the main looper's work due within ms of app time: the app's own timers. */
	protected static void settle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 100) {
			Thread.sleep(10);
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
		}
	}

	/**
	 * Runs the main looper (no app time passes) until done holds: a result that another thread,
	 * the app's or the server's, makes. Fails after 60 s.
	 */
	protected static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("waited 60 s in vain");
			}
			Thread.sleep(10);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the main looper until the server has answered count calls since the test began. */
	protected static void awaitCalls(int count) throws Exception {
		until(() -> server.calls.size() >= count);
	}

	/** The text of the latest toast, the app's own (a TextView) or a plain one. */
	protected static String toast() {
		if (ShadowToast.getLatestToast() == null) {
			return null;
		}
		View v = ShadowToast.getLatestToast().getView();
		return v instanceof TextView ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** What the share stand-in logged for the latest share, ending in the shared link. */
	protected static String lastShare() {
		String last = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShareAction")) {
			last = item.msg;
		}
		return last;
	}

	/** The popup shown last, such as the pay popup the order's answer opens. */
	protected static PopupWindow popup() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Runs the main looper until the latest toast shows text. */
	protected static void awaitToast(String text) throws Exception {
		until(() -> text.equals(toast()));
	}
}
