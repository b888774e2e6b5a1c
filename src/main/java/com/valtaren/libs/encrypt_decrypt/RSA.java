package com.valtaren.libs.encrypt_decrypt;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with the platform's public key; the private key stays on the server.
 */
public class RSA {

	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC/LY+KV7DM6OCjJBO1cv/uOsf6i6X1jyZVCCBuVW3VCSojVx09HoL/RjcFqTeAbGT/DM7H/4PpRQPLyffguMzkSWfW0NVVf8j0tVEVAW4Kf+I2Y+q/XMfMrxhs1u9hP+/S5EX9uroJmbTouPuu5n19B4Ufntft5kOF0efL5DLk6QIDAQAB";

	/**
	 * Both directions use PKCS#1 padding, and the server must use it too. One block holds at most
	 * the key's byte length minus 11, so longer content fails and yields null.
	 */
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	/** Encrypts with the public key (the server decrypts): Base64 of the cipher text, null on failure. */
	public static String encryptByPublic(String content) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getPublicKey());
			// NO_WRAP keeps the Base64 on a single line, as a form field needs.
			return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Reads what the server encrypted with its private key, null on failure. */
	public static String decodeByPublic(String content) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, getPublicKey());
			// DEFAULT decoding also accepts input with line breaks.
			return new String(cipher.doFinal(Base64.decode(content, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static PublicKey getPublicKey() throws Exception {
		// The key is X.509 SubjectPublicKeyInfo in Base64 and is parsed again on every call.
		byte[] key = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
	}
}
