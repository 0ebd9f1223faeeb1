/*
 * Computes the lowercase hex MD5 of a string's bytes in the platform default charset. Each of the
 * 16 digest bytes becomes two HEX_DIGITS characters, giving 32 characters, and the result is "" if
 * MD5 is unavailable.
 */
package cn.org.lorlario.lorlario.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
	public static String md5(String pwd) {
		return digestMd5(pwd.getBytes());
	}

	protected static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * MD5算法实现
	 */
	private static String digestMd5(byte[] bytes) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(bytes);
			bytes = md5.digest();
			return bytesToHex(bytes);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 将字节数组转为16进制的字符串
	 */
	private static String bytesToHex(byte[] bytes) {
		return bytesToHexRange(bytes, 0, bytes.length);
	}

	private static String bytesToHexRange(byte[] bytes, int offset, int length) {
		StringBuffer retval = new StringBuffer(2 * length);
		for (int i = offset, n = offset + length; i < n; i++) {
			appendHexByte(bytes[i], retval);
		}
		return retval.toString();
	}

	private static void appendHexByte(byte b, StringBuffer buf) {
		// The high nibble comes first, so byte 0xA5 appends 'a' then '5'. Masking before the shift
		// keeps negative bytes within 0–15.
		buf.append(HEX_DIGITS[(b & 0xf0) >> 4]);
		buf.append(HEX_DIGITS[b & 0x0f]);
	}
}
