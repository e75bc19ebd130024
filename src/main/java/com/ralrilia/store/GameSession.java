/*
 * Creates the game at startup and handles quitting, pausing and a timed exit loop. The constructor
 * reads channel info before GameSave.load, so the launch request carries the channel tag. It then
 * starts analytics and music through Main.instance, which must already be set, and builds the view
 * last. shutdown clears running to end the loop, saves, and finishes Main.
 */
package com.ralrilia.store;

import app.util.Analytics;
import app.core.GameView;
import app.scene.AudioHub;
import app.game.BaseScreen;
import app.game.GameScreen;
import app.ui.Button;
import app.ui.ButtonListener;
import app.ui.dialog.DialogManager;
import app.data.GameState;

import com.ralrilia.game.GameInfo;
import com.ralrilia.game.Main;

public final class GameSession implements ButtonListener, Runnable {

	public static boolean loading;
	public static boolean paused;
	private static boolean running = true;
	public static GameSession instance;
	
	public GameView view;

	public GameSession() {
		instance = this;
		GameInfo.loadGameInfo();
		GameSave.load();
		Analytics.init();
		Analytics.start();
		Main.instance.loadBgMusic();
		Main.instance.playMusic();
		view = new GameView();
	}
	
	public static void shutdown() {
		running = false;
		GameSave.save();
		Main.instance.exitApp();
	}
	
	public static void pause() {
		if (!GameInfo.payShown) Main.instance.pauseMusic();
		
		// Input is locked only in the game scene with no dialog showing. The cast relies on the
		// scene id being SCENE_GAME.
		if (AudioHub.instance.getSceneId() == BaseScreen.SCENE_GAME) {
			if (!DialogManager.isShowing()) {
				GameScreen screen = (GameScreen) AudioHub.instance.getScreen();
				screen.setInputLocked(true);
			}
		}
	}
	
	@Override
	public final void onButtonClick(Button button) {
		// Buttons without an action are ignored. quit0 shuts down, and any other action closes the
		// current dialog.
		if (button.action != null) {
			if (button.action.equals("quit0")) {
				shutdown();
			} else {
				DialogManager.closeCurrent();
			}
		}
	}

	@Override
	public final void run() {
		// Times are whole seconds since the epoch, checked every 500 ms. With start 100, a now of
		// 104 gives delay 4, which passes the > 3 test and ends the app, unless running was
		// already cleared.
		int start = (int) (System.currentTimeMillis()/1000);
		while (running) {
			Analytics.waitMillis(500);
			int now = (int) (System.currentTimeMillis()/1000);
			int delay = now-start;
			
			if (delay > 3) {
				shutdown();
				GameState.forceExit();
			}
		}
	}
}
