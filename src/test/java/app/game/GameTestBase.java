package app.game;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Compatibility;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.scene.AudioHub;
import app.model.Block;
import app.ui.Button;
import app.ui.SpriteElement;
import app.ui.dialog.DialogManager;
import app.ui.dialog.RewardPanel;

import com.ralrilia.candy.sky.R;
import com.ralrilia.game.GameInfo;
import com.ralrilia.game.Main;
import com.ralrilia.game.PayActivity;
import com.ralrilia.store.GameSave;
import com.ralrilia.store.GameSession;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stub.StubServer;

/** Starts Main as a phone would, with the stand-in server, and drives it by frames, taps and keys. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTestBase {
	/**
	 * Started fresh before each test and stopped after it, so requests recorded by one test never
	 * reach the next.
	 */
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
		// Robolectric's MediaPlayer rejects a data source it has no entry for. This entry gives
		// the music a length of 1000 ms and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.ralrilia.candy.sky/" + R.raw.gamemusic),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		server = StubServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected Main start() {
		// as a phone does when it starts the app: the canvas keeps the rules of the app's target SDK
		Compatibility.setTargetSdkVersion(RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion);
		// setup() takes Main through create, start and resume and makes it visible, so the game's
		// frames are already being posted when this returns.
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		return main;
	}

	/** Lets n frames of the game run. */
	protected void frames(int n) {
		// A frame is taken as 50 ms of paused-looper time. For example, frames(40) moves the main
		// looper's clock 2 s ahead and runs everything that falls due in that time.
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

	/** The image that the named element of the open dialog shows. */
	protected String dialogImage(String name) {
		return ((SpriteElement) DialogManager.current().getRoot().find(name)).imageName;
	}

	protected void back() {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** A 7 x 7 board without a line; withMove, its one move swaps (0, 2) and (0, 3) into 4 4 4 5. */
	protected void setBoard(GameScreen game, boolean withMove) {
		// Colour (2 * row + col) % 4 cycles four colours along a row (row 0 is 0 1 2 3 0 1 2) and
		// alternates two down a column (c, c + 2), so no three ever line up.
		for (Block b : game.blocks) {
			b.setColorIndex((2 * b.getRow() + b.getCol()) % 4);
			GameScreen.placeBlock(b);
		}
		if (withMove) {
			// Types 4 and 5 lie outside the pattern's 0..3, so they can only line up with each
			// other. Row 0 starts 4 4 5 4, and swapping cells 2 and 3 gives 4 4 4 5.
			game.blocks[0].type = game.blocks[1].type = game.blocks[3].type = 4;
			game.blocks[2].type = 5;
		}
		// A fresh action time keeps the idle check, which PlayTest triggers with 0, from running
		// at once.
		game.lastActionTime = System.currentTimeMillis();
	}

	/** From the start: claims the daily gift, taps start, lays the board and closes the hint; then play runs. */
	protected GameScreen enterGame() {
		start();
		click("lingqu");
		click("libaoclose");
		// (240, 420) is the main screen's start tap, as StartTest checks.
		tap(240, 420);
		GameScreen game = (GameScreen) AudioHub.instance.getScreen();
		setBoard(game, true);
		click("ok");
		frames(40);
		return game;
	}

	/** Lets the level's clock run out. */
	protected void timeOut(GameScreen game) {
		// With only 1 ms left and lastFrameTime at 1, the time the next frame measures exceeds
		// what is left, so the clock ends on that frame.
		game.timeLeftMs = 1;
		game.lastFrameTime = 1;
		frames(1);
	}

	/** The pay screen that the app has just asked for; confirm or cancel it. */
	protected PayActivity pay(boolean confirm) {
		// getNextStartedActivity removes the intent it returns, so each pay screen can be taken
		// only once.
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		pay.findViewById(confirm ? R.id.skypay_confirm : R.id.skypay_cancel).performClick();
		return pay;
	}

	/**
	 * getDeclaredField searches only the object's own class, so a field declared in a superclass
	 * throws NoSuchFieldException.
	 */
	protected static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	protected static void setField(Object owner, String name, Object value) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(owner, value);
	}
}
