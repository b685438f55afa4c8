package com.quarebex.bchat.Message.InitSdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.quarebex.bchat.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prepares pictures for sending in a chat: a picture is scaled down and saved as JPEG, a GIF is
 * copied as it is, both into FileUtils.getImagePathName(). Returns null when the source cannot
 * be read or written.
 */
public class ImgInfoSqlManager {
	private static final String TAG = "ImgInfoSqlManager";
	/** Longest side, in pixels, of a picture that is sent. */
	private static final int MAX_SIDE = 1280;
	private static final int JPEG_QUALITY = 80;

	private static ImgInfoSqlManager instance;

	private ImgInfoSqlManager() {
	}

	public static synchronized ImgInfoSqlManager getInstance() {
		if (instance == null) {
			instance = new ImgInfoSqlManager();
		}
		return instance;
	}

	/**
	 * Scales the picture at filePath so that its longest side is at most MAX_SIDE and writes it as
	 * a JPEG into the image folder.
	 */
	public ImgInfo createImgInfo(String filePath) {
		if (TextUtils.isEmpty(filePath) || !new File(filePath).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		if (bitmap == null) {
			return null;
		}
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longest > MAX_SIDE) {
			float scale = (float) MAX_SIDE / longest;
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
					Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		String fileName = newFileName("jpg");
		File out = new File(FileUtils.getImagePathName(), fileName);
		OutputStream os = null;
		try {
			os = new FileOutputStream(out);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os)) {
				out.delete();
				return null;
			}
		} catch (IOException e) {
			Log.e(TAG, "createImgInfo: " + e.toString());
			out.delete();
			return null;
		} finally {
			bitmap.recycle();
			closeQuietly(os);
		}
		return new ImgInfo(fileName, filePath, false);
	}

	/**
	 * Copies the GIF at filePath unchanged into the image folder, so that it keeps its frames.
	 */
	public ImgInfo createGIFImgInfo(String filePath) {
		if (TextUtils.isEmpty(filePath) || !new File(filePath).isFile()) {
			return null;
		}
		String fileName = newFileName("gif");
		File out = new File(FileUtils.getImagePathName(), fileName);
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(filePath);
			os = new FileOutputStream(out);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
		} catch (IOException e) {
			Log.e(TAG, "createGIFImgInfo: " + e.toString());
			closeQuietly(os);
			os = null;
			out.delete();
			return null;
		} finally {
			closeQuietly(is);
			closeQuietly(os);
		}
		return new ImgInfo(fileName, filePath, true);
	}

	private static synchronized String newFileName(String ext) {
		long time = System.currentTimeMillis();
		String name = "img_" + time + "." + ext;
		while (new File(FileUtils.getImagePathName(), name).exists()) {
			time++;
			name = "img_" + time + "." + ext;
		}
		return name;
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
