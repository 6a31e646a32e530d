package com.torvelin.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON解析类
 */
public class UtilJson
{
	private static final String tag = "UtilJson";
	/**
	 * The byte-array statics and the one-argument byte constructor decode as UTF-8. For another
	 * charset, use the two-argument constructor or getStrValue(byte[], String, String).
	 */
	private static final String ENCODING = "UTF-8";
	/**
	 * Stays null when the constructor fails to decode or parse. The instance getters then return
	 * their defaults, and exist returns false.
	 */
	private JSONObject jsonObject = null;

	/**
	 * 构造函数
	 * 
	 * @param json
	 *            Json数据字符串
	 */
	public UtilJson(String json)
	{
		try
		{
			jsonObject = new JSONObject(json);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 构造函数
	 * 
	 * @param json
	 */
	public UtilJson(byte[] json)
	{
		try
		{
			String res = new String(json, ENCODING);
			jsonObject = new JSONObject(res);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 构造函数
	 * 
	 * @param json
	 * @param enc
	 */
	public UtilJson(byte[] json, String enc)
	{
		try
		{
			String res = new String(json, enc);
			jsonObject = new JSONObject(res);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 根据输入的JSON字节数组获得关键字的值
	 * 
	 * @param json
	 *            JSON字节数组
	 * @param nameStr
	 *            关键字
	 * @return 关键字的值，关键字不存在或编码异常时返回-1
	 */
	public static int getIntValue(byte[] json, String nameStr)
	{
		// A missing key gives -1, the same as an encoding failure. The value is read as text and
		// then parsed, so "12" and 12 both give 12; text that is not an integer also gives -1.
		String resultStr = "-1";
		String jsonStr = "";
		try
		{
			jsonStr = new String(json, ENCODING);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return -1;
		}
		try
		{
			JSONObject jOb = new JSONObject(jsonStr);
			if (jOb.has(nameStr))
			{
				resultStr = jOb.getString(nameStr);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			Log.i(tag, "根据JSON字符串获得关键字异常！");
		}

		try
		{
			return Integer.parseInt(resultStr);
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	/**
	 * 根据输入的JSON字符串获得关键字的值
	 * 
	 * @param jsonStr
	 *            JSON字符串
	 * @param nameStr
	 *            关键字
	 * @return 关键字的值，关键字不存在或出现异常时返回-2
	 */
	public static int getIntValue(String jsonStr, String nameStr)
	{
		// Here the missing-key result is -2, not the -1 of the byte-array form. A non-numeric
		// value also leaves -2.
		int result = -2;
		try
		{
			JSONObject jOb = new JSONObject(jsonStr);
			if (jOb.has(nameStr))
			{
				result = jOb.getInt(nameStr);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			Log.i(tag, "根据JSON字符串获得关键字异常！");
		}

		return result;
	}

	/**
	 * 根据输入的JSON字符串获得关键字的值
	 * 
	 * @param jsonStr
	 *            JSON字符串
	 * @param nameStr
	 *            关键字
	 * @return 关键字的值，关键字不存在或出现异常时返回"-2"
	 */
	public static String getStrValue(String jsonStr, String nameStr)
	{
		// A missing key gives the string "-2", not the empty string that the byte-array forms
		// return.
		String resultStr = "-2";
		try
		{
			JSONObject jOb = new JSONObject(jsonStr);
			if (jOb.has(nameStr))
			{
				resultStr = jOb.getString(nameStr);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			Log.i(tag, "根据JSON字符串获得关键字异常！");
		}

		return resultStr;
	}

	/**
	 * 根据输入的JSON字符串获得关键字的值
	 * 
	 * @param jsonStr
	 *            JSON字符串
	 * @param nameStr
	 *            关键字
	 * @return 关键字的值，关键字不存在或出现异常时返回false
	 */
	public static boolean getBooleanValue(String jsonStr, String nameStr)
	{
		boolean result = false;
		try
		{
			JSONObject jOb = new JSONObject(jsonStr);
			if (jOb.has(nameStr))
			{
				result = jOb.getBoolean(nameStr);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			Log.i(tag, "根据JSON字符串获得关键字异常！");
		}

		return result;
	}

	/**
	 * 根据输入的JSON字节数组获得关键字的值
	 * 
	 * @param json
	 *            JSON字节数组
	 * @param nameStr
	 *            关键字
	 * @return 关键字的值，关键字不存在时返回0，编码异常时返回-1
	 */
	public static double getDoubleValue(byte[] json, String nameStr)
	{
		String resultStr = "";
		String jsonStr = "";
		try
		{
			jsonStr = new String(json, ENCODING);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return -1;
		}
		try
		{
			JSONObject jOb = new JSONObject(jsonStr);
			if (jOb.has(nameStr))
			{
				resultStr = jOb.getString(nameStr);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			Log.i(tag, "根据JSON字符串获得关键字异常！");
		}
		// An absent key, unparsable JSON or a value that is not a number is read as 0. Only an
		// encoding failure gives -1.
		if (TextUtils.isEmpty(resultStr))
		{
			resultStr = "0";
		}
		try
		{
			return Double.parseDouble(resultStr);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * 根据输入的JSON字节数组获得关键字的值
	 * 
	 * @param json
	 *            JSON字节数组
	 * @param nameStr
	 *            关键字
	 * @return 关键字的值，关键字不存在时返回0，编码异常时返回-1
	 */
	public static long getLongValue(byte[] json, String nameStr)
	{
		String resultStr = "";
		String jsonStr = "";
		try
		{
			jsonStr = new String(json, ENCODING);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return -1;
		}
		try
		{
			JSONObject jOb = new JSONObject(jsonStr);
			if (jOb.has(nameStr))
			{
				resultStr = jOb.getString(nameStr);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			Log.i(tag, "根据JSON字符串获得关键字异常！");
		}
		// As in getDoubleValue, an empty result or a value that is not an integer is read as 0.
		if (TextUtils.isEmpty(resultStr))
		{
			resultStr = "0";
		}

		try
		{
			return Long.parseLong(resultStr);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * 根据输入的JSON字节数组获得关键字的值
	 * 
	 * @param json
	 *            JSON字节数组
	 * @param nameStr
	 *            关键字
	 * @return 关键字的值，关键字不存在或出现异常时返回空字符串
	 */
	public static String getStrValue(byte[] json, String nameStr)
	{
		String resultStr = "";
		String jsonStr = "";
		try
		{
			jsonStr = new String(json, ENCODING);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return resultStr;
		}
		try
		{
			JSONObject jOb = new JSONObject(jsonStr);
			if (jOb.has(nameStr))
			{
				resultStr = jOb.getString(nameStr);
			}
		}
		catch (JSONException e)
		{
			// Logs the exception as one entry through UtilLog.
			UtilLog.printException(tag, e);
		}
		return resultStr;
	}

	/**
	 * 根据输入的JSON字节数组和编码获得关键字的值
	 * 
	 * @param json
	 *            JSON字节数组
	 * @param nameStr
	 *            关键字
	 * @param encode
	 *            编码
	 * @return 关键字的值，关键字不存在或出现异常时返回空字符串
	 */
	public static String getStrValue(byte[] json, String nameStr, String encode)
	{
		String resultStr = "";
		String jsonStr = "";
		try
		{
			jsonStr = new String(json, encode);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return resultStr;
		}
		try
		{
			JSONObject jOb = new JSONObject(jsonStr);
			if (jOb.has(nameStr))
			{
				resultStr = jOb.getString(nameStr);
			}
		}
		catch (JSONException e)
		{
			Log.e(tag, "根据JSON字符串获得关键字异常！");
			e.printStackTrace();
		}

		return resultStr;
	}

	/**
	 * 根据输入的JSON字节数组获得关键字的值
	 * 
	 * @param json
	 *            JSON字节数组
	 * @param nameStr
	 *            关键字
	 * @return 关键字的值为"true"时返回true，否则返回false
	 */
	public static boolean getBooleanValue(byte[] json, String nameStr)
	{
		String resultStr = "";
		String jsonStr = "";
		try
		{
			jsonStr = new String(json, ENCODING);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return false;
		}
		try
		{
			JSONObject jOb = new JSONObject(jsonStr);
			if (jOb.has(nameStr))
			{
				resultStr = jOb.getString(nameStr);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			Log.i(tag, "根据JSON字符串获得关键字异常！");
		}
		// The match is case-insensitive on the text, so JSON true, "true" and "TRUE" all give
		// true. Anything else, including a missing key, gives false.
		return resultStr.equalsIgnoreCase("true") ? true : false;
	}

	/**
	 * 根据输入的JSON字符串和子JSON包名获得JSONObject
	 * 
	 * @param jsonStr
	 *            JSON字符串
	 * @param jObName
	 *            子JSON包名
	 * @return 子JSON
	 */
	public static JSONObject getJsonObject(String jsonStr, String jObName)
	{
		JSONObject jOb = null;
		try
		{
			// Returns null when the text is not JSON, or the key is absent or not an object.
			jOb = new JSONObject(jsonStr).getJSONObject(jObName);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			Log.i(tag, "根据JSON字符串获得JSONObject！");
		}

		return jOb;
	}

	/**
	 * 根据输入的关键字和值数组生成一个JSON格式的字符串
	 * 
	 * @param nameStrs
	 *            关键字组
	 * @param valObjs
	 *            值组
	 * @return JSON格式的字符串
	 */
	public static String getJsonFromArray(String[] nameStrs, Object[] valObjs)
	{
		JSONObject jsonObj = new JSONObject();
		// A length mismatch returns "" without putting any pair.
		if (nameStrs.length != valObjs.length)
			return "";
		else
		{
			try
			{
				for (int i = 0; i < nameStrs.length; i++)
				{
					// Pairs are matched by index. A repeated key keeps its last value, and a null
					// value leaves the key out.
					jsonObj.put(nameStrs[i], valObjs[i]);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				return "";
			}
			return jsonObj.toString();
		}
	}

	/**
	 * 将List转换为JSONArray
	 * 
	 * @param list
	 * @return JSONArray，出现异常时返回null
	 */
	public static JSONArray getJSONArray(List list)
	{
		// Any exception, such as a null list, yields null rather than a partial array.
		JSONArray array = null;
		try
		{
			array = new JSONArray();
			int length = list.size();
			for (int i = 0; i < length; i++)
			{
				array.put(list.get(i));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			array = null;
		}
		return array;
	}

	/**
	 * 获取json中的数组数据
	 * 
	 * @param json
	 *            完整json字符串
	 * @param jsonArrayName
	 *            需要获取的数组名字
	 * @param dateList
	 *            获取的数据列
	 * @param element
	 *            元素名称，如果json数据中有修改这里也相应修改
	 */
	public static void getJsonArrayToList(String json, String jsonArrayName,
			List<HashMap<String, Object>> dateList, String element[])
	{
		// Rows are appended to dateList, which is never cleared. On a parse error, the rows added
		// before it stay.
		if (json == null || json.length() == 0)
		{
			return;
		}
		if (element == null || element.length == 0)
		{
			return;
		}
		JSONObject jsonFather;
		try
		{
			jsonFather = new JSONObject(json);
			JSONArray jsonArray = jsonFather.getJSONArray(jsonArrayName);

			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jObject = jsonArray.getJSONObject(i);
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				for (String key : element)
				{
					// opt gives null for a key the row lacks, so every row map holds all element
					// keys.
					hashMap.put(key, jObject.opt(key));
				}
				dateList.add(hashMap);
			}
		}
		catch (JSONException e)
		{
			Log.e("getJsonArrayError：T_T", "解析json获得对应数据异常");
			e.printStackTrace();
		}
	}

	/**
	 * 获取json中的数组数据
	 * 
	 * @param json
	 *            完整json字符串
	 * @param jsonArrayName
	 *            需要获取的数组名字
	 * @return 数组元素列表，数组为空或出现异常时返回null
	 */
	public static List<Object> getJsonArrayToList(String json,
			String jsonArrayName)
	{
		if (json == null || json.length() == 0)
		{
			return null;
		}
		JSONObject jsonFather;
		try
		{
			jsonFather = new JSONObject(json);
			JSONArray jsonArray = jsonFather.getJSONArray(jsonArrayName);
			// An empty array returns null, the same as a missing array or bad JSON, so callers
			// cannot tell these cases apart.
			if (jsonArray.length() == 0)
			{
				return null;
			}
			else
			{
				List<Object> objectList = new ArrayList<Object>(
						jsonArray.length());
				for (int i = 0; i < jsonArray.length(); i++)
				{
					objectList.add(jsonArray.opt(i));
				}
				return objectList;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据输入的Jsonbyte数组字符串获得json的值
	 * 
	 * @param jsonByte
	 *            Jsonbyte数组字符串
	 * @return JSONString Json字符串
	 */
	public static String getJsonString(byte[] jsonByte)
	{
		// Returns "" if the charset is unsupported.
		String JsonString = "";
		try
		{
			JsonString = new String(jsonByte, ENCODING);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return JsonString;
	}

	/**
	 * 根据关键字获得对应的字符串
	 * 
	 * @param name
	 *            关键字
	 * @param defaultValue
	 *            缺省值
	 * @return 返回指定的关键字的值，如果没有找到关键字，将返回默认值
	 */
	public String getString(String name, String defaultValue)
	{
		if (jsonObject != null)
		{
			// optString turns non-string values into text.
			return jsonObject.optString(name, defaultValue);
		}
		else
		{
			return defaultValue;
		}
	}

	/**
	 * 根据关键字获得对应的字符串
	 * 
	 * @param name
	 *            关键字
	 * @return 返回指定的关键字的值，如果没有找到关键字，将返回null
	 */
	public String getStrValue(String name)
	{
		// Returns null, not an empty string, when the key is absent.
		return this.getString(name, null);
	}

	/**
	 * 根据关键字获得对应的Integer
	 * 
	 * @param name
	 *            关键字
	 * @param defaultValue
	 *            缺省值
	 * @return 返回指定的关键字的值，如果没有找到关键字，将返回默认值
	 */
	public int getInt(String name, int defaultValue)
	{
		if (jsonObject != null)
		{
			// optInt also accepts numeric strings and truncates doubles, so "7" and 7.9 both give
			// 7.
			return jsonObject.optInt(name, defaultValue);
		}
		else
		{
			return defaultValue;
		}
	}

	/**
	 * 根据关键字获得对应的Integer
	 * 
	 * @param name
	 *            关键字
	 * @return 返回指定的关键字的值，如果没有找到关键字，将返回默认值0
	 */
	public int getIntValue(String name)
	{
		// A missing key and a stored 0 both return 0. Use exist to tell them apart.
		return this.getInt(name, 0);
	}

	/**
	 * 根据关键字获得对应的Double
	 * 
	 * @param name
	 *            关键字
	 * @param defaultValue
	 *            缺省值
	 * @return 返回指定的关键字的值，如果没有找到关键字，将返回默认值
	 */
	public double getDouble(String name, double defaultValue)
	{
		if (jsonObject != null)
		{
			return jsonObject.optDouble(name, defaultValue);
		}
		else
		{
			return defaultValue;
		}
	}

	/**
	 * 根据关键字获得对应的Double
	 * 
	 * @param name
	 *            关键字
	 * @return 返回指定的关键字的值，如果没有找到关键字，将返回默认值0
	 */
	public double getDoubleValue(String name)
	{
		return this.getDouble(name, 0);
	}

	/**
	 * 根据关键字获得对应的Long
	 * 
	 * @param name
	 *            关键字
	 * @param defaultValue
	 *            缺省值
	 * @return 返回指定的关键字的值，如果没有找到关键字，将返回默认值
	 */
	public long getLong(String name, long defaultValue)
	{
		if (jsonObject != null)
		{
			return jsonObject.optLong(name, defaultValue);
		}
		else
		{
			return defaultValue;
		}
	}

	/**
	 * 根据关键字获得对应的Long
	 * 
	 * @param name
	 *            关键字
	 * @return 返回指定的关键字的值，如果没有找到关键字，将返回默认值0
	 */
	public long getLongValue(String name)
	{
		return this.getLong(name, 0);
	}

	/**
	 * 根据关键字获得对应的Boolean
	 * 
	 * @param name
	 *            关键字
	 * @param defaultValue
	 *            缺省值
	 * @return 返回指定的关键字的值，如果没有找到关键字，将返回默认值
	 */
	public Boolean getBoolean(String name, boolean defaultValue)
	{
		if (jsonObject != null)
		{
			return jsonObject.optBoolean(name, defaultValue);
		}
		else
		{
			return defaultValue;
		}
	}

	/**
	 * 根据关键字获得对应的Boolean
	 * 
	 * @param name
	 *            关键字
	 * @return 返回指定的关键字的值，如果没有找到关键字，将返回默认值false
	 */
	public boolean getBooleanValue(String name)
	{
		boolean returnValue = false;
		try
		{
			// A missing or non-boolean value, or a constructor that failed to parse, gives false.
			returnValue = jsonObject != null && jsonObject.getBoolean(name);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return returnValue;
	}

	/**
	 * 根据输入的关键字,判断JSON中是否存在该关键字
	 * 
	 * @param name
	 *            关键字
	 * @return 是否存在该关键字
	 */
	public boolean exist(String name)
	{
		// Also false when parsing failed in the constructor.
		if (jsonObject != null && jsonObject.has(name))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
