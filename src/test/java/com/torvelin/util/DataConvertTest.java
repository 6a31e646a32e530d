package com.torvelin.util;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * Data sync over the platform carries the database file as hex chunks.
 */
public class DataConvertTest {

	@Test
	public void roundTrip() {
		byte[] all = new byte[256];
		for (int i = 0; i < all.length; i++) {
			all[i] = (byte) i;
		}
		assertArrayEquals(all, DataConvert.HexString2Bytes(DataConvert.Bytes2HexString(all, false)));
		assertArrayEquals(all, DataConvert.HexString2Bytes(DataConvert.Bytes2HexString(all, true)));
		assertArrayEquals(all, DataConvert.HexString2Bytes(DataConvert.Bytes2HexString(all, false).toLowerCase()));
	}

	@Test
	public void format() {
		assertEquals("30FF", DataConvert.Bytes2HexString(new byte[] { 0x30, (byte) 0xFF }, false));
		assertEquals("30 FF", DataConvert.Bytes2HexString(new byte[] { 0x30, (byte) 0xFF }, true));
		assertArrayEquals(new byte[] { 0x0A, (byte) 0xBC }, DataConvert.HexString2Bytes("0aBc"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void oddLength() {
		DataConvert.HexString2Bytes("ABC");
	}
}
