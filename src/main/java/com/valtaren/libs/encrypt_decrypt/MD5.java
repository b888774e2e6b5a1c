/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hex, two characters
 * per byte.
 */
package com.valtaren.libs.encrypt_decrypt;

import java.security.MessageDigest;

public class MD5 {
	/**
	 * Any failure is only printed, and the method then returns an empty string.
	 */
	public static String getMD5(String val) {
		String msg = "";
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] b = val.getBytes("UTF-8");
			byte[] hash = md5.digest(b);
			msg = getString(hash);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	private static String getString(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// Pads bytes below 0x10 with a zero, so 0x0a gives "0a" and the result is always 32
			// characters.
			if ((b[i] & 0xFF) < 0x10)
				sb.append("0");
			sb.append(Integer.toHexString(b[i] & 0xFF));
		}
		return sb.toString();
	}
}
