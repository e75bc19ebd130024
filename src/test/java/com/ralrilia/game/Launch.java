package com.ralrilia.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralrilia.candy.sky.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stub.StubServer;

/**
 * Starts the app as a phone would (create, start, resume) with the stand-in server running, lets
 * the game run for two seconds, and saves what the player sees as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		// Robolectric plays a sound once it is told its length
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.ralrilia.candy.sky/" + R.raw.gamemusic),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		try {
			Main main = Robolectric.buildActivity(Main.class).setup().get();
			// Two seconds of looper time let the posted game frames run before the picture is
			// taken.
			ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
			View screen = main.getWindow().getDecorView();
			// The decor view has its size from layout by now, so the picture matches the screen.
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			// The path is relative to the working directory. Without a target folder there,
			// FileOutputStream throws FileNotFoundException.
			File file = new File("target/screen.png");
			try (OutputStream out = new FileOutputStream(file)) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("The screen is in " + file.getAbsolutePath());
		} finally {
			// Stopped even when the test fails, so the server's address is free for the next test.
			server.stop();
		}
	}
}
