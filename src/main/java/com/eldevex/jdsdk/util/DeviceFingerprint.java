/*
 * Derives a device identifier as the lowercase hexadecimal MD5 of the build fingerprint string.
 */
package com.eldevex.jdsdk.util;

import android.os.Build;

import java.security.MessageDigest;

public class DeviceFingerprint {
	private static String cachedFingerprint = null;
	private static String cachedSerial = null;
	private static String cachedImei = null;
	// 空串
	private static String emptyDefault = "";

	private static String cachedOaid = null;

	/**
	 * 获取设备fingerprint的md5值
	 *
	 * @return md5后的设备fingerprint
	 */
	public static String getDeviceId() {
		return md5(Build.FINGERPRINT);
	}

	/**
	 * md5加密
	 *
	 * @param data
	 *            加密内容
	 * @return 加密后字符串
	 */
	private static final String md5(String data) {
		// Any failure is swallowed and null is returned; a null input fails at data.getBytes()
		// inside the try, so it also gives null.
		MessageDigest messageDigest = null;
		String md5 = null;
		try {
			byte[] input = data.getBytes();
			char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
					'c', 'd', 'e', 'f' };
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(input);
			byte[] md = messageDigest.digest();
			char str[] = new char[md.length * 2];
			int k = 0;
			// Each digest byte becomes two hex digits, high nibble first, e.g. 0xA3 gives "a3",
			// for 32 characters in all.
			for (int i = 0; i < md.length; i++) {
				byte byte0 = md[i];
				str[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
				str[k++] = HEX_DIGITS[byte0 & 0xf];
			}
			md5 = new String(str);
		} catch (Exception e) {
		}
		return md5;
	}

}
