/*
 * Converts between byte arrays and uppercase hex text, two digits per byte, by indexing the HEX
 * digit table.
 */
package com.torvelin.util;

/**
 * @Description 字节数组与十六进制字符串转换
 */
public class DataConvert
{
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 字节数组转大写十六进制字符串
	 * 
	 * @param bytes
	 *            字节数组
	 * @param space
	 *            字节之间是否加空格，如 true："0A 1B"，false："0A1B"
	 */
	public static String Bytes2HexString(byte[] bytes, boolean space)
	{
		StringBuilder sb = new StringBuilder(bytes.length * 3);
		for (int i = 0; i < bytes.length; i++)
		{
			if (space && i > 0)
			{
				sb.append(' ');
			}
			// Shifting and then masking keeps negative bytes inside 0–15, e.g. (byte) 0xAB writes
			// 'A' then 'B'.
			sb.append(HEX[(bytes[i] >> 4) & 0x0F]);
			sb.append(HEX[bytes[i] & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * 十六进制字符串（每字节两位，大小写均可）转字节数组
	 */
	public static byte[] HexString2Bytes(String hex)
	{
		// An odd-length string loses its last character, e.g. "ABC" gives one byte 0xAB. A non-hex
		// pair throws NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
