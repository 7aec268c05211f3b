/*
 * Shows an update prompt, downloads the APK on a background thread into the project folder, and
 * opens the package installer when done. The required flag chosen by the public entry points flows
 * through showNotice and download. It decides whether declining or cancelling ends the app through
 * quit. The cancelled field is shared between the UI thread, which sets it, and the download
 * thread, whose progress callback checks it. The context must be an Activity, because progress and
 * completion are posted with runOnUiThread.
 */
package com.elreno.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.elreno.android.R;
import com.elreno.android.application.MyApplication;
import com.elreno.android.network.Net;
import com.elreno.android.network.ProgressLisnter;
import com.elreno.android.widget.DbtnLinster;
import com.elreno.android.widget.MyDialogProgressBar;
import com.elreno.android.widget.MyDialogTextView;

import java.io.File;
import java.io.IOException;

/**
 * Offers a newer app version, downloads its APK with a progress dialog and opens the installer.
 */
public class UpdateManager {

	private Context context;
	private String url;
	private File apkFile;
	private MyDialogProgressBar progressDialog;
	private boolean cancelled;

	public UpdateManager(Context context, String url, String apkName) {
		this.context = context;
		this.url = url;
		// The folder is created before the path is built, so the download can open the file.
		Utils.makeRootDirectory(Utils.getProjectFolder());
		this.apkFile = new File(Utils.getProjectFolder() + apkName);
	}

	/**
	 * Optional update (settings): "later" closes the prompt. showPrompt false downloads at once.
	 */
	public void checkUpdate(boolean showPrompt) {
		showNotice(showPrompt, false);
	}

	/**
	 * Required update (start screen): declining it closes the app.
	 */
	public void checkRequiredUpdate(boolean showPrompt) {
		showNotice(showPrompt, true);
	}

	private void showNotice(boolean showPrompt, final boolean required) {
		if (!showPrompt) {
			download(required);
			return;
		}
		final MyDialogTextView dialog = new MyDialogTextView(context);
		dialog.setText("", context.getString(required ? R.string.update_required : R.string.update_found));
		dialog.setBt_ok_text(context.getString(R.string.update_now));
		dialog.setBt_cancle_text(context.getString(required ? R.string.update_exit : R.string.update_later));
		dialog.setCanceledOnTouchOutside(false);
		// A required prompt ignores the back key, leaving only its two buttons.
		dialog.setCancelable(!required);
		dialog.setOk_linster(new DbtnLinster() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				download(required);
			}
		});
		dialog.setCancle_linster(new DbtnLinster() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (required)
					quit();
			}
		});
		dialog.show();
	}

	private void quit() {
		// Ends the app through MyApplication and also finishes the current screen when the context
		// is an Activity.
		MyApplication.getInstance().exit();
		if (context instanceof Activity)
			((Activity) context).finish();
	}

	private void download(final boolean required) {
		progressDialog = new MyDialogProgressBar(context);
		progressDialog.setText("", context.getString(R.string.update_downloading));
		progressDialog.setBt_cancle_text(context.getString(R.string.dialog_cancel));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setCancle_linster(new DbtnLinster() {
			@Override
			public void onClick(View v) {
				cancelled = true;
				progressDialog.dismiss();
				if (required)
					quit();
			}
		});
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				try {
					Net.getInstance().downloadFile(apkFile, url, new ProgressLisnter() {
						private long size;

						@Override
						public void onFileSize(long size) {
							this.size = size;
						}

						@Override
						public void onDownLoadFileSize(long downloaded, int type) {
							// Throwing here leaves downloadFile mid-loop. The catch below deletes
							// the partial APK, and finished is never called because the cancel
							// button already closed the dialog.
							if (cancelled)
								throw new IllegalStateException("cancelled");
							// With no content length, size stays at 0 or below and no progress is
							// shown. Otherwise 512000 of 2048000 bytes gives 25, computed in long
							// so the product cannot overflow an int first.
							if (size > 0)
								showProgress((int) (downloaded * 100 / size));
						}
					});
					finished(true);
				} catch (IOException e) {
					e.printStackTrace();
					// An HTTP error or a broken transfer closes the dialog and shows the failure
					// toast.
					finished(false);
				} catch (IllegalStateException e) {
					apkFile.delete();
				}
			}
		}.start();
	}

	private void showProgress(final int percent) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.setProgress(percent);
			}
		});
	}

	private void finished(final boolean ok) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
				if (ok) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The file Uri points at apkFile, and the new-task flag starts the installer
					// in its own task.
					intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else {
					Utils.showToast(context, R.string.update_failed);
				}
			}
		});
	}
}
