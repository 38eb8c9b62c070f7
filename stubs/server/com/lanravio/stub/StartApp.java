/*
 * The app's start on its host here: starts the server stand-in, then runs the manifest's launcher
 * activity under Robolectric with its main looper, following each activity that is started,
 * printing it and saving a screenshot of it under target/screens/.
 * Run it with the README's start command (mvn test -Dtest=StartApp); plain `mvn test` skips it.
 */
package com.lanravio.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lanravio.alliance.clock.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.start();
		File dir = new File(System.getProperty("screens.dir", "target/screens"));
		dir.mkdirs();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Class<? extends Activity> type = SplashActivity.class;
		for (int step = 1; type != null && step <= 8; step++) {
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			// 主线程跑够启动页的2秒, 网络与图片加载在后台完成
			for (int i = 0; i < 30; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
			File png = new File(dir, step + "-" + type.getSimpleName() + ".png");
			screenshot(activity, png);
			System.out.println("activity reached: " + type.getName() + " -> " + png.getPath());
			intent = shadowOf(activity).getNextStartedActivity();
			type = intent == null || intent.getComponent() == null ? null
					: Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		}
	}

	private static void screenshot(Activity activity, File png) throws Exception {
		View decor = activity.getWindow().getDecorView();
		int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
