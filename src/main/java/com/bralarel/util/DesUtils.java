/*
 * Encrypts text with DES/ECB/PKCS5Padding into uppercase hex, and decryptDES reverses it. Both
 * build the key from the first 8 UTF-8 bytes of key through DESKeySpec. Any failure, such as a key
 * under 8 bytes, is printed and returned as null.
 */
package com.bralarel.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密（用于二维码链接中的用户 id），结果为十六进制大写字符串；decryptDES 还原
 */
public class DesUtils {

	public static String encryptDES(String text, String key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
			byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : encrypted) {
				// Each byte is masked to 0-255 and written as two uppercase digits. Padding rounds
				// the text up to 8 bytes, so 3 text bytes become 8 cipher bytes and 16 characters.
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String decryptDES(String hex, String key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
			// Each pair of hex digits becomes one byte. An odd trailing digit is dropped, and a
			// non-hex pair throws, which ends in null.
			byte[] encrypted = new byte[hex.length() / 2];
			for (int i = 0; i < encrypted.length; i++) {
				encrypted[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(cipher.doFinal(encrypted), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
