// Base for tests that run the app's own classes under Robolectric against the replacement
// server running for real: the server listens on a free loopback port for the test class, and
// HostApplication writes its address as "severpath" before the app starts.
package com.elreno.host;

import java.time.Duration;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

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

	@AfterClass
	public static void stopServer() {
		server.stop();
		System.clearProperty("host.severpath");
	}

	/** Runs the main looper's work due within ms of app time, letting server replies arrive. */
	protected static void settle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 100) {
			Thread.sleep(10);
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
		}
	}

	/**
	 * Runs the main looper (no app time passes) until the server has answered count calls since
	 * the test began, or 5 s have passed, and a little longer so that the replies are handled.
	 */
	protected static void awaitCalls(int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (server.calls.size() < count && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		for (int i = 0; i < 20; i++) {
			Thread.sleep(10);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
