/*
 * Describes one entry of a file listing. Sorting a list of these orders it by fileName, using
 * case-sensitive String comparison.
 */
package com.quarebex.bchat.Message.model;

import android.graphics.drawable.Drawable;

/**
 * @desc 文件实体类
 *
 */
public class SDCardFile implements Comparable<SDCardFile> {

	public String fileName;
	public boolean isDirectory;
	public Drawable drawable;

	@Override
	public int compareTo(SDCardFile another) {
		return this.fileName.compareTo(another.fileName);
	}

	/**
	 * Names that begin with a dot count as hidden.
	 */
	public boolean isHidden() {
		return fileName.startsWith(".");
	}

	public boolean isDirectory() {
		return isDirectory;
	}
}
