/*
 * Checks how UtilJson's static and instance getters fall back to defaults when a value has the
 * wrong type or the body is empty.
 */
package com.torvelin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * UtilJson's getters give their defaults for values they cannot read, and for a body that is not JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilJsonTest {

	@Test
	public void aDecimalOrTextWhereANumberIsReadGivesTheDefault() {
		// The text "7" still reads as 7, but 2.5 gives -1 from the int getter and 0 from the long
		// getter, so the defaults differ per getter.
		byte[] json = "{\"count\":\"7\",\"level\":2.5,\"name\":\"客厅\"}".getBytes(StandardCharsets.UTF_8);
		assertEquals(7, UtilJson.getIntValue(json, "count"));
		assertEquals(-1, UtilJson.getIntValue(json, "level"));
		assertEquals(0, UtilJson.getLongValue(json, "level"));
		assertEquals(2.5, UtilJson.getDoubleValue(json, "level"), 0);
		assertEquals(0, UtilJson.getDoubleValue(json, "name"), 0);
	}

	@Test
	public void anEmptyBodyReadsAsFalse() {
		assertFalse(new UtilJson(new byte[0]).getBooleanValue("result"));
	}
}
