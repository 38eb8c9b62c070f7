package com.lanravio.alliance.clock.activity;

import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import com.lanravio.alliance.clock.main.*;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class H5ShotTmpTest {
	static void shot(View v, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		FileOutputStream o = new FileOutputStream("/tmp/h5shots/" + name + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, o); o.close();
	}
	@Test public void shots() throws Exception {
		new java.io.File("/tmp/h5shots").mkdirs();
		FansClocksApplaction app = FansClocksApplaction.getInstance();
		app.persistentlyCache("alarm_star_name", "小明");
		for (int h : new int[]{7, 9}) { Alarm a = new Alarm(); a.enabled = h == 7; a.hour = h; a.minutes = 30; a.daysOfWeek.set(1, true); a.label="小明"; a.alert = Uri.parse("file:///x.mp3"); org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(d -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0)); Alarms.addAlarm(app, a); }
		Activity l = Robolectric.buildActivity(ClockListActivity.class).setup().get();
		shot(l.getWindow().getDecorView(), "list");
		Intent i = new Intent(app, SetAlarmActivity.class).putExtra("alarm_id", 1);
		SetAlarmActivity s = Robolectric.buildActivity(SetAlarmActivity.class, i).setup().get();
		shot(s.getWindow().getDecorView(), "set");
		s.getSupportedActionBar().getRightView().performClick();
		shot(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "dialog");
		Activity al = Robolectric.buildActivity(AlarmAlertActivity.class, new Intent(app, AlarmAlertActivity.class).putExtra("alarm_id", 1)).setup().get();
		shot(al.getWindow().getDecorView(), "alert");
		Activity w = Robolectric.buildActivity(WakeUpActivity.class, new Intent(app, WakeUpActivity.class).putExtra("second", 135)).setup().get();
		shot(w.getWindow().getDecorView(), "wake");
	}
}
