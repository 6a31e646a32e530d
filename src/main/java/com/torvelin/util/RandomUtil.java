/*
 * Returns random integers in an inclusive range from one shared Random.
 */
package com.torvelin.util;

import java.util.Random;

/**
 * @Description 随机数
 */
public class RandomUtil
{
	private static final Random random = new Random();

	/**
	 * min到max之间的随机整数，包含min和max
	 */
	public static int get(int min, int max)
	{
		// Example: get(1, 3) draws nextInt(3), which is 0–2, and so yields 1–3.
		return min + random.nextInt(max - min + 1);
	}
}
