/*
 * Pins the accept and reject edges of each UtilRegular check: length limits, null, and characters
 * that are refused.
 */
package com.torvelin.util;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The checks the login, register, account and naming screens run before sending anything.
 */
public class UtilRegularTest {

	@Test
	public void names() {
		assertTrue(UtilRegular.isRightfulName("客厅"));
		assertTrue(UtilRegular.isRightfulName("Living Room 2"));
		// Exactly 20 characters pass; the 21-character name below fails.
		assertTrue(UtilRegular.isRightfulName("12345678901234567890"));
		// blank names pass here, the screens then say "不可为空"
		assertTrue(UtilRegular.isRightfulName("  "));

		// Null and the empty string fail, unlike the blank name above.
		assertFalse(UtilRegular.isRightfulName(null));
		assertFalse(UtilRegular.isRightfulName(""));
		assertFalse(UtilRegular.isRightfulName("123456789012345678901"));
		// separators of the manage protocol
		assertFalse(UtilRegular.isRightfulName("a$b"));
		assertFalse(UtilRegular.isRightfulName("a,b"));
		assertFalse(UtilRegular.isRightfulName("a'b"));
		assertFalse(UtilRegular.isRightfulName("a\nb"));
	}

	@Test
	public void passwords() {
		assertTrue(UtilRegular.isPassword("12345678"));
		assertTrue(UtilRegular.isPassword("abc12#"));
		assertTrue(UtilRegular.isPassword("Abcdefgh12345678"));

		assertFalse(UtilRegular.isPassword(null));
		// Lengths 6 to 16 pass: five characters and seventeen fail, and a space or Chinese
		// characters are refused even within that range.
		assertFalse(UtilRegular.isPassword("abc12"));
		assertFalse(UtilRegular.isPassword("Abcdefgh123456789"));
		assertFalse(UtilRegular.isPassword("abc 1234"));
		assertFalse(UtilRegular.isPassword("密码123456"));
	}

	@Test
	public void mobiles() {
		assertTrue(UtilRegular.isMobileNO("13800138000"));
		assertTrue(UtilRegular.isMobileNO("19912345678"));

		assertFalse(UtilRegular.isMobileNO(null));
		// Only 11 digits starting with 1 pass; ten or twelve digits, a leading 2 or dashes fail.
		assertFalse(UtilRegular.isMobileNO("1380013800"));
		assertFalse(UtilRegular.isMobileNO("138001380001"));
		assertFalse(UtilRegular.isMobileNO("23800138000"));
		assertFalse(UtilRegular.isMobileNO("138-0013-800"));
	}

	@Test
	public void emails() {
		assertTrue(UtilRegular.isEmail("user@example.com"));
		assertTrue(UtilRegular.isEmail("a.b_c+1@mail.example.cn"));

		assertFalse(UtilRegular.isEmail(null));
		// A domain needs a dot after the @, and a space, comma or $ in the local part is refused,
		// while dots, underscores and + are allowed.
		assertFalse(UtilRegular.isEmail("user@"));
		assertFalse(UtilRegular.isEmail("user@example"));
		assertFalse(UtilRegular.isEmail("user example@example.com"));
		assertFalse(UtilRegular.isEmail("a,b@example.com"));
		assertFalse(UtilRegular.isEmail("a$b@example.com"));
	}
}
