/*
 * Weighs the text that stays in dest, leaving out the range dstart..dend being replaced, then
 * keeps as much of the new input as still fits; returning null accepts the input unchanged.
 */
package com.quarebex.bchat.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 名字长度限制: 中文等非 ASCII 字符算 2 个长度, 其它字符算 1 个
 */
public class NameLengthFilter implements InputFilter {

	private int maxLength;

	/**
	 * @param maxLength
	 *            最大长度 (一个中文字算 2)
	 */
	public NameLengthFilter(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		int destLength = 0;
		for (int i = 0; i < dest.length(); i++) {
			if (i < dstart || i >= dend) {
				destLength += charLength(dest.charAt(i));
			}
		}
		// e.g. max 10 with dest "张三" weighing 4 leaves 6, so typing "abcdefg" keeps "abcdef".
		int keep = maxLength - destLength;
		if (keep <= 0) {
			return "";
		}
		int used = 0;
		for (int i = start; i < end; i++) {
			used += charLength(source.charAt(i));
			if (used > keep) {
				// 只保留放得下的部分
				return source.subSequence(start, i);
			}
		}
		// 全部放得下
		return null;
	}

	private static int charLength(char c) {
		return c < 128 ? 1 : 2;
	}
}
