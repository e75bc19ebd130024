/*
 * Runs on the UI thread via GameInfo.startPay. It flags the pay screen as shown, so Main.onPause
 * skips pausing the session, then starts PayActivity.
 */
package com.ralrilia.game;

import android.content.Intent;

import app.data.GameState;

final class PayLauncher implements Runnable {
				
	@Override
	public final void run() {
		GameInfo.payShown = true;
		GameState.log("skyChannel:" + GameInfo.channelName);
		final Intent ik = new Intent(Main.instance, PayActivity.class);
		Main.instance.startActivity(ik);
	}
}
