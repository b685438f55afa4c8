/*
 * Helpers around camera photos and bundled images: find or create the app's folder under the
 * public DCIM directory, tell the media scanner about a new file, delete a temporary capture, and
 * decode a raw resource into a Bitmap or drawable.
 */
package com.quarebex.bchat.utils;

import java.io.File;
import java.io.InputStream;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

/**
 * 拍照和图片资源相关
 */
public class PictureUtil {

	/** 相册里本应用的目录名 */
	private static final String ALBUM_NAME = "quarebex";

	/**
	 * 相册目录 (DCIM/quarebex), 不存在时创建
	 */
	public static File getAlbumDir() {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				ALBUM_NAME);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 通知媒体库扫描新拍的照片, 使它出现在图库中
	 */
	public static void galleryAddPic(Context context, String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(Uri.fromFile(new File(path)));
		// context must not be null; the broadcast makes the scanner index the file so it appears
		// in the gallery.
		context.sendBroadcast(mediaScanIntent);
	}

	/**
	 * 删除拍照的临时文件
	 */
	public static boolean deleteTempFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		return file.exists() && file.delete();
	}

	/**
	 * 以省内存的方式 (RGB_565) 读取图片资源
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				// Closed in finally so the resource stream is released even when decoding throws.
				is.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 以省内存的方式读取图片资源为 BitmapDrawable
	 */
	public static BitmapDrawable readBitMapDrawable(Context context, int resId) {
		// Passing Resources lets the drawable size itself for the screen density.
		return new BitmapDrawable(context.getResources(), readBitMap(context, resId));
	}
}
