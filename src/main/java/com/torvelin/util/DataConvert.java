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
			sb.append(HEX[(bytes[i] >> 4) & 0x0F]);
			sb.append(HEX[bytes[i] & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * 十六进制字符串转字节数组，大小写均可，忽略空白
	 * 
	 * @throws IllegalArgumentException
	 *             含非十六进制字符或长度为奇数
	 */
	public static byte[] HexString2Bytes(String hex)
	{
		String s = hex.replaceAll("\\s", "");
		if (s.length() % 2 != 0)
		{
			throw new IllegalArgumentException("hex string of odd length");
		}
		byte[] bytes = new byte[s.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			int high = Character.digit(s.charAt(2 * i), 16);
			int low = Character.digit(s.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0)
			{
				throw new IllegalArgumentException("not a hex digit at " + (2 * i));
			}
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}
}
