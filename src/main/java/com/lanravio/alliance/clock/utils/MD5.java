/*
 * Computes an MD5 digest of a string's UTF-8 bytes and renders it as 32 uppercase hex characters.
 */
package com.lanravio.alliance.clock.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class MD5 {

	/**
	 * 字符串(UTF-8)的MD5, 32位大写十六进制
	 */
	public String getMD5ofStr(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				// Masking gives an int in 0..255, and %02X pads it to two digits, so 10 becomes
				// 0A.
				builder.append(String.format("%02X", b & 0xff));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

}
