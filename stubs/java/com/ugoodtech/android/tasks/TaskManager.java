/*
 * Stand-in for the unpublished ugoodtech task library (com.ugoodtech.android.tasks.TaskManager),
 * written from its callers in the app: a task runs on a background thread and its result
 * (requestCode, resultCode, Intent data, receiver) is handed to the listener on the main thread.
 */
package com.ugoodtech.android.tasks;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskManager {

	public interface TaskFinishListener {
		void onTaskFinish(int requestCode, int resultCode, Intent data, Object receiver);
	}

	public static class AsyncTask {

		/** A unit of background work: fills data and returns a ResultCode. */
		public interface IAsyncTask {
			int doTask(Intent data);
		}

		public static class ResultCode {
			public static final int OK = 0;
			public static final int ERROR = 1;
		}
	}

	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void addTask(final int requestCode, final AsyncTask.IAsyncTask task,
			final TaskFinishListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Intent data = new Intent();
				int code;
				try {
					code = task.doTask(data);
				} catch (RuntimeException e) {
					e.printStackTrace();
					code = AsyncTask.ResultCode.ERROR;
				}
				final int resultCode = code;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onTaskFinish(requestCode, resultCode, data, task);
					}
				});
			}
		});
	}
}
