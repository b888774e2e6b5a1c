package com.valtaren.libs.utils;

import java.util.regex.Pattern;

/**
 * 表单校验.
 */
public class StringUtils {

	/**
	 * The + with both anchors makes an empty account fail too.
	 */
	private static final Pattern ACCOUNT = Pattern.compile("^[A-Za-z0-9_]+$");
	/**
	 * Used with find, not matches, so one such character anywhere in the text is enough.
	 */
	private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");

	/** An account name holds letters, digits and underscores only. */
	public static boolean checkAccount(String account) {
		return ACCOUNT.matcher(account).matches();
	}

	/** Whether the text contains a Chinese character. */
	public static boolean checkZH(String text) {
		return CHINESE.matcher(text).find();
	}

	public static boolean isEmail(String email) {
		return EMAIL.matcher(email).matches();
	}
}
