/*
 * Streams an InputStream into a file in 4 KB chunks, creating missing parent folders first; both
 * streams are closed in finally even when a read or write throws, and the IOException still
 * reaches the caller.
 */
package com.quarebex.bchat.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件读写
 */
public class FileTools {

	/**
	 * 把输入流写到文件 (覆盖), 需要时创建上级目录; 写完关闭输入流
	 */
	public static void writeFile1(String path, InputStream in) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
		} finally {
			out.close();
			in.close();
		}
	}
}
