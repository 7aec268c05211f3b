package com.elreno.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file into a folder.
 */
public class CopyFilesFromAToB {

	/**
	 * Copies file into the folder dir, naming the copy after the folder and keeping the file's
	 * extension (template/12.zip into template/12/ gives template/12/12.zip).
	 */
	public static void copyFilesAndReName(File file, String dir) throws IOException {
		String name = file.getName();
		String ext = name.lastIndexOf(".") >= 0 ? name.substring(name.lastIndexOf(".")) : "";
		File folder = new File(dir);
		folder.mkdirs();
		File copy = new File(folder, folder.getName() + ext);
		InputStream in = new FileInputStream(file);
		OutputStream out = new FileOutputStream(copy);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
