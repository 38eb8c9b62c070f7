/*
 * Covers the star alarm list: paged loading until the server's total, sound preview that downloads
 * and then plays, and retry after a failed load. It also covers choosing a star, which saves its
 * name, sound path and picture URI and opens the star screen. Further tests cover the first-visit
 * remind dialog and a sound download that fails. setUp resets the Session singleton and records
 * every MediaPlayer created into players, so tests can follow playback states. Downloads finish on
 * other threads, so waitFor and idleFor interleave real sleeps with main-looper time.
 */
package com.lanravio.alliance.clock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.lanravio.alliance.clock.adapter.AlarmListAdapter;
import com.lanravio.alliance.clock.api.response.StarAlarm;
import com.lanravio.alliance.clock.download.DownloadProvider.DownloadTableMetaData;
import com.lanravio.alliance.clock.download.Helper;
import com.lanravio.alliance.clock.main.FansClocksApplaction;
import com.lanravio.alliance.clock.main.R;
import com.lanravio.alliance.clock.main.Session;
import com.lanravio.alliance.clock.widget.FansRemindDialog;
import com.lanravio.alliance.clock.widget.LazyloadListView;
import com.lanravio.stub.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class StarAlarmListActivityTest {
	private static final String FILES = "http://www.alarmhub.example:22580/files/";

	private FansClocksApplaction app;
	/**
	 * Filled in creation order, so index n is the (n + 1)th player a test created; a closed player
	 * is never reused, so each new play appends one.
	 */
	private final List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<ShadowMediaPlayer>());

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// Session outlives the test's Application: its download manager must use this one's provider
		Field session = Session.class.getDeclaredField("instance");
		session.setAccessible(true);
		session.set(null, null);
		app = FansClocksApplaction.getInstance();
		// Clearing this flag keeps the remind dialog from popping up in tests that are not about
		// it.
		app.putBooleanCache("first_in_alarm_list", false);
		// Every data source reports a 60000 ms duration and no preparation delay, so players can
		// prepare and start without real media.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@Test
	public void listLoadsPageByPageUntilTheTotal() throws Exception {
		StarAlarmListActivity activity = launch().get();
		LazyloadListView list = (LazyloadListView) activity.findViewById(R.id.alarm_list);
		waitFor("first page", () -> count(list) == 10);
		// Idling 300 ms without scrolling checks that the list does not fetch a second page on its
		// own.
		idleFor(300);
		assertEquals("the end of the list is not shown yet: one page", 10, count(list));
		View first = list.getChildAt(0);
		assertEquals("林小雨", ((TextView) first.findViewById(R.id.star_name)).getText().toString());
		ImageView picture = (ImageView) first.findViewById(R.id.item_star);
		waitFor("picture", () -> picture.getDrawable() != null);

		// Selecting the first page's last row triggers the next page; the total is 13, so the
		// second page adds 3 rows.
		list.setSelection(9);
		waitFor("second page", () -> count(list) == 13);
		TextView footer = (TextView) activity.findViewById(R.id.footer_retry);
		// The footer switches to load_finish once the total is reached, and selecting the last row
		// afterwards must fetch nothing more.
		waitFor("all loaded", () -> footer.getText().toString().equals(activity.getString(R.string.load_finish)));
		list.setSelection(12);
		idleFor(300);
		assertEquals(13, count(list));
		// Index 10 is the first item of the second page.
		assertEquals("白露", ((StarAlarm) list.getListAdapter().getItem(10)).getAlarm_name());
	}

	@Test
	public void previewDownloadsThenPlaysAndPauseAnotherRowOrChooseStops() throws Exception {
		LazyloadListView list = loadedList(launch().get());
		AlarmListAdapter adapter = (AlarmListAdapter) list.getListAdapter();
		View row0 = adapter.getView(0, null, list);
		TextView play0 = (TextView) row0.findViewById(R.id.play_alarm_btn);
		play0.performClick();
		// Rebinding the same row view refreshes its button from adapter state, since these rows
		// are obtained from the adapter directly rather than laid out by the list.
		adapter.getView(0, row0, list);
		assertTrue("shows its progress: " + play0.getText(), play0.getText().toString().endsWith("%"));
		waitFor("plays", () -> players.size() == 1 && players.get(0).getState() == State.STARTED);
		// The sound is saved under the star name plus .wav, at the path Helper.generateSaveFile
		// yields, and the player's source must be that file.
		String path = Helper.generateSaveFile("林小雨.wav", "audio/amr", 0, 0, 0);
		assertEquals(DataSource.toDataSource(path), players.get(0).getDataSource());
		assertEquals(new File("stubs/data/files/sounds/star01.wav").length(), new File(path).length());
		assertEquals(DownloadTableMetaData.STATUS_SUCCESS, status("林小雨.wav"));
		adapter.getView(0, row0, list);
		assertEquals(R.drawable.btn_alarm_pause, shadowOf(play0.getBackground()).getCreatedFromResId());

		// Pausing releases the player (END), so a later play creates a new one, which becomes
		// players.get(1).
		play0.performClick();
		assertEquals("pause stops it", State.END, players.get(0).getState());
		adapter.getView(0, row0, list);
		assertEquals(R.drawable.btn_alarm_play, shadowOf(play0.getBackground()).getCreatedFromResId());

		// The sound is already downloaded, so play starts synchronously with no wait.
		play0.performClick();
		assertEquals("downloaded: plays at once", State.STARTED, players.get(1).getState());
		View row1 = adapter.getView(1, null, list);
		// Row 1 is not downloaded yet, so its player appears only after the download finishes,
		// bringing players to three.
		row1.findViewById(R.id.play_alarm_btn).performClick();
		assertEquals("another row's play stops the first", State.END, players.get(1).getState());
		waitFor("second plays", () -> players.size() == 3 && players.get(2).getState() == State.STARTED);
		assertEquals(DataSource.toDataSource(Helper.generateSaveFile("陈星河.wav", "audio/amr", 0, 0, 0)),
				players.get(2).getDataSource());
		// Row 0's button returns to the play image once another row has taken over playback.
		adapter.getView(0, row0, list);
		assertEquals(R.drawable.btn_alarm_play, shadowOf(play0.getBackground()).getCreatedFromResId());

		row1.findViewById(R.id.choose_star_btn).performClick();
		assertEquals("choose stops it", State.END, players.get(2).getState());
		TextView play1 = (TextView) adapter.getView(1, row1, list).findViewById(R.id.play_alarm_btn);
		assertEquals(R.drawable.btn_alarm_play, shadowOf(play1.getBackground()).getCreatedFromResId());
	}

	@Test
	public void aNewListReplacesTheRows() throws Exception {
		LazyloadListView list = loadedList(launch().get());
		AlarmListAdapter adapter = (AlarmListAdapter) list.getListAdapter();
		// setList and reFill both replace every row instead of appending, so after reFill the
		// count is exactly the two new stars.
		adapter.setList(new ArrayList<StarAlarm>(Collections.singletonList(star("新星"))));
		assertEquals("新星", starName(adapter.getView(0, null, list)));
		adapter.reFill(java.util.Arrays.asList(star("晨星"), star("晚星")));
		assertEquals(2, count(list));
		assertEquals("晨星", starName(adapter.getView(0, null, list)));
		assertEquals("晚星", starName(adapter.getView(1, null, list)));
	}

	@Test
	public void chooseSavesTheStarAndOpensTheStarScreenAndRowTapsCheck() throws Exception {
		ActivityController<StarAlarmListActivity> controller = launch();
		LazyloadListView list = loadedList(controller.get());
		AlarmListAdapter adapter = (AlarmListAdapter) list.getListAdapter();
		// Choosing first downloads the row's sound, so the star screen opens asynchronously.
		adapter.getView(2, null, list).findViewById(R.id.choose_star_btn).performClick();
		waitFor("star screen", () -> shadowOf(controller.get()).peekNextStartedActivity() != null);
		assertEquals(StarAlarmActivity.class.getName(),
				shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		String path = Helper.generateSaveFile("苏晴.wav", "audio/amr", 0, 0, 0);
		assertEquals("苏晴", app.getPersistentCache("alarm_star_name"));
		assertEquals(path, app.getPersistentCache("alarm_path"));
		// A length of at least 1 KB shows the sound was actually written, not just its path
		// cached.
		assertTrue(new File(path).length() >= 1024);
		assertEquals(FILES + "images/bg03.png", app.getPersistentCache("star_uri"));
		// Destroying the first screen before launching a second one shows the choice survives
		// through the persistent cache.
		controller.pause().stop().destroy();

		StarAlarmListActivity again = launch().get();
		LazyloadListView list2 = loadedList(again);
		AlarmListAdapter adapter2 = (AlarmListAdapter) list2.getListAdapter();
		// Child 1 of the row's animator is the checked state and child 0 the unchecked one.
		assertEquals("the chosen row comes back checked", 1, checkedChild(adapter2, list2, 2));
		assertEquals(0, checkedChild(adapter2, list2, 4));

		View row3 = adapter2.getView(3, null, list2);
		// Starting a preview begins row 3's download, so tapping the row right after is refused
		// with a downloading toast.
		row3.findViewById(R.id.play_alarm_btn).performClick();
		row3.performClick();
		assertEquals("正在下载，请稍候...", ShadowToast.getTextOfLatestToast());

		// a row not downloaded yet: tapping downloads it, then checks it without leaving
		adapter2.getView(4, null, list2).performClick();
		// Once row 4's download finishes, the check moves from row 2 to row 4 and no screen is
		// opened.
		waitFor("row checked", () -> checkedChild(adapter2, list2, 4) == 1);
		assertEquals(0, checkedChild(adapter2, list2, 2));
		assertNull(shadowOf(again).getNextStartedActivity());
		// tapping the checked row opens the star screen
		adapter2.getView(4, null, list2).performClick();
		assertEquals(StarAlarmActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		// Opening from the checked row also persists that row's star name.
		assertEquals("韩雪", app.getPersistentCache("alarm_star_name"));
	}

	@Test
	public void failedLoadShowsRetryAndRetryLoads() throws Exception {
		// With the server down the first page fails, so the footer shows load_faild and there are
		// no rows.
		StubServer.stop();
		try {
			StarAlarmListActivity activity = launch().get();
			LazyloadListView list = (LazyloadListView) activity.findViewById(R.id.alarm_list);
			TextView footer = (TextView) activity.findViewById(R.id.footer_retry);
			waitFor("retry", () -> footer.getText().toString().equals(activity.getString(R.string.load_faild)));
			assertEquals(0, count(list));
			StubServer.start();
			// performClick returns true only when a click listener ran, confirming the footer
			// reacts in the failed state.
			assertTrue(footer.performClick());
			waitFor("loaded after retry", () -> count(list) == 10);
		} finally {
			// Runs in finally, so later tests have the server even when an assertion above fails.
			StubServer.start();
		}
	}

	@Test
	public void remindDialogPopsOnFirstVisitAndFromTheRemindItem() throws Exception {
		app.putBooleanCache("first_in_alarm_list", true);
		StarAlarmListActivity activity = launch().get();
		// The dot marks the remind item while the first-visit flag is set.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.dot_remind).getVisibility());
		// The dialog is posted with a delay above 900 and at most 1000 ms: there is none at 900 ms
		// and it shows after 100 ms more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof FansRemindDialog && dialog.isShowing());

		// The download button opens a page with ACTION_VIEW, clears the first-visit flag and
		// dismisses the dialog.
		dialog.findViewById(R.id.go_fans_down).performClick();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(Uri.parse("http://www.clock-download.example"), page.getData());
		assertFalse(app.getBooleanCache("first_in_alarm_list"));
		assertFalse(dialog.isShowing());

		// The action bar's right view reopens the reminder on demand, as a new dialog instance.
		activity.getSupportedActionBar().getRightView().performClick();
		Dialog fromItem = ShadowDialog.getLatestDialog();
		assertTrue(fromItem != dialog && fromItem.isShowing());
		fromItem.findViewById(R.id.cacle).performClick();
		assertFalse(fromItem.isShowing());

		// On a later visit the flag is false, so the dot is hidden and nothing pops up even after
		// 2 s; the latest dialog is still the one from the item.
		StarAlarmListActivity later = launch().get();
		assertEquals(View.GONE, later.findViewById(R.id.dot_remind).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals("no dialog on a later visit", fromItem, ShadowDialog.getLatestDialog());
	}

	@Test
	public void leavingBeforeTheRemindDialogPopsShowsNone() throws Exception {
		app.putBooleanCache("first_in_alarm_list", true);
		// Destroying the screen before the delay elapses must cancel the pending dialog.
		launch().pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void soundTheServerLacksFailsAndLeavesTheRowNotLoading() throws Exception {
		LazyloadListView list = loadedList(launch().get());
		AlarmListAdapter adapter = (AlarmListAdapter) list.getListAdapter();
		StarAlarm missing = star("无声");
		// The server has no file at this URL, so the download ends with HTTP status 404.
		missing.setAlarm_sound(FILES + "sounds/missing.wav");
		// Appending places the new star at index 10, after the ten rows already loaded.
		adapter.addAll(Collections.singletonList(missing));
		View row = adapter.getView(10, null, list);
		TextView play = (TextView) row.findViewById(R.id.play_alarm_btn);
		play.performClick();
		waitFor("failed", () -> status("无声.wav") == 404);
		// After the failure the title leaves the manager's downloading map, no file is left at the
		// save path, and no player is ever created.
		assertFalse(Session.getInstance().getDownloadManager().getDownloadingAlarms().containsKey("无声.wav"));
		assertFalse(new File(Helper.generateSaveFile("无声.wav", "audio/amr", 0, 0, 0)).exists());
		adapter.getView(10, row, list);
		assertFalse("not stuck loading: " + play.getText(), play.getText().toString().endsWith("%"));
		assertTrue(players.isEmpty());
	}

	private static StarAlarm star(String name) {
		// Every star built here shares the same picture and sound URLs, so only the name differs.
		StarAlarm star = new StarAlarm();
		star.setAlarm_name(name);
		star.setAlarm_img(FILES + "images/star01.png");
		star.setAlarm_sound(FILES + "sounds/star01.wav");
		return star;
	}

	private static String starName(View row) {
		return ((TextView) row.findViewById(R.id.star_name)).getText().toString();
	}

	private ActivityController<StarAlarmListActivity> launch() {
		return Robolectric.buildActivity(StarAlarmListActivity.class).setup();
	}

	private LazyloadListView loadedList(StarAlarmListActivity activity) throws InterruptedException {
		LazyloadListView list = (LazyloadListView) activity.findViewById(R.id.alarm_list);
		waitFor("first page", () -> count(list) == 10);
		return list;
	}

	private static int count(LazyloadListView list) {
		return list.getListAdapter().getCount();
	}

	private static int checkedChild(AlarmListAdapter adapter, LazyloadListView list, int position) {
		// Binds a fresh row for the position and reports which child its animator shows.
		View row = adapter.getView(position, null, list);
		return ((ViewAnimator) row.findViewById(R.id.choose_view_anim)).getDisplayedChild();
	}

	/** The latest status that the download table holds for a title, -1 if none */
	private int status(String title) {
		// Ordering by _ID DESC puts the newest row first, so repeated downloads of one title
		// report the latest attempt.
		Cursor c = app.getContentResolver().query(DownloadTableMetaData.CONTENT_URI, null,
				DownloadTableMetaData.COLUMN_TITLE + "=?", new String[] { title }, DownloadTableMetaData._ID + " DESC");
		try {
			return c.moveToFirst() ? c.getInt(c.getColumnIndexOrThrow(DownloadTableMetaData.COLUMN_STATUS)) : -1;
		} finally {
			c.close();
		}
	}

	private static void idleFor(long ms) throws InterruptedException {
		// Advances looper time in 20 ms steps while sleeping the same real time, so background
		// threads and delayed messages progress together; 300 ms gives 15 steps.
		for (long t = 0; t < ms; t += 20) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idles 20 ms of looper time before each check, so posted work can satisfy the
			// condition; it fails after 10 s of wall time and sleeps 10 ms between polls.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}
}
