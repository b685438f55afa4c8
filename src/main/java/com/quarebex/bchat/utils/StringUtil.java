/*
 * Removes every matching entry through the list's iterator, so entries can be deleted during the
 * walk; null matches null entries.
 */
package com.quarebex.bchat.utils;

import java.util.Iterator;
import java.util.List;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * 从列表中删除所有等于 str 的项
	 */
	public static void removeStr2(List<String> list, String str) {
		if (list == null) {
			return;
		}
		Iterator<String> it = list.iterator();
		while (it.hasNext()) {
			String s = it.next();
			if (s == null ? str == null : s.equals(str)) {
				it.remove();
			}
		}
	}
}
