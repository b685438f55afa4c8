package com.quarebex.bchat.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.quarebex.bchat.Constant;

/**
 * 上传前在后台线程压缩本地图片
 */
public class BitmapThreedTask {

	/** 压缩后长边的最大像素 */
	private static final int MAX_SIDE = 1280;
	/** JPEG 质量 */
	private static final int QUALITY = 80;

	/**
	 * 把每张图片压缩成 "small_" 开头的副本 (放在 Constant.PATH), 完成后发送 Message, obj 为
	 * ArrayList&lt;File&gt;, 顺序与传入的路径一致 (不存在的文件跳过)
	 */
	public class LoadlocalBitmapThread extends Thread {

		private Context context;
		private List<String> paths;
		private Handler handler;

		public LoadlocalBitmapThread(Context context, List<String> paths, Handler handler) {
			this.context = context;
			// The list is copied so later changes by the caller do not reach the running thread;
			// null becomes an empty list, which still sends an empty result.
			this.paths = paths == null ? new ArrayList<String>() : new ArrayList<String>(paths);
			this.handler = handler;
		}

		@Override
		public void run() {
			ArrayList<File> files = new ArrayList<File>();
			File dir = new File(Constant.PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// One timestamp plus the index keeps names distinct within a run even when two sources
			// share a name, e.g. small_<now>_0_a.jpg and small_<now>_1_a.jpg.
			long now = System.currentTimeMillis();
			for (int i = 0; i < paths.size(); i++) {
				String path = paths.get(i);
				if (path == null) {
					continue;
				}
				if (path.startsWith("file://")) {
					path = path.substring("file://".length());
				}
				File src = new File(path);
				if (!src.isFile()) {
					continue;
				}
				File dest = new File(dir, "small_" + now + "_" + i + "_" + src.getName());
				// The copy runs only when compression fails; a file that fails both is left out,
				// so the result can be shorter than the input.
				if (compress(src, dest) || copy(src, dest)) {
					files.add(dest);
				}
			}
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.obj = files;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 按长边不超过 MAX_SIDE 缩小并存为 JPEG
	 */
	private static boolean compress(File src, File dest) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src.getAbsolutePath(), options);
		int side = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// Picks the largest power-of-two sample that keeps the decoded side at or above MAX_SIDE,
		// e.g. side 4000: 4000/2 = 2000 passes, 4000/4 = 1000 does not, so sample 2 decodes at
		// 2000 before the exact scale below.
		while (side / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(src.getAbsolutePath(), options);
		if (bitmap == null) {
			return false;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (Math.max(w, h) > MAX_SIDE) {
			// e.g. 2000x1500 scales by 0.64 to 1280x960; Math.max(1, ...) keeps a very thin image
			// from reaching zero size.
			float scale = (float) MAX_SIDE / Math.max(w, h);
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
					Math.max(1, Math.round(h * scale)), true);
			// createScaledBitmap can hand back the same object, and recycling it then would
			// destroy the bitmap still in use.
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(dest);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
			out.flush();
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Recycled in finally so the pixels are freed whether or not writing succeeded.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 无法解码的文件原样复制
	 */
	private static boolean copy(File src, File dest) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 文件大小的可读形式, 如 "12.5KB", "1.20MB"
	 */
	public static String formatFileSize(File file) {
		long size = file == null ? 0 : file.length();
		DecimalFormat df = new DecimalFormat("#.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format((double) size / 1024) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format((double) size / (1024 * 1024)) + "MB";
		}
		return df.format((double) size / (1024 * 1024 * 1024)) + "GB";
	}
}
