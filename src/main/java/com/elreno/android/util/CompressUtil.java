package com.elreno.android.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

/**
 * Template zips are served without the first four bytes of the zip (the local file header
 * signature "PK\3\4"), so a plain download does not open as a zip. addFileHead puts them back;
 * unzip opens the password zip.
 */
public class CompressUtil {

	private static final byte[] HEAD = { 0x50, 0x4B, 0x03, 0x04 };

	/**
	 * Writes the zip signature back in front of the file, unless it is already there.
	 */
	public static void addFileHead(String zip) throws IOException {
		File file = new File(zip);
		byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		if (data.length >= HEAD.length && data[0] == HEAD[0] && data[1] == HEAD[1]
				&& data[2] == HEAD[2] && data[3] == HEAD[3]) {
			return;
		}
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(HEAD);
			out.write(data);
		} finally {
			out.close();
		}
	}

	/**
	 * Extracts every entry of the password-protected zip into destDir.
	 */
	public static void unzip(String zip, String destDir, String password) throws ZipException {
		ZipFile zipFile = new ZipFile(zip, password.toCharArray());
		zipFile.extractAll(destDir);
	}
}
