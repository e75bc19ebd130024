/*
 * Hosts the game in a full-screen activity. onCreate computes scale factors against a 480x800
 * design size, publishes itself as the static instance, builds a GameSession whose view fills the
 * root layout, and keeps the screen on with a wake lock. Lifecycle callbacks release and reacquire
 * that lock, pause and resume the session and music, and save on destroy. Key and touch events go
 * to the dialog manager, the current screen or the audio hub.
 */
package com.ralrilia.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.scene.AudioHub;
import app.ui.dialog.DialogManager;
import app.data.GameState;

import platform.BitmapLoader;

import com.ralrilia.candy.sky.R;
import com.ralrilia.store.GameSave;
import com.ralrilia.store.GameSession;

public class Main extends Activity {
	
	static {
		System.setProperty("java.net.preferIPv4Stack", "true");
		System.setProperty("java.net.preferIPv6Addresses", "false");
	}

	public Handler handler;
	public static Main instance;

	public static FrameLayout rootLayout;

	private PowerManager.WakeLock wakeLock;
	private GameSession game;
	private MediaPlayer bgMusic;

	private FrameLayout.LayoutParams layoutParams;

	/**
	 * Exposes the protected onCreateDialog to MessageHandler, which is in the same package.
	 */
	final Dialog createDialog(int id) {
		return onCreateDialog(id);
	}

	public final void loadBgMusic() {
		GameState.log("loadBGMusic");
		try {
			MediaPlayer player = MediaPlayer.create(instance, R.raw.gamemusic);
			player.setVolume(0.5f, 0.5f);
			player.setLooping(true);
			bgMusic = player;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void playMusic() {
		GameState.log("playsound");
		// Starts only if the player was created, is not already playing, and sound is on in the
		// save. If creation failed in loadBgMusic, bgMusic stays null and this does nothing.
		if (bgMusic != null && !bgMusic.isPlaying() && GameSave.soundOn) {
			bgMusic.start();
		}
	}
	
	public final void exitApp() {
		finish();
	}

	public final void pauseMusic() {
		if (bgMusic != null && bgMusic.isPlaying()) {
			bgMusic.pause();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// loading stays true while GameSession builds the save, analytics, music and view, and is
		// cleared once the view is attached.
		GameSession.loading = true;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		GameState.screenWidth = dm.widthPixels;
		GameState.screenHeight = dm.heightPixels;
		GameState.designWidth = 480;
		GameState.designHeight = 800;
		// Scale factors map design coordinates to pixels. For example, a 720x1280 screen gives
		// scaleX 720/480 = 1.5 and scaleY 1280/800 = 1.6. The float cast keeps the fraction that
		// integer division would drop.
		GameState.scaleX = (float) GameState.screenWidth/GameState.designWidth;
		GameState.scaleY = (float) GameState.screenHeight/GameState.designHeight;
		
		// Must be set before GameSession is constructed, because its constructor calls
		// Main.instance to load and start the music.
		instance = this;

		rootLayout = new FrameLayout(this);
		setContentView(rootLayout);
		game = new GameSession();

		layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		rootLayout.addView(game.view, layoutParams);
		GameSession.loading = false;
		handler = new MessageHandler(this);
		// The bright wake lock keeps the screen on while the game is in front. onPause releases it
		// and nulls the field, and onResume creates a new one only when the field is null.
		wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "lockmore");
		wakeLock.acquire();
		GameState.log("getIMEI:" + BitmapLoader.getImei());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		GameState.log("onDestroy:" + this.isFinishing());
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		// Saves before killing the process, because killProcess ends the app at once and nothing
		// after it runs.
		GameSave.save();
		Process.killProcess(Process.myPid());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first closes an open dialog, and is passed to the current screen only when no
			// dialog is showing. Returning true consumes the key, so default back handling never
			// finishes the activity.
			if (DialogManager.isShowing()) {
				DialogManager.dismissDialog();
			} else {
				if(AudioHub.instance.getScreen() != null){
					AudioHub.instance.getScreen().onBack();
				}
			
			}
			r = true;
			break;
		// Volume keys adjust the music stream, so they change the game's volume even when nothing
		// is playing, and the system volume UI is shown.
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			((AudioManager) getSystemService(AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			r = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			((AudioManager) getSystemService(AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			r = true;
			break;
		default:
			r = super.onKeyDown(keyCode, event);
			break;
		}

		return r;
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		GameState.log("onLowMemory");
	}

	@Override
	protected void onPause() {
		super.onPause();
		GameState.log("onPause");
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		// While the pay screen opened by PayLauncher is up, the session is not paused. Starting
		// PayActivity is itself what triggers this onPause.
		if (!GameInfo.payShown) {
			game.pause();
			GameSession.paused = true;
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		GameState.log("onRestart");
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameState.log("onResume");
		// Resuming clears paused and restarts music, and playMusic still requires sound to be on
		// in the save.
		GameSession.paused = false;
		playMusic();
		GameSession.loading = false;
		if (wakeLock == null) {
			wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "lockmore");
			wakeLock.acquire();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		GameState.log("onSaveInstanceState");
	}

	@Override
	protected void onStart() {
		super.onStart();
		GameState.log("onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		GameState.log("onStop");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Coordinates are truncated to ints for the audio hub. The event is still handed to the
		// superclass, and its result is returned.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			AudioHub.instance.onTouchDown((int) event.getX(), (int) event.getY());
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			AudioHub.instance.onTouchUp((int) event.getX(), (int) event.getY());
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			AudioHub.instance.onTouchMove((int) event.getX(), (int) event.getY());
		}
		return super.onTouchEvent(event);
	}
}
