package com.quarebex.bchat.utils;

import java.util.regex.Pattern;

/**
 * 输入校验: 手机号, 姓名, 密码
 */
public class CheckUtil {

	// 中国大陆手机号: 1 开头, 第二位 3-9, 共 11 位数字
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	// 姓名只允许汉字, 字母, 数字, 空格, 下划线, 点和间隔号 (不含表情和其他特殊字符)
	private static final Pattern NAME = Pattern
			.compile("^[\\u4e00-\\u9fa5A-Za-z0-9 _.\\u00b7]+$");

	public static boolean isPhoneNumberValid(String phone) {
		if (phone == null) {
			return false;
		}
		return PHONE.matcher(phone.trim()).matches();
	}

	/**
	 * @return true 表示姓名合法 (不含表情和特殊字符)
	 */
	public static boolean patternName(String name) {
		if (name == null) {
			return false;
		}
		return NAME.matcher(name).matches();
	}

	/**
	 * @return true 表示密码不合格 (长度不是 6 至 16 位), 调用处据此提示 "密码必须6至16位"
	 */
	public static boolean patternPass(String password) {
		if (password == null) {
			return true;
		}
		int length = password.length();
		return length < 6 || length > 16;
	}
}
