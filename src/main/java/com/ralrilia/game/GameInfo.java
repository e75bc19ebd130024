/*
 * Reads channel settings from a bundled asset and starts the pay flow. startPay records the chosen
 * pay item, then posts a PayLauncher to the UI thread of the running Main, which opens the pay
 * screen.
 */
package com.ralrilia.game;

import java.io.UnsupportedEncodingException;

import platform.BitmapLoader;

import com.ralrilia.store.GameSave;

public final class GameInfo {
	
	public static int payIndex;
	public static boolean payShown;
	public static boolean checked = false;
	
	static String channelName;

	public static void loadGameInfo() {
		final byte[] b = BitmapLoader.readAsset("XJGameInfo");
		try {
			final String string = new String(b, "utf-8");
			// Lines are split on CRLF. Index 4 becomes the channel name and index 5 the channel
			// tag in GameSave, so the asset needs at least six lines.
			final String[] s = string.split("\r\n");
			channelName = s[4];
			GameSave.channelTag = s[5];
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public static void startPay(int type) {
		payIndex = type;
		Runnable r = new PayLauncher();
		Main.instance.runOnUiThread(r);
	}
}
