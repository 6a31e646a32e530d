package com.torvelin.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

/**
 * @Description 资源文件操作类
 */
public class UtilResources
{
	/**
	 * 根据字符串去掉.png扩展名读取图片资源
	 * 
	 * @param context
	 *            上下文
	 * @param iconName
	 *            图片文件名字符串
	 * @return 返回图片文件 ID, 0表示读取资源失败
	 * */
	public static int getIconResource(Context context, String iconName)
	{
		if (TextUtils.isEmpty(iconName))
			return 0;
		// replace removes every ".png", not just a trailing one.
		String rName = iconName.replace(".png", "");
		ApplicationInfo appInfo = context.getApplicationInfo();
		// Looks only in the mipmap type of the app's own package. getIdentifier returns 0 when no
		// such resource exists.
		return context.getResources().getIdentifier(rName, "mipmap", appInfo.packageName);
	}

}
