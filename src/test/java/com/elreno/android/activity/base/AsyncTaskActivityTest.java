/*
 * Checks AsyncTaskActivity's request path with a subclass that only records what parseData
 * receives and a JDK HttpServer on a free loopback port. Each test sets the reply text, posts a
 * map, then turns the main looper until the callback, toast or started activity appears. The tests
 * cover success, an error message, an expired token, and removal from BaseActivity.openActivities
 * on destroy.
 */
package com.elreno.android.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elreno.android.activity.LoginActivity;
import com.elreno.android.application.MyApplication;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's network base against a small local server: POSTed JSON goes out, and the reply
 * reaches parseData / parseError on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncTaskActivityTest {

	/** A screen that only records what the base class hands it. */
	public static class ProbeActivity extends AsyncTaskActivity {
		/**
		 * -1 means parseData has not been called yet.
		 */
		int dataCode = -1;
		JSONObject data;

		@Override
		public void parseData(int requestCode, JSONObject root) {
			dataCode = requestCode;
			data = root;
		}
	}

	private HttpServer server;
	/**
	 * The handler runs on the server's thread while the test reads the body on its own, hence the
	 * atomic holder.
	 */
	private final AtomicReference<String> requestBody = new AtomicReference<String>();
	private String reply;
	private ProbeActivity activity;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; url() reads the port that was chosen.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			requestBody.set(body.toString("UTF-8"));
			// reply must be set before each post, as the handler sends whatever it holds then.
			byte[] out = reply.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
		// The activity is built after the server starts, so requests in setup could reach it.
		activity = Robolectric.buildActivity(ProbeActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String url(String name) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/" + name;
	}

	private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Gives up after about 500 rounds of 10 ms without failing; the assertions that follow
		// report what did not happen.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void successReachesParseData() throws Exception {
		reply = "{\"Success\":true,\"AppVersion\":3}";
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Platform", 2);
		map.put("Token", "t1");
		// The request code is returned unchanged to parseData, so 49 identifies this call.
		activity.post(49, map, url("APPVERSIONQUERY"));
		idleUntil(() -> activity.data != null);

		assertEquals(49, activity.dataCode);
		assertEquals(3, activity.data.getInt("AppVersion"));
		// The map goes out as a JSON body with its keys and values as given.
		JSONObject sent = new JSONObject(requestBody.get());
		assertEquals(2, sent.getInt("Platform"));
		assertEquals("t1", sent.getString("Token"));
	}

	@Test
	public void failureToastsErrorMessage() throws Exception {
		reply = "{\"Success\":false,\"ErrorNumber\":1001,\"ErrorMessage\":\"密码错误\"}";
		activity.post(1, new HashMap<String, Object>(), url("LOGIN"));
		idleUntil(() -> ShadowToast.getLatestToast() != null);

		// A failed answer never reaches parseData; only its ErrorMessage is toasted.
		assertNull(activity.data);
		assertNotNull(ShadowToast.getLatestToast());
		assertEquals("密码错误", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}

	@Test
	public void expiredTokenLogsOutAndOpensLogin() throws Exception {
		MyApplication.getSharedUserInfo().edit().putString("token", "old").putString("MemberId", "7").commit();
		reply = "{\"Success\":false,\"ErrorNumber\":\"1002\",\"ErrorMessage\":\"token invalid\"}";
		activity.postNoProgressBar(2, new HashMap<String, Object>(), url("MEMBERCENTER"));
		Intent[] started = new Intent[1];
		// An array cell holds the intent because the lambda can only capture effectively final
		// locals.
		idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);

		assertNotNull(started[0]);
		assertEquals(LoginActivity.class.getName(), started[0].getComponent().getClassName());
		// An expired token clears every stored user preference, not only the token.
		assertTrue(MyApplication.getSharedUserInfo().getAll().isEmpty());
	}

	@Test
	public void destroyedScreenLeavesTheActivityList() {
		ActivityController<ProbeActivity> probe = Robolectric.buildActivity(ProbeActivity.class).setup();
		assertTrue(BaseActivity.openActivities.contains(probe.get()));
		probe.pause().stop().destroy();
		assertFalse(BaseActivity.openActivities.contains(probe.get()));
	}
}
