/*
 * File helpers for path checks, deletion, extension parsing, MD5, whole-file reads and media
 * inspection. Voice length is measured by counting AMR frames in the whole file read into memory,
 * and falls back to MediaMetadataRetriever when the file is not AMR. Most methods return false,
 * "", 0 or null rather than throwing.
 */
package com.quarebex.bchat.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.quarebex.bchat.Constant;

/**
 * 文件相关的工具方法
 */
public class FileUtils {

	/** AMR-NB 各模式每帧的字节数 (含帧头), 下标为帧头里的模式号 */
	private static final int[] AMR_FRAME_SIZES = { 13, 14, 16, 18, 20, 21, 27, 32, 6, 0, 0, 0, 0, 0, 0, 1 };
	/**
	 * Compared byte by byte against the start of the file to recognise AMR.
	 */
	private static final String AMR_HEADER = "#!AMR\n";

	/**
	 * 图片目录 PATH_FILE/image (不存在时创建)
	 */
	public static String getImagePathName() {
		File dir = new File(Constant.PATH_FILE, "image");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * @return 路径是一个存在的文件
	 */
	public static boolean checkFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		return file.exists() && file.isFile();
	}

	/**
	 * 删除一个文件
	 */
	public static boolean delFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		// isFile() keeps this from deleting a directory; a missing file gives false.
		return file.isFile() && file.delete();
	}

	/**
	 * 删除目录下所有的文件和子目录 (目录本身保留)
	 */
	public static boolean delAllFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File dir = new File(path);
		if (!dir.exists() || !dir.isDirectory()) {
			return false;
		}
		boolean ok = true;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				// Children are emptied first because a non-empty directory cannot be deleted; any
				// failure turns the result false but the loop goes on.
				if (f.isDirectory()) {
					ok &= delAllFile(f.getAbsolutePath());
				}
				ok &= f.delete();
			}
		}
		return ok;
	}

	/**
	 * 扩展名 (不带点), 没有时为 ""
	 */
	public static String getExtensionName(String filename) {
		if (TextUtils.isEmpty(filename)) {
			return "";
		}
		int dot = filename.lastIndexOf('.');
		int slash = filename.lastIndexOf('/');
		// dot > slash ignores dots in folder names and the last check drops a trailing dot, e.g.
		// "a.b/c" and "c." give "" while "c.tar.gz" gives "gz".
		if (dot > -1 && dot > slash && dot < filename.length() - 1) {
			return filename.substring(dot + 1);
		}
		return "";
	}

	/**
	 * 扩展名 (带点, 如 ".jpg"), 没有时为 ""
	 */
	public static String getExtension(String filename) {
		String ext = getExtensionName(filename);
		return ext.length() > 0 ? "." + ext : "";
	}

	/**
	 * 按扩展名判断是否图片
	 */
	public static boolean isPic(String path) {
		String ext = getExtensionName(path).toLowerCase(Locale.US);
		return "jpg".equals(ext) || "jpeg".equals(ext) || "png".equals(ext) || "gif".equals(ext)
				|| "bmp".equals(ext) || "webp".equals(ext);
	}

	/**
	 * 字符串的 MD5 (32位小写十六进制)
	 */
	public static String md5(String string) {
		if (string == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] hash = md.digest(string.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// Masking makes the byte unsigned and the zero pads values below 16, so each byte
				// is two hex digits, e.g. 0x0a becomes "0a".
				int i = b & 0xff;
				if (i < 0x10) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(i));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 读出整个文件
	 * 
	 * @return 文件内容, 读取失败时为 null
	 */
	public static byte[] getBytesFromFile(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// file.length() only sizes the first buffer; the loop still reads to the end of the
			// stream.
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 语音文件的时长 (秒, 四舍五入); 文件不存在或无法读取时为 0
	 */
	public static int calculateVoiceTime(String path) {
		if (!checkFile(path)) {
			return 0;
		}
		// -1 means not AMR; an AMR file with no frames gives 0 and skips the fallback.
		long millis = amrDuration(new File(path));
		if (millis < 0) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(path);
				String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				millis = TextUtils.isEmpty(duration) ? 0 : Long.parseLong(duration);
			} catch (RuntimeException e) {
				millis = 0;
			} finally {
				try {
					retriever.release();
				} catch (Exception e) {
				}
			}
		}
		// Rounds to the nearest second, e.g. 1499 ms gives 1 and 1500 ms gives 2.
		return Math.round(millis / 1000f);
	}

	/**
	 * 视频的缩略图
	 * 
	 * @return 缩略图, 文件不存在或无法读取时为 null
	 */
	public static Bitmap createVideoThumbnail(String path) {
		if (!checkFile(path)) {
			return null;
		}
		try {
			return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * AMR-NB 文件按帧计算时长 (每帧20毫秒)
	 * 
	 * @return 毫秒; 不是 AMR 文件时为 -1
	 */
	private static long amrDuration(File file) {
		byte[] data = getBytesFromFile(file);
		if (data == null || data.length < AMR_HEADER.length()) {
			return -1;
		}
		for (int i = 0; i < AMR_HEADER.length(); i++) {
			if (data[i] != AMR_HEADER.charAt(i)) {
				return -1;
			}
		}
		int pos = AMR_HEADER.length();
		long frames = 0;
		while (pos < data.length) {
			// The frame mode sits in bits 3 to 6 of each frame's first byte; its table entry says
			// how far to jump to the next frame.
			int mode = (data[pos] >> 3) & 0x0f;
			int size = AMR_FRAME_SIZES[mode];
			// A zero size stops the count, so frames after an unusable mode are not counted.
			if (size <= 0) {
				break;
			}
			pos += size;
			frames++;
		}
		// e.g. 250 frames give 5000 ms.
		return frames * 20;
	}
}
