/*
 * Validates user input against fixed patterns. Each check returns false for null and otherwise
 * requires the whole string to match, since matches() anchors both ends.
 */
package com.torvelin.util;

import java.util.regex.Pattern;

/**
 * @Description 输入校验
 */
public class UtilRegular
{
	/**
	 * 名称：1-20个字符，不含协议分隔符 $ , ' 和换行；可含空格（全空白由调用者另行提示"不可为空"）
	 */
	private static final Pattern NAME = Pattern.compile("[^$,'\\r\\n]{1,20}");

	/**
	 * 密码：6-16位，字母、数字或英文符号，不含空格
	 */
	private static final Pattern PASSWORD = Pattern.compile("[\\x21-\\x7E]{6,16}");

	/**
	 * 手机号：1开头的11位数字
	 */
	private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

	/**
	 * 邮箱：用户名@域名.后缀
	 */
	private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

	/**
	 * 是否为合法名称（账号、房间、设备、情景、家电、智能模式）
	 */
	public static boolean isRightfulName(String name)
	{
		// Example: a 21-character name or one containing a comma fails, while three spaces pass.
		return name != null && NAME.matcher(name).matches();
	}

	public static boolean isPassword(String password)
	{
		// The range \x21–\x7E is printable ASCII without the space, so "abc 123" fails and
		// "abc!123" passes.
		return password != null && PASSWORD.matcher(password).matches();
	}

	public static boolean isMobileNO(String mobile)
	{
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	public static boolean isEmail(String email)
	{
		return email != null && EMAIL.matcher(email).matches();
	}
}
