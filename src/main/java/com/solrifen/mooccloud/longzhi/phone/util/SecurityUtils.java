/*
 * Hashes text with MD5 over its UTF-8 bytes into hex: lower case for a password, upper case for a
 * signature over items joined in list order.
 */
package com.solrifen.mooccloud.longzhi.phone.util;

import java.security.MessageDigest;
import java.util.List;

public class SecurityUtils {
	/**
	 * 密码在发送前的形式：UTF-8 的 MD5，小写十六进制。
	 */
	public static String encryptText(String text) {
		try {
			return md5(text).toLowerCase();
		} catch (Exception e) {
			// Any failure gives an empty string rather than an exception.
			return "";
		}
	}

	/**
	 * 把各项依次连接后取 MD5（大写十六进制）作为签名。
	 */
	public static String setHashMD5List(List<String> list) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			sb.append(s);
		}
		return md5(sb.toString());
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// %02X gives two upper-case digits per byte, a byte of 10 becoming 0A, so every digest
			// is 32 characters.
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}
}
