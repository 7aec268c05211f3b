/*
 * Fetches images over HTTP with HttpURLConnection, either copying the raw bytes into a local file
 * or decoding them into a Bitmap sized for an ImageView. The file variant copies the stream in
 * 512-byte chunks and reports success as a boolean. The bitmap variant reads one buffered stream
 * twice, first for the image bounds and then for the pixels, with the sample size taken from
 * ImageSizeUtil. Both variants close their input stream in finally and ignore errors from closing.
 */
package com.elreno.android.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片框架
 */
public class DownloadImgUtils {

	/** 下载图片并保存到本地，传入文件为需要保存到的文件路径 */
	public static boolean downloadImgByUrl(String urlStr, File file) {
		FileOutputStream fos = null;
		InputStream is = null;
		// Becomes true only after every chunk is written and flushed; a malformed URL, HTTP or
		// write failure leaves it false.
		boolean flag = false;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			is = conn.getInputStream();
			fos = new FileOutputStream(file);
			int len = 0;
			byte[] temp = new byte[512];
			// read returns -1 at end of body; len can be below 512 on the last chunk, so only len
			// bytes are written.
			while ((len = is.read(temp)) != -1) {
				fos.write(temp, 0, len);
			}
			fos.flush();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		return flag;
	}
	
	
	public static Bitmap downloadImgByUrl(String urlStr, ImageView imageview) {
		
		BufferedInputStream is = null;
		Bitmap bitmap = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			is = new BufferedInputStream(conn.getInputStream());
			// Marking with the largest limit keeps the whole body buffered, so reset below can
			// rewind after the bounds pass; without the mark, reset throws and no bitmap is
			// returned.
			is.mark(Integer.MAX_VALUE);
			
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			
			options.inJustDecodeBounds = true;
			options.inPreferredConfig=Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true; 
			// Reads only the image's size into options, for the sample size below.
			BitmapFactory.decodeStream(is, null, options);
  
			ImageSizeUtil.ImageSize imageSize = ImageSizeUtil.getImageViewSize(imageview);  
			   
			// Uses the bounds just read together with the view's measured size to choose how many
			// source pixels share one decoded pixel.
			options.inSampleSize = ImageSizeUtil.caculateInSampleSize(options, imageSize.width,  
			                imageSize.height);  
			        
			options.inJustDecodeBounds =false;
			
			// Rewinds to the mark so the second decode starts from the first byte again.
			is.reset();
			bitmap=BitmapFactory.decodeStream(is,null,options);
			
			conn.disconnect();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		// Null when any step threw or the pixel decode produced nothing.
		return bitmap;
	}
}
