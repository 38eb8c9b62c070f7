/*
 * Drives the launch flow under Robolectric. It checks the splash screen's delayed routing, which
 * depends on the cached first-launch flag and on the persisted star name and sound path. It also
 * checks the guide pager, whose last page reveals an open button. Each test works on the
 * application singleton's caches and advances the main looper by fixed durations to step past
 * posted delays.
 */
package com.lanravio.alliance.clock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lanravio.alliance.clock.main.FansClocksApplaction;
import com.lanravio.alliance.clock.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashAndGuideTest {

	private final FansClocksApplaction app = FansClocksApplaction.getInstance();

	/** Runs the splash for its 2 s and returns the activity it opened. */
	private Intent splashRoute() {
		// setup() runs create, start and resume, so any delayed route message is already posted
		// before the clock is advanced.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Nothing has started at 1900 ms, and 200 ms more is enough to start it, so the splash
		// delay lies above 1900 and at most 2100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(splash.isFinishing());
		// getNextStartedActivity consumes the intent, which is why each call to splashRoute builds
		// a fresh splash instead of reusing one.
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstLaunchOpensTheGuide() {
		// With no flag cached yet the launch counts as a first one, so the route goes to the
		// guide.
		assertEquals(ClockGuidActivity.class.getName(), splashRoute().getComponent().getClassName());
	}

	@Test
	public void noStarOrAnEmptySoundOpensTheStarList() throws Exception {
		// Clearing the flag skips the guide, and with no star name cached the route falls back to
		// the star list.
		app.putBooleanCache("first_in_app", false);
		assertEquals(StarAlarmListActivity.class.getName(), splashRoute().getComponent().getClassName());

		// A freshly created temp file has zero length, so the cached path names an existing but
		// empty sound, and the route still goes to the list.
		File empty = File.createTempFile("alarm", ".mp3");
		app.persistentlyCache("alarm_star_name", "star");
		app.persistentlyCache("alarm_path", empty.getPath());
		assertEquals(StarAlarmListActivity.class.getName(), splashRoute().getComponent().getClassName());
	}

	@Test
	public void aChosenStarOpensTheStarAlarmScreen() throws Exception {
		File sound = File.createTempFile("alarm", ".mp3");
		try (FileOutputStream out = new FileOutputStream(sound)) {
			// Sixteen bytes make the sound file non-empty, which together with a cached star name
			// sends the route to the star alarm screen.
			out.write(new byte[16]);
		}
		app.putBooleanCache("first_in_app", false);
		app.persistentlyCache("alarm_star_name", "star");
		app.persistentlyCache("alarm_path", sound.getPath());
		assertEquals(StarAlarmActivity.class.getName(), splashRoute().getComponent().getClassName());
	}

	@Test
	public void guideOpenButtonShowsOnTheLastPageAndOpensTheStarList() {
		ClockGuidActivity guide = Robolectric.buildActivity(ClockGuidActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.contentPager);
		View open = guide.findViewById(R.id.open);
		// The pager has four pages, so index 3 is the last one; the 300 ms idles let the
		// page-change handling and any delayed button update run.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(View.VISIBLE, open.getVisibility());
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Going back from the last page hides the button again, so its visibility follows the
		// current page in both directions.
		assertEquals(View.GONE, open.getVisibility());
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

		open.performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(StarAlarmListActivity.class.getName(), next.getComponent().getClassName());
		// Clicking open clears the first-launch flag, so later launches skip the guide, and it
		// also finishes the guide.
		assertFalse(app.getBooleanCache("first_in_app"));
		assertTrue(guide.isFinishing());

		// 列表页的动作栏显示 NavigationConfig 的标题
		Activity list = Robolectric.buildActivity(StarAlarmListActivity.class, next).setup().get();
		assertEquals("选择偶像闹钟", ((TextView) list.findViewById(R.id.action_bar_title)).getText().toString());
	}

	@Test
	public void leavingTheGuideRightAfterReachingTheLastPageIsSafe() {
		// Reaching the last page schedules the delayed button update; the test has no assertion
		// and passes only if idling after destroy throws nothing.
		ActivityController<ClockGuidActivity> controller = Robolectric.buildActivity(ClockGuidActivity.class).setup();
		((ViewPager) controller.get().findViewById(R.id.contentPager)).setCurrentItem(3);
		controller.pause().stop().destroy();
		// the button's delayed message is gone with the screen
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}
}
