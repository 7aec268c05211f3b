/*
 * Lazily created singleton that saves a URL's body to a file through the shared HttpsManager
 * client. downloadFile blocks the calling thread, so callers such as UpdateManager run it on a
 * background thread. It reports progress through a ProgressLisnter as bytes arrive.
 */
package com.elreno.android.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * File downloads over the app's HttpClient. Runs on the calling thread.
 */
public class Net {

	private static Net instance;

	public static synchronized Net getInstance() {
		if (instance == null)
			instance = new Net();
		return instance;
	}

	/**
	 * Saves url to file; throws if the server does not answer 200 or the transfer breaks.
	 */
	public void downloadFile(File file, String url, ProgressLisnter lisnter) throws IOException {
		// Uses the shared client, so cookies set by earlier requests are sent with this download
		// too.
		HttpResponse response = HttpsManager.getHttpsClient().execute(new HttpGet(url));
		HttpEntity entity = response.getEntity();
		if (response.getStatusLine().getStatusCode() != 200) {
			// Consuming the body releases the pooled connection before the exception is thrown.
			EntityUtils.consume(entity);
			throw new IOException("HTTP " + response.getStatusLine().getStatusCode() + " for " + url);
		}
		// getContentLength is negative when the server sends no length, and it is passed on
		// unchanged.
		long size = entity.getContentLength();
		lisnter.onFileSize(size);
		InputStream in = entity.getContent();
		OutputStream out = new FileOutputStream(file);
		long done = 0;
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				// Called once per chunk read, so a listener that throws here stops the copy, and
				// the finally block still closes both streams.
				lisnter.onDownLoadFileSize(done, 1);
			}
		} finally {
			in.close();
			out.close();
		}
		lisnter.onDownLoadFileSize(done, 2);
	}
}
