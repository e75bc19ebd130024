package com.ralrilia.game;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.game.GameScreen;
import app.scene.AudioHub;
import app.ui.Button;
import app.ui.dialog.DialogManager;
import app.ui.dialog.RewardPanel;

import com.ralrilia.candy.sky.R;
import com.ralrilia.store.GameSave;
import com.ralrilia.store.GameSession;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stub.StubServer;

/** Starts Main as a phone would, with the stand-in server, and drives it by frames, taps and keys. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTestBase {
	protected StubServer server;
	protected ActivityController<Main> controller;
	protected Main main;

	@Before
	public void startServer() throws Exception {
		// statics outlive a test in Robolectric's sandbox: begin each test as a new process would
		GameSave.paid = false;
		GameSave.playTimes = GameSave.score = GameSave.day = GameSave.dailyCount = 0;
		Arrays.fill(GameSave.tools, 0);
		GameSave.soundOn = true;
		GameInfo.payShown = false;
		GameSession.paused = false;
		RewardPanel.pendingType = -1;
		GameScreen.effects.clear();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.ralrilia.candy.sky/" + R.raw.gamemusic),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		server = StubServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected Main start() {
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		return main;
	}

	/** Lets n frames of the game run. */
	protected void frames(int n) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50L * n));
	}

	protected void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		main.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	protected void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Taps the named button of the open dialog, or of the screen when none is open. */
	protected void click(String name) {
		Button b = DialogManager.isShowing() ? DialogManager.current().getRoot().find(name)
				: AudioHub.instance.getScreen().getStage().find(name);
		tap(b.posX, b.posY);
	}

	protected Button dialogButton(String name) {
		return DialogManager.current().getRoot().find(name);
	}
}
