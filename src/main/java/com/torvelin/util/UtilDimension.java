/*
 * Converts dp to pixels by the screen density, rounding half up: 10 dp at density 1.5 gives 15.
 */
package com.torvelin.util;

import android.content.Context;

/**
 * @Description 尺寸转换
 */
public class UtilDimension
{
	/**
	 * dp转px（四舍五入）
	 */
	public static int dip2px(Context context, float dpValue)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
