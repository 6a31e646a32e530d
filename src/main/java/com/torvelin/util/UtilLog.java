/*
 * Writes an exception's class name, its message and each stack frame into one error-level log
 * entry. The second method logs the calling thread's current stack, one frame per entry.
 */
package com.torvelin.util;

import android.text.TextUtils;
import android.util.Log;

/**
 *@Description Log 日志
 */
public class UtilLog
{
	/**
	 * 捕获异常
	 * 
	 * @param tag
	 *            标签
	 * @param ex
	 *            异常
	 */
	public static void printException(String tag, Exception ex)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(ex.getClass().getName()).append("\n");
		// A null or empty message adds no line, so the frames follow the class name directly.
		if (!TextUtils.isEmpty(ex.getMessage()))
		{
			sb.append(ex.getMessage()).append("\n");
		}

		StackTraceElement[] stackArray = ex.getStackTrace();
		for (StackTraceElement element : stackArray)
		{
			sb.append(element.toString()).append("\n");
		}
		Log.e(tag, sb.toString());
	}

	/**
	 * 打印当前栈追踪 tag 为标识
	 * 
	 * @param tag
	 */
	public static void printStackTraces(String tag)
	{
		StackTraceElement[] traces = Thread.currentThread().getStackTrace();
		for (StackTraceElement stack : traces)
		{
			Log.e(tag, stack.toString());
		}
	}
}
