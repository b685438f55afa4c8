/*
 * Sorts contact objects of either of two types by their sort letters; a null key or any other
 * object type counts as "#", so it lands at the end.
 */
package com.quarebex.bchat.topinyin;

import java.util.Comparator;

import com.quarebex.bchat.SeiviceReturn.QXContactFriendsEntity;
import com.quarebex.bchat.db.bean.DBContactsEntity;

/**
 * 按联系人的排序字母 (sortLetters) 排序: "@" 最前, "#" 最后, 其它按字母
 */
public class PinyinComparator implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2) {
		String l1 = sortLetters(o1);
		String l2 = sortLetters(o2);
		int r1 = rank(l1);
		int r2 = rank(l2);
		if (r1 != r2) {
			// Rank decides first, e.g. "@" against "A" gives -1 and "#" against "Z" gives 1,
			// before letters are compared.
			return r1 < r2 ? -1 : 1;
		}
		return l1.compareTo(l2);
	}

	private static int rank(String letters) {
		if (letters.equals("@")) {
			return 0;
		}
		if (letters.equals("#")) {
			return 2;
		}
		return 1;
	}

	private static String sortLetters(Object o) {
		String letters = null;
		if (o instanceof DBContactsEntity) {
			letters = ((DBContactsEntity) o).getSortLetters();
		} else if (o instanceof QXContactFriendsEntity.Friends) {
			letters = ((QXContactFriendsEntity.Friends) o).sortLetters;
		}
		return letters == null ? "#" : letters;
	}
}
