/*
 * Writes a Bitmap into one of two fixed folders through a shared helper; the gallery variant also
 * broadcasts a media scan so the file shows up in the gallery. Both return the written file or
 * null.
 */
package com.quarebex.bchat.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.quarebex.bchat.Constant;

/**
 * 图片保存
 */
public class BitmapCompTool {

	/**
	 * 保存到相册目录 (Constant.PATH_SAVE) 并通知媒体库
	 * 
	 * @return 保存的文件, 失败时为 null
	 */
	public static File saveBitmap(Context context, Bitmap bitmap, String name) {
		File file = writeBitmap(bitmap, Constant.PATH_SAVE, name);
		if (file != null && context != null) {
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(file));
			context.sendBroadcast(intent);
		}
		return file;
	}

	/**
	 * 保存到转发目录 (Constant.PATH_TRANSMIT)
	 * 
	 * @return 保存的文件, 失败时为 null
	 */
	public static File transmitBitmap(Bitmap bitmap, String name) {
		return writeBitmap(bitmap, Constant.PATH_TRANSMIT, name);
	}

	private static File writeBitmap(Bitmap bitmap, String dirPath, String name) {
		if (bitmap == null || name == null) {
			return null;
		}
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, name);
		FileOutputStream out = null;
		try {
			// A file with the same name in that folder is overwritten.
			out = new FileOutputStream(file);
			// Only a name ending in ".png", in any case, is written as PNG; anything else is JPEG
			// at quality 100, e.g. "a.webp" gets JPEG data.
			Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG;
			bitmap.compress(format, 100, out);
			out.flush();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
