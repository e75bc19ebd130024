package app.util;

import app.data.GameState;
import app.graphics.BitmapSurface;
import app.scene.AudioHub;

import platform.BitmapLoader;

import com.ralrilia.game.GameInfo;
import com.ralrilia.store.GameSave;

/**
 * The images that the screens share, the event log, and the pay result. Events are only logged:
 * no analytics service is part of this app.
 */
public final class Analytics {
	/** Per style: the glyphs 0-9, ':', '/', 'x' and '+'; TextElement loads a style when first used. */
	public static BitmapSurface[][] numberGlyphs;
	public static BitmapSurface plusImage, warnImage, bannerLeft, bannerRight, readyImage;
	public static BitmapSurface[] hintFrames, selectFrames, pulseFrames, bonusFrames;

	public static void init() {
		// Five style slots, each null until TextElement loads it.
		numberGlyphs = new BitmapSurface[5][];
		// A missing image leaves its field null; load only logs it.
		plusImage = BitmapLoader.load("plus.png");
		warnImage = BitmapLoader.load("warn.png");
		bannerLeft = BitmapLoader.load("banner_left.png");
		bannerRight = BitmapLoader.load("banner_right.png");
		readyImage = BitmapLoader.load("ready.png");
		hintFrames = loadImages("hint_", new BitmapSurface[3]);
		selectFrames = loadImages("select_", new BitmapSurface[2]);
		pulseFrames = loadImages("pulse_", new BitmapSurface[2]);
		bonusFrames = loadImages("bonus_", new BitmapSurface[2]);
	}

	public static void start() {
		track("start");
	}

	public static void track(String event) {
		GameState.log("track:" + event);
	}

	public static void waitMillis(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Sets the interrupt flag again, which sleep cleared, so the caller can still see it.
			Thread.currentThread().interrupt();
		}
	}

	/** Fills images with prefix + index + ".png". */
	public static BitmapSurface[] loadImages(String prefix, BitmapSurface[] images) {
		// The array's length sets the count: a length of 3 loads hint_0.png to hint_2.png.
		for (int i = 0; i < images.length; i++) {
			images[i] = BitmapLoader.load(prefix + i + ".png");
		}
		return images;
	}

	/** The pay screen's answer: a confirm marks the game paid; the current screen hands out the rewards. */
	public static void reportPay(boolean success) {
		// Cleared for success and failure alike, before the screen hears the result.
		GameInfo.payShown = false;
		if (success) {
			GameSave.paid = true;
		}
		// The screen gets failures too and decides what a failure means.
		AudioHub.instance.getScreen().onResult(success);
	}
}
