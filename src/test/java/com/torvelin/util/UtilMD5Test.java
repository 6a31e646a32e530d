package com.torvelin.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Login and register send this digest; the gateway compares it with User.Password.
 */
public class UtilMD5Test {

	@Test
	public void lowerCaseHexOfUtf8() {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", UtilMD5.getMd5String(""));
		assertEquals("25d55ad283aa400af464c76d713c07ad", UtilMD5.getMd5String("12345678"));
		assertEquals("a8105204604a0b11e916f3879aae3b0b", UtilMD5.getMd5String("密码"));
	}
}
