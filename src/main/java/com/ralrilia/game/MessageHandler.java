/*
 * Runs UI work posted to Main's handler, chosen by msg.what. 2 shows dialog 1, 1 shows msg.obj as
 * a long toast (it must be a String), 4 and 5 are ignored, and 6 reattaches the root layout while
 * the session is marked paused.
 */
package com.ralrilia.game;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;
import android.widget.Toast;

import app.data.GameState;

import com.ralrilia.store.GameSession;

final class MessageHandler extends Handler {
	private Main activity;

	MessageHandler(Main activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if(msg.what == 2){
			activity.createDialog(1).show();
		}else if (msg.what == 1) {
			Toast.makeText(Main.instance, (String) msg.obj, Toast.LENGTH_LONG).show();
		} else if (msg.what == 4) {
			return;
		} else if (msg.what == 5) {
			return;
		} else if (msg.what == 6) {
			GameState.log("reload");
			GameSession.paused = true;
			activity.setContentView(new TextView(Main.instance));
			// A view can have only one parent, so rootLayout is detached from whatever holds it
			// before it is set as content again.
			ViewParent grandparent = Main.rootLayout.getParent();
			if (grandparent != null) {
				((ViewGroup) grandparent).removeView(Main.rootLayout);
			}
			activity.setContentView(Main.rootLayout);
			GameSession.paused = false;
		}
	}
}
