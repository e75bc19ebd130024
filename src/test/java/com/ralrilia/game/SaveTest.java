/*
 * Checks what survives a restart and how the config download behaves. The first test changes the
 * saved counters, destroys the activity, zeroes the statics as a new process would and starts
 * again to see them restored from the save file. The second taps the top-left corner to fetch
 * /configure.ini from the test server, then stops the server to see the failure toast. requested()
 * polls the server's request log, because the app's requests arrive off the test thread.
 */
package com.ralrilia.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.GameTestBase;
import app.ui.dialog.DialogManager;

import com.ralrilia.store.GameSave;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SaveTest extends GameTestBase {

	/**
	 * Polls up to 100 times, 50 ms apart (about 5 seconds), for a recorded request containing
	 * part, and returns false if none turns up.
	 */
	private boolean requested(String part) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (String r : server.requests) {
				if (r.contains(part)) {
					return true;
				}
			}
			Thread.sleep(50);
		}
		return false;
	}

	@Test
	public void aFirstRunSavesTheDefaultsAndTheNextRunRestoresWhatItChanged() throws Exception {
		start();
		assertArrayEquals(new int[] { 2, 2, 2, 0, 1 }, GameSave.tools);
		// On a fresh install the start request carries first true, and the save file candy is
		// written.
		assertTrue(requested("\"first\":true"));
		assertTrue(main.getFileStreamPath("candy").exists());
		GameSave.tools[3] = 7;
		GameSave.score = 1234;
		GameSave.playTimes = 5;
		GameSave.dailyCount = 3;
		// Pause, stop and destroy run in the order a phone uses, so the app can save before it
		// goes.
		controller.pause().stop().destroy();

		Arrays.fill(GameSave.tools, 0);
		GameSave.score = GameSave.playTimes = GameSave.dailyCount = GameSave.day = 0;
		start();
		assertArrayEquals(new int[] { 2, 2, 2, 7, 1 }, GameSave.tools);
		assertEquals(1234, GameSave.score);
		assertEquals(5, GameSave.playTimes);
		assertEquals(3, GameSave.dailyCount);
		// On the second start day is set to today's day of month, and no dialog opens.
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), GameSave.day);
		assertFalse(DialogManager.isShowing());
		assertTrue(requested("\"first\":false"));
	}

	@Test
	public void theCornerTapDownloadsTheConfigOrToastsTheFailure() throws Exception {
		enterGame();
		// combo is 10 before the download and 25 after it, the value read from
		// stubs/configure.ini.
		assertEquals(10, GameSave.configJson.getInt("combo"));
		tap(10, 10);
		frames(1);
		assertEquals(25, GameSave.configJson.getInt("combo"));
		assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests.contains("/configure.ini"));

		// With the server stopped the same tap fails and a different toast shows.
		server.stop();
		tap(10, 10);
		frames(1);
		assertEquals("下载配置文件出错", ShadowToast.getTextOfLatestToast());
	}
}
