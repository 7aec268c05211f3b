package com.elreno.android.network;

/**
 * Progress of a file download: the total size first, then the bytes so far (type 1) and, at the
 * end, the whole size (type 2).
 */
public interface ProgressLisnter {
	void onFileSize(long size);

	void onDownLoadFileSize(long downloaded, int type);
}
