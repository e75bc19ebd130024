/*
 * Checks the first screens: that Main opens the main screen with its music playing, what it draws
 * once the gift dialog is closed, and that a touch counts as a click only when it ends on the
 * button it began on. pixel() renders the whole window into a 480 x 800 bitmap and reads one pixel
 * from it.
 */
package com.ralrilia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import app.game.GameTestBase;
import app.game.GameScreen;
import app.game.MainScreen;
import app.scene.AudioHub;
import app.ui.dialog.DialogManager;

import org.junit.Test;

public class StartTest extends GameTestBase {

	private int pixel(int x, int y) {
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		main.getWindow().getDecorView().draw(new Canvas(picture));
		return picture.getPixel(x, y);
	}

	@Test
	public void startShowsTheMainScreenWithItsMusicAndItsStartTapOpensTheGame() throws Exception {
		start();
		frames(2);
		assertTrue(AudioHub.instance.getScreen() instanceof MainScreen);
		assertTrue(((MediaPlayer) field(main, "bgMusic")).isPlaying());
		click("lingqu");
		click("libaoclose");
		frames(1);
		// After the gift dialog is closed, the corner pixel and a pixel on the first swinging
		// image are compared with fixed colors.
		assertEquals(0xff7ec8f0, pixel(5, 5));
		// the first swinging image hangs from (147, 281)
		assertEquals(0xffff6fa8, pixel(182, 300));

		// Tapping (240, 420) opens GameScreen with its hint dialog already showing.
		tap(240, 420);
		assertTrue(AudioHub.instance.getScreen() instanceof GameScreen);
		assertTrue(DialogManager.isShowing());
	}

	@Test
	public void aTouchThatSlidesOffAButtonIsNoClick() {
		start();
		// Pressing at (240, 520) and lifting at (240, 700) leaves item1 on dg_0.png, so nothing
		// was clicked; clicking lingqu afterwards changes it to tool_0.png.
		touch(MotionEvent.ACTION_DOWN, 240, 520);
		touch(MotionEvent.ACTION_MOVE, 240, 700);
		touch(MotionEvent.ACTION_UP, 240, 700);
		assertEquals("dg_0.png", dialogImage("item1"));
		click("lingqu");
		assertEquals("tool_0.png", dialogImage("item1"));
	}
}
