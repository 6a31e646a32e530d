package com.torvelin.bean;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

/**
 * TimeSpan: the span between two dates, shown as HH:mm:ss whatever the device's time zone.
 */
public class TimeSpanTest {

	@Test
	public void spanBetweenTwoDatesAndItsClockText() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		try {
			TimeSpan span = new TimeSpan(0);
			assertEquals("00:00:00", span.getShiFenMiao());
			Date begin = new Date(1500000000000L);
			assertEquals(3723000L, span.getTimeSpan(begin, new Date(begin.getTime() + 3723000L)));
			assertEquals("01:02:03", span.getShiFenMiao());
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
