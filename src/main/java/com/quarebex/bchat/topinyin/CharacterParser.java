/*
 * Turns Chinese characters into lowercase, toneless pinyin through pinyin4j with one shared
 * instance whose output format is fixed when the class loads; getSelling walks a string and swaps
 * each non-ASCII character for its first reading.
 */
package com.quarebex.bchat.topinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音 (pinyin4j)
 */
public class CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();

	private final HanyuPinyinOutputFormat format;

	private CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as the letter v, e.g. 绿 becomes "lv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 一个汉字的拼音 (多音字取第一个读音)
	 * 
	 * @return 拼音; 不是汉字时为 null
	 */
	public String convert(char c) {
		try {
			// pinyin4j gives null for a character it has no reading for, which falls through to
			// the null result below.
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (pinyins != null && pinyins.length > 0) {
				return pinyins[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 整句转成拼音 (小写, 不带声调), 非汉字原样保留; 如 "张三a" -> "zhangsana"
	 */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			// ASCII characters skip the lookup; non-ASCII characters without a reading, such as
			// symbols, are kept unchanged too.
			String pinyin = c < 128 ? null : convert(c);
			buffer.append(pinyin != null ? pinyin : String.valueOf(c));
		}
		return buffer.toString();
	}
}
