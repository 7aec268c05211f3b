/*
 * Base activity that turns a map of parameters into an HTTP request, queues it on the
 * application's shared task manager and reads the reply when the task finishes. The post variants
 * send the map as a UTF-8 JSON body, the get variants append it as a query string after
 * GetHttpParam adds app and OS fields, and upLoadImage sends a multipart body. Every request
 * method hands its task to an onAddTask variant, which checks the network before queueing, and
 * most of them show the progress bar first, which onTaskFinish hides. A finished task's "Content"
 * extra is parsed as JSON and routed by its Success flag to parseData or parseError, with this
 * activity as the finish listener throughout.
 */
package com.elreno.android.activity.base;

import android.content.Intent;
import android.os.Build;

import com.elreno.android.R;
import com.elreno.android.activity.LoginActivity;
import com.elreno.android.application.MyApplication;
import com.elreno.android.network.HttpRequestProcessCookieTask;
import com.elreno.android.network.HttpsManager;
import com.elreno.android.util.Utils;
import com.ugoodtech.android.http.ExtendNameValuePair;
import com.ugoodtech.android.tasks.TaskManager;
import com.ugoodtech.android.util.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskActivity extends BaseActivity implements
		TaskManager.TaskFinishListener {
	public String result = null;
	public HashMap<String, Object> mMap;

	public AsyncTaskActivity() {
		mMap = new HashMap<String, Object>();
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}

	/**
	 * Shows the progress bar, turns the map into a JSON body with getJSONObject and queues a
	 * cookie-handling POST on the HTTPS client; with no network, the 3-argument onAddTask shows a
	 * network toast and hides the bar again.
	 */
	public void postJson(int requestCode, HashMap<String, Object> map,
			String url) {
		showProgressBar();
		JSONObject postData = getJSONObject(map);
		StringEntity requestHttpEntity = null;
		try {
			requestHttpEntity = new StringEntity(postData.toString(), "UTF-8");
			requestHttpEntity.setContentType(ContentType.APPLICATION_JSON.toString());

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpPost post = new HttpPost(url);
		post.setEntity(requestHttpEntity);

		System.out.println("post url :" + post.getURI());
		HttpRequestProcessCookieTask mHttpRequestTask = new HttpRequestProcessCookieTask(this, post);
		mHttpRequestTask.setHttpClient(HttpsManager.getHttpsClient());
		onAddTask(requestCode, mHttpRequestTask, this);
	}

	/**
	 * Builds and queues the same JSON POST as postJson, with the same progress bar and offline
	 * handling.
	 */
	public void post(int requestCode, HashMap<String, Object> map, String url) {
		showProgressBar();
		JSONObject postData = getJSONObject(map);
		StringEntity requestHttpEntity = null;
		try {
			requestHttpEntity = new StringEntity(postData.toString(), "UTF-8");
			requestHttpEntity.setContentType(ContentType.APPLICATION_JSON.toString());

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpPost post = new HttpPost(url);
		post.setEntity(requestHttpEntity);

		System.out.println("post url :" + post.getURI());
		HttpRequestProcessCookieTask mHttpRequestTask = new HttpRequestProcessCookieTask(
				this, post);
		mHttpRequestTask.setHttpClient(HttpsManager.getHttpsClient());
		onAddTask(requestCode, mHttpRequestTask, this);

	}

	/**
	 * 此方法开始请求是不加载dialog
	 * 
	 * @param requestCode
	 * @param map
	 * @param url
	 */
	public void postNoProgressBar(int requestCode, HashMap<String, Object> map,
			String url) {
		// Same JSON POST as post, but the progress bar is never shown; onTaskFinish still calls
		// hideProgressBar when the task ends.
		JSONObject postData = getJSONObject(map);
		StringEntity requestHttpEntity = null;
		try {
			requestHttpEntity = new StringEntity(postData.toString(), "UTF-8");
			requestHttpEntity.setContentType(ContentType.APPLICATION_JSON.toString());

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpPost post = new HttpPost(url);
		post.setEntity(requestHttpEntity);

		System.out.println("post url :" + post.getURI());
		HttpRequestProcessCookieTask mHttpRequestTask = new HttpRequestProcessCookieTask(
				this, post);
		mHttpRequestTask.setHttpClient(HttpsManager.getHttpsClient());
		onAddTask(requestCode, mHttpRequestTask, this);

	}

	/**
	 * The appSN value travels as the X-Auth-App header, set before queueing so the task sends it
	 * with the JSON body.
	 */
	public void post(int requestCode, HashMap<String, Object> map, String url,
			String appSN) {
		showProgressBar();
		JSONObject postData = getJSONObject(map);
		StringEntity requestHttpEntity = null;
		try {
			requestHttpEntity = new StringEntity(postData.toString(), "UTF-8");
			requestHttpEntity.setContentType(ContentType.APPLICATION_JSON.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(requestHttpEntity);
		post.setHeader("X-Auth-App", appSN);
		System.out.println("post url :" + post.getURI());
		HttpRequestProcessCookieTask mHttpRequestTask = new HttpRequestProcessCookieTask(
				this, post);
		mHttpRequestTask.setHttpClient(HttpsManager.getHttpsClient());
		onAddTask(requestCode, mHttpRequestTask, this);

	}

	public void post(int requestCode, HashMap<String, Object> map, String url,
			int showFlag) {
		showProgressBar();
		JSONObject postData = getJSONObject(map);
		StringEntity requestHttpEntity = null;
		try {
			requestHttpEntity = new StringEntity(postData.toString(), "UTF-8");
			requestHttpEntity.setContentType(ContentType.APPLICATION_JSON.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(requestHttpEntity);
		System.out.println("post url :" + post.getURI());
		HttpRequestProcessCookieTask mHttpRequestTask = new HttpRequestProcessCookieTask(
				this, post);
		mHttpRequestTask.setHttpClient(HttpsManager.getHttpsClient());
		// The 4-argument onAddTask is used here, so with no network the progress bar is hidden
		// without any toast.
		onAddTask(requestCode, mHttpRequestTask, this, 0);

	}

	public void get(int requestCode, HashMap<String, Object> map, String url,
			int showFlag) {
		showProgressBar();
		// GetHttpParam writes appVersion, osType and osVersion into the caller's own map, and
		// invoke must run before getPairs, which otherwise returns null.
		GetHttpParam getHttpParam = new GetHttpParam(map).invoke();
		ExtendNameValuePair[] pairs = getHttpParam.getPairs();

		// The url is expected to have no query yet. Pair order follows HashMap iteration, not
		// insertion, so a map {page: 2} yields a query holding page, appVersion, osType and
		// osVersion in any order.
		url += "?" + UrlUtils.encodeParameters(pairs);
		System.out.println(" ** get url ** : " + url);
		HttpGet get = new HttpGet(url);
		get.setHeader("Content-Type", "application/json;charset=UTF-8");

		HttpRequestProcessCookieTask mHttpRequestTask = new HttpRequestProcessCookieTask(
				this, get);
		mHttpRequestTask.setHttpClient(HttpsManager.getHttpsClient());
		// As in the POST with showFlag, queueing through the 4-argument onAddTask means an offline
		// device gets no toast.
		onAddTask(requestCode, mHttpRequestTask, this, 0);
	}

	public void get(int requestCode, HashMap<String, Object> map, String url) {
		showProgressBar();
		GetHttpParam getHttpParam = new GetHttpParam(map).invoke();
		ExtendNameValuePair[] pairs = getHttpParam.getPairs();

		url += "?" + UrlUtils.encodeParameters(pairs);
		System.out.println(" ** get url ** : " + url);
		HttpGet get = new HttpGet(url);
		get.setHeader("Content-Type", "application/json;charset=UTF-8");

		HttpRequestProcessCookieTask mHttpRequestTask = new HttpRequestProcessCookieTask(
				this, get);
		mHttpRequestTask.setHttpClient(HttpsManager.getHttpsClient());
		onAddTask(requestCode, mHttpRequestTask, this);
	}

	public void get(int requestCode, HashMap<String, Object> map, String url,
			String showMsg) {
		showProgressBar();
		GetHttpParam getHttpParam = new GetHttpParam(map).invoke();
		ExtendNameValuePair[] pairs = getHttpParam.getPairs();
		url += "?" + UrlUtils.encodeParameters(pairs);
		HttpGet get = new HttpGet(url);
		get.setHeader("Content-Type", "application/json;charset=UTF-8");

		// A showMsg of "Loading" is toasted before the request is queued; null or "-1" shows
		// nothing.
		if (showMsg != null && !showMsg.equals("-1")) {
			showToastOnUiThread(showMsg);
		} else if (showMsg != null && showMsg.equals("-1")) {
		}
		System.out.println(" ** get url ** : " + url);
		HttpRequestProcessCookieTask mHttpRequestTask = new HttpRequestProcessCookieTask(
				this, get);
		mHttpRequestTask.setHttpClient(HttpsManager.getHttpsClient());
		onAddTask(requestCode, mHttpRequestTask, this);

	}

	/**
	 * 以multipart方式上传图片
	 * 
	 * @param byteArr
	 *            图片数据
	 * @param token
	 *            随图片提交的数据
	 * @param url
	 *            请求URL
	 */

	public void upLoadImage(final int requestCode, byte[] byteArr,
			final String token, final String url) {
		// Builds a browser-compatible multipart body with UTF-8: the bytes go in part "Avator" as
		// image/jpeg named "file", the token in part "Data". No progress bar is shown, and any
		// exception while building or queueing is only logged, so nothing is sent.
		HttpPost post = new HttpPost(url);
		try {
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE, null,
					Consts.UTF_8);
			ByteArrayBody byteBody = new ByteArrayBody(byteArr, "image/jpeg",
					"file");
			reqEntity.addPart("Avator", byteBody);
			reqEntity.addPart("Data", new StringBody(token));
			post.setEntity(reqEntity);
			HttpRequestProcessCookieTask mHttpRequestTask = new HttpRequestProcessCookieTask(
					context, post);
			mHttpRequestTask.setHttpClient(HttpsManager.getHttpsClient());
			onAddTask(requestCode, mHttpRequestTask, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing here; a subclass that overrides it receives each parsed reply whose Success
	 * flag is true, along with its request code.
	 */
	public void parseData(int requestCode, JSONObject ObjectResult) {
	}

	/**
	 * Holds a query map and the pairs built from it; the constructor adds the standard client
	 * fields, then invoke fills the pairs.
	 */
	private class GetHttpParam {
		private HashMap<String, Object> map;
		private ExtendNameValuePair[] pairs;

		public GetHttpParam(HashMap<String, Object> map) {
			this.map = map;
			this.map.put("appVersion",
					Utils.getAppVersionName(AsyncTaskActivity.this));
			this.map.put("osType", "android");
			this.map.put("osVersion", Build.VERSION.SDK_INT);
		}

		public ExtendNameValuePair[] getPairs() {
			return pairs;
		}

		/**
		 * Sizes the array to the map after the constructor's three additions, so a map of two keys
		 * gives five pairs.
		 */
		public GetHttpParam invoke() {
			pairs = new ExtendNameValuePair[map.size()];
			int index = 0;
			Iterator iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String key = entry.getKey().toString();
				Object val = entry.getValue();
				// String concatenation turns a null value into the text "null" instead of dropping
				// the key.
				pairs[index++] = new ExtendNameValuePair(key, "" + val);
			}
			return this;
		}
	}

	/**
	 * Reads the boolean Success field; if it is missing or not a boolean the JSONException is only
	 * logged and neither parseData nor parseError runs.
	 */
	public void doResponseResult(int requestCode, String result,
			JSONObject ObjectResult) {
		try {
			boolean status = ObjectResult.getBoolean("Success");
			if (status) {
				parseData(requestCode, ObjectResult);
			} else {
				parseError(requestCode, ObjectResult);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ErrorNumber "1002" shows the token_past_due string, clears the stored user info and opens
	 * LoginActivity; otherwise a non-empty ErrorMessage is toasted, and an empty or absent one
	 * shows nothing.
	 */
	public void parseError(int requestCode, JSONObject ObjectResult) {
		if (ObjectResult.optString("ErrorNumber").equals("1002")) {
			showToast(this.getResources().getString(R.string.token_past_due));
			MyApplication.getSharedUserInfo().edit().clear().commit();
			Intent loginIntent = new Intent(context, LoginActivity.class);
			startActivity(loginIntent);
		} else if (!ObjectResult.optString("ErrorMessage").equals("")) {
			showToast(ObjectResult.optString("ErrorMessage"));
		}
	}

	/*
	 * 将Map参数转换为JSONObject
	 */
	private JSONObject getJSONObject(HashMap<String, Object> map) {
		// Copies each entry into a JSONObject; a put that throws is logged and skipped, so the
		// remaining keys are still sent.
		JSONObject obj = new JSONObject();
		Iterator iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = entry.getKey().toString();
			Object val = entry.getValue();
			try {
				obj.put(key, val);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return obj;

	}

	/**
	 * Builds form-style name/value pairs from the map, converting each value with string
	 * concatenation.
	 */
	private List<NameValuePair> getNameValuePairs(HashMap<String, Object> map) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		Iterator iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = entry.getKey().toString();
			Object val = entry.getValue();
			nameValuePairs.add(new BasicNameValuePair(key, "" + val));
		}
		return nameValuePairs;

	}

	/**
	 * Queues the task only when Utils reports a connection; otherwise it shows the network error
	 * toast and hides the progress bar, and the listener is never called.
	 */
	public void onAddTask(int requestCode,
			com.ugoodtech.android.tasks.TaskManager.AsyncTask.IAsyncTask task,
			TaskManager.TaskFinishListener listener) {
		if (Utils.isNetworkConnected(this)) {
			MyApplication.getTaskManager().addTask(requestCode, task, listener);
		} else {
			showToastOnUiThread(R.string.network_error_try_again);
			hideProgressBar();
		}
	}

	/**
	 * Queues without the network check, so offline failures reach the listener through the task
	 * manager instead of a toast here.
	 */
	public void onAddTaskUnchecked(int requestCode,
			com.ugoodtech.android.tasks.TaskManager.AsyncTask.IAsyncTask task,
			TaskManager.TaskFinishListener listener) {
		MyApplication.getTaskManager().addTask(requestCode, task, listener);

	}

	// 判断网络，没有网络时只隐藏进度条，不另外提示
	public void onAddTask(int requestCode,
			com.ugoodtech.android.tasks.TaskManager.AsyncTask.IAsyncTask task,
			TaskManager.TaskFinishListener listener, int i) {
		// Like the 3-argument onAddTask, but an offline device only has the progress bar hidden;
		// the int argument is not read.
		if (Utils.isNetworkConnected(this)) {
			MyApplication.getTaskManager().addTask(requestCode, task, listener);
		} else {
			hideProgressBar();
		}
	}

	/**
	 * Hides the progress bar first so every outcome clears it. On OK the "Content" extra is parsed
	 * and passed to doResponseResult; any other result code shows the network failure toast.
	 */
	@Override
	public void onTaskFinish(int requestCode, int resultCode, Intent data,
			Object receiver) {
		hideProgressBar();
		if (resultCode == TaskManager.AsyncTask.ResultCode.OK) {
			String result = data.getStringExtra("Content");
			System.out.println("result : " + result);
			JSONObject ObjectResult;
			try {
				ObjectResult = new JSONObject(result);
				doResponseResult(requestCode, result, ObjectResult);

			} catch (JSONException e) {
				// A body that cannot be read is a failed request, told to the user as one.
				e.printStackTrace();
				// The recursive call takes the non-OK branch, so a reply of "<html>" hides the bar
				// again and shows the failure toast unless the request code is 24.
				onTaskFinish(requestCode, TaskManager.AsyncTask.ResultCode.ERROR, data, receiver);
			}

		} else {
			// Request code 24 is the only code that finishes without the failure toast.
			if (requestCode != 24) {
			showToastOnUiThread(R.string.network_error_fila);
			}
		}

	}

}
