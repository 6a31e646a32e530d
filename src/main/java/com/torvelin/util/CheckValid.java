/*
 * Checks whether a trial period is still running. It reads the app's versionCode, parses the
 * digits before its last two as a yyyyMMdd date, and returns true only while that date plus
 * dueDays lies after the current moment.
 */
package com.torvelin.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CheckValid
{
	public static boolean checkValid(Context context, int dueDays)
	{
		boolean isValid = false;
		// versionCode 形如 yyyyMMddNN，去掉末两位得到日期
		String currentVersion = String
				.valueOf(getCurrentVersion(context));
		currentVersion = currentVersion.substring(0,
				currentVersion.length() - 2);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		Date date;
		try
		{
			date = format.parse(currentVersion);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			return isValid;
		}
		try
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(Calendar.DAY_OF_YEAR, dueDays);
			Calendar currentCalendar = Calendar.getInstance();
			// The parsed date is local midnight, so with dueDays 30 the result turns false at the
			// start of the 30th day after the encoded date. A parse failure also gives false.
			isValid = calendar.after(currentCalendar);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return isValid;
	}
	
	private static int getCurrentVersion(Context context)
	{
		int appVersion = 0;
		try
		{
			PackageInfo instance = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			appVersion = instance.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return appVersion;
	}
}
