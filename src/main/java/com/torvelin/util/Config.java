/*
 * Static wrapper over the private SharedPreferences file "config". Each getter reads a key with
 * the caller's default. Each writer opens an editor, changes one key and commits synchronously
 * before returning, so the value is on disk even if the process ends right after. Every method
 * needs a Context only to reach that file.
 */
package com.torvelin.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * @Description 配置（SharedPreferences "config"）
 *
 * 写入用commit()：有的调用者写完立即结束进程
 */
public class Config
{
	private static final String NAME = "config";

	private static SharedPreferences getPreferences(Context context)
	{
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static boolean contains(Context context, String key)
	{
		return getPreferences(context).contains(key);
	}

	public static void remove(Context context, String key)
	{
		getPreferences(context).edit().remove(key).commit();
	}

	public static String getString(Context context, String key, String defValue)
	{
		return getPreferences(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value)
	{
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue)
	{
		return getPreferences(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value)
	{
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue)
	{
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value)
	{
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * 返回副本：调用者修改后再putStringSet，修改才会被保存
	 */
	public static Set<String> getStringSet(Context context, String key, Set<String> defValues)
	{
		// Reading with a null default tells a stored set apart from a missing key. A missing key
		// returns the caller's defValues object itself, not a copy.
		Set<String> set = getPreferences(context).getStringSet(key, null);
		if (set == null)
		{
			return defValues;
		}
		// Android forbids modifying the set that SharedPreferences returns, so callers get a
		// separate HashSet they may change and store back.
		return new HashSet<String>(set);
	}

	public static void putStringSet(Context context, String key, Set<String> values)
	{
		getPreferences(context).edit().putStringSet(key, values).commit();
	}
}
