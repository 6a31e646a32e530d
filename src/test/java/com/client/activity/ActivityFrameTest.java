package com.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.torvelin.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * ActivityFrame hosts the fragment named by "Fragment" with "Bundle" as its arguments, a fragment
 * opened for result gets the result back, and keys go to the KeyDownListener first.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityFrameTest
{
	public static class CallerFragment extends Fragment
	{
		int requestCode = -100;
		int resultCode = -100;
		Intent data;

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			this.requestCode = requestCode;
			this.resultCode = resultCode;
			this.data = data;
		}
	}

	public static class DetailFragment extends Fragment
	{
	}

	private ActivityFrame startFrame(Class<?> fragment, Bundle bundle)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFrame.class);
		intent.putExtra("Fragment", fragment.getName());
		intent.putExtra("Bundle", bundle);
		return Robolectric.buildActivity(ActivityFrame.class, intent).setup().get();
	}

	@Test
	public void hostsFragmentAndReturnsResultToCaller()
	{
		Bundle bundle = new Bundle();
		bundle.putInt("deviceID", 5);
		ActivityFrame host = startFrame(CallerFragment.class, bundle);
		CallerFragment caller = (CallerFragment) host.getFragmentManager().findFragmentById(R.id.fragment_container);
		assertEquals(5, caller.getArguments().getInt("deviceID"));

		Bundle detailArgs = new Bundle();
		detailArgs.putString("schedule", "old");
		ActivityFrame.startActivityFromFragmentForResult(host, caller, DetailFragment.class, detailArgs, 1);
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(ActivityFrame.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1, started.requestCode);

		ActivityFrame detail = Robolectric.buildActivity(ActivityFrame.class, started.intent).setup().get();
		Fragment shown = detail.getFragmentManager().findFragmentById(R.id.fragment_container);
		assertTrue(shown instanceof DetailFragment);
		assertEquals("old", shown.getArguments().getString("schedule"));

		// as FragmentSetDeviceScheduleDetail closes: the result rides on the activity's own intent
		detail.getIntent().putExtra("schedule", "new");
		detail.setResult(1, detail.getIntent());
		detail.finish();
		shadowOf(host).receiveResult(started.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());

		assertEquals(1, caller.requestCode);
		assertEquals(1, caller.resultCode);
		assertEquals("new", caller.data.getStringExtra("schedule"));
	}

	@Test
	public void settingEditBaseShowsTitleAndFragment()
	{
		ActivityFrame host = startFrame(CallerFragment.class, null);
		Bundle bundle = new Bundle();
		bundle.putInt("deviceID", 7);
		ActivityFrame.startActivity(host, ActivitySettingEditBase.class, "客厅灯", DetailFragment.class, bundle);
		Intent intent = shadowOf(host).getNextStartedActivity();

		ActivitySettingEditBase edit = Robolectric.buildActivity(ActivitySettingEditBase.class, intent).setup().get();
		assertEquals("客厅灯", ((TextView) edit.findViewById(R.id.txtTitle)).getText().toString());
		Fragment shown = edit.getFragmentManager().findFragmentById(R.id.fragment_container);
		assertTrue(shown instanceof DetailFragment);
		assertEquals(7, shown.getArguments().getInt("deviceID"));

		edit.findViewById(R.id.btnBack).performClick();
		assertTrue(edit.isFinishing());
	}

	@Test
	public void keysGoToListenerFirst()
	{
		ActivityFrame host = startFrame(DetailFragment.class, null);
		final List<Integer> keys = new ArrayList<>();
		host.setKeyDownListener(new ActivityFrame.KeyDownListener()
		{
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event)
			{
				keys.add(keyCode);
				return keyCode == KeyEvent.KEYCODE_VOLUME_UP;
			}
		});

		assertTrue(host.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// not claimed: the activity's own handling (volume keys are not consumed by it)
		assertFalse(host.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(2, keys.size());
	}
}
