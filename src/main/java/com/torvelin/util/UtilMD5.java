/*
 * Hashes UTF-8 text with MD5 and returns 32 lowercase hex digits.
 */
package com.torvelin.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @Description MD5
 */
public class UtilMD5
{
	/**
	 * 字符串（UTF-8）的MD5，32位小写十六进制
	 */
	public static String getMd5String(String text)
	{
		MessageDigest md5;
		try
		{
			md5 = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			// Every Java platform must provide MD5, so the checked exception is rethrown unchecked
			// rather than declared.
			throw new IllegalStateException(e);
		}
		byte[] digest = md5.digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder(32);
		for (byte b : digest)
		{
			// "%02x" pads each byte to two digits, so 0x05 yields "05" and the result is always 32
			// characters.
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}
}
