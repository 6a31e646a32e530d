package com.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.client.fragment.FragmentLanucher;
import com.client.fragment.FragmentMainTab;
import com.client.fragment.FragmentMainTypeList;
import com.torvelin.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
		com.torvelin.util.Config.putString(context, "discovery_host", "127.0.0.1");
		com.torvelin.util.Config.putString(context, "platform_host", "127.0.0.1");
	}

	@Test
	public void phoneShowsMainTab()
	{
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

	@Test
	@Config(qualifiers = "television")
	public void setTopBoxShowsLanucherAndOpensEntry()
	{
		assertEquals(3, App.AppType);
		ActivityWelcome activity = Robolectric.buildActivity(ActivityWelcome.class).setup().get();

		Fragment root = activity.getFragmentManager().findFragmentById(R.id.fragment_container);
		assertTrue(root instanceof FragmentLanucher);

		activity.findViewById(R.id.btnType).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityEntry.class.getName(), intent.getComponent().getClassName());
		assertEquals(3, intent.getIntExtra("Index", -1));

		ActivityEntry entry = Robolectric.buildActivity(ActivityEntry.class, intent).setup().get();
		assertTrue(entry.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentMainTypeList);
	}
}
