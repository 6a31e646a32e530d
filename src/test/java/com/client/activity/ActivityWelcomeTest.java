/*
 * Robolectric tests of the launcher ActivityWelcome. On a phone it shows FragmentMainTab, creates
 * the client core, sets App.currentActivity and registers a minute-tick receiver. Under the
 * television qualifier App.AppType is 3 and the type button opens ActivityEntry at index 3. A
 * separate test drives the tick receiver by shifting the default time zone, so the real clock
 * reads a chosen weekday, hour and minute. setUp points discovery and platform hosts at loopback
 * before each test.
 */
package com.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.client.fragment.FragmentLanucher;
import com.client.fragment.FragmentMainTab;
import com.client.fragment.FragmentMainTypeList;
import com.torvelin.client.R;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The start: the launcher shows the phone root, or with the television qualifier the set-top-box
 * root, whose buttons open ActivityEntry at their index.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityWelcomeTest
{
	@Before
	public void setUp()
	{
		// sign-in attempts stay on loopback
		Context context = RuntimeEnvironment.getApplication();
		// Config commits synchronously, so both hosts are stored before any activity is built in
		// the test.
		com.torvelin.util.Config.putString(context, "discovery_host", "127.0.0.1");
		com.torvelin.util.Config.putString(context, "platform_host", "127.0.0.1");
	}

	@Test
	public void phoneShowsMainTab()
	{
		// Guards that the default qualifiers do not produce the set-top-box type.
		assertNotEquals(3, App.AppType);
		ActivityWelcome activity = Robolectric.buildActivity(ActivityWelcome.class).setup().get();

		Fragment root = activity.getFragmentManager().findFragmentById(R.id.fragment_container);
		assertTrue(root instanceof FragmentMainTab);
		assertNotNull(activity.findViewById(R.id.tabContent));
		assertNotNull(((App) activity.getApplication()).getClientCore());
		assertSame(activity, App.currentActivity);
		// the weekly restart listens for the minute tick
		assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_TIME_TICK)));
	}

	/** A minute tick outside the receiver's minute does nothing; at 03:mm on a Monday or Thursday it restarts the app. */
	@Test
	public void theTimeTickRestartsTheAppOnlyInItsMinute()
	{
		Application app = RuntimeEnvironment.getApplication();
		// minute stays -1 when no log line matches.
		int minute = -1;// drawn by the receiver App registered, which logs it
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TimeTickReceiver"))
		{
			// Later matches overwrite earlier ones, so the last logged minute wins.
			Matcher m = Pattern.compile("三点(\\d+)分").matcher(item.msg);
			if (m.find()) minute = Integer.parseInt(m.group(1));
		}
		// The default zone is saved so the finally block can restore it for the tests that follow.
		TimeZone zone = TimeZone.getDefault();
		try
		{
			// One minute after the receiver's minute (59 wraps to 0) on a Monday must neither set
			// the reboot flag nor start an activity.
			clockAt(Calendar.MONDAY, (minute + 1) % 60);
			app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			// Idling the main looper delivers the broadcast before the assertions run.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(com.torvelin.util.Config.getBoolean(app, "reboot", false));
			assertNull(shadowOf(app).getNextStartedActivity());

			// A Thursday at the receiver's own minute must set reboot, relaunch ActivityWelcome
			// and kill the process.
			clockAt(Calendar.THURSDAY, minute);
			app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(com.torvelin.util.Config.getBoolean(app, "reboot", false));
			assertEquals(ActivityWelcome.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
			assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		}
		finally
		{
			TimeZone.setDefault(zone);
		}
	}

	/** The receiver reads Calendar.getInstance() (the real clock): a zone in which it is now day 03:minute:30. */
	private static void clockAt(int day, int minute)
	{
		// Computes a zone offset equal to target minus now. Example: now Wednesday 12:00:00 UTC
		// and target Monday 03:05:30 of the same week gives a negative offset of 2 days 8 h 54 min
		// 30 s. A default-zone Calendar then reads Monday 03:05:30.
		Calendar wall = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		long now = wall.getTimeInMillis();
		wall.set(Calendar.DAY_OF_WEEK, day);
		wall.set(Calendar.HOUR_OF_DAY, 3);
		wall.set(Calendar.MINUTE, minute);
		wall.set(Calendar.SECOND, 30);
		// The offset stays within about a week, well under the roughly 24.8 days that fit in an
		// int of milliseconds, so the cast cannot overflow.
		TimeZone.setDefault(new SimpleTimeZone((int) (wall.getTimeInMillis() - now), "restart"));
	}

	@Test
	@Config(qualifiers = "television")
	public void setTopBoxShowsLanucherAndOpensEntry()
	{
		// The television qualifier must yield AppType 3.
		assertEquals(3, App.AppType);
		ActivityWelcome activity = Robolectric.buildActivity(ActivityWelcome.class).setup().get();

		Fragment root = activity.getFragmentManager().findFragmentById(R.id.fragment_container);
		assertTrue(root instanceof FragmentLanucher);

		// The type button must start ActivityEntry with the int extra "Index" set to 3.
		activity.findViewById(R.id.btnType).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityEntry.class.getName(), intent.getComponent().getClassName());
		assertEquals(3, intent.getIntExtra("Index", -1));

		// Builds ActivityEntry from that same intent to check that index 3 shows
		// FragmentMainTypeList.
		ActivityEntry entry = Robolectric.buildActivity(ActivityEntry.class, intent).setup().get();
		assertTrue(entry.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentMainTypeList);
	}
}
