package com.elreno.android.network;

import android.content.Context;
import android.content.Intent;

import com.ugoodtech.android.tasks.TaskManager;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/**
 * Runs one HTTP request with the given client (whose cookie store keeps the session) and
 * returns the reply body as the String extra "Content".
 */
public class HttpRequestProcessCookieTask implements TaskManager.AsyncTask.IAsyncTask {

	private Context context;
	private HttpUriRequest request;
	private HttpClient httpClient;

	public HttpRequestProcessCookieTask(Context context, HttpUriRequest request) {
		this.context = context;
		this.request = request;
	}

	public void setHttpClient(HttpClient httpClient) {
		this.httpClient = httpClient;
	}

	@Override
	public int doTask(Intent data) {
		try {
			HttpResponse response = httpClient.execute(request);
			String content = response.getEntity() == null ? ""
					: EntityUtils.toString(response.getEntity(), "UTF-8");
			data.putExtra("Content", content);
			return TaskManager.AsyncTask.ResultCode.OK;
		} catch (IOException e) {
			e.printStackTrace();
			return TaskManager.AsyncTask.ResultCode.ERROR;
		}
	}
}
