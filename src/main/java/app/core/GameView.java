package app.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.data.GameState;
import app.game.BaseScreen;
import app.game.MainScreen;
import app.graphics.BitmapSurface;
import app.graphics.CanvasContext;
import app.scene.AudioHub;
import app.ui.dialog.DialogManager;

import com.ralrilia.game.Main;
import com.ralrilia.store.GameSession;

/**
 * The view that runs the game: every frame the current screen updates (while no dialog is open) and
 * draws into a frame of the design size, the open dialogs over it; the view shows that frame
 * scaled to the screen.
 */
public final class GameView extends View implements Runnable {
	/**
	 * Frames are 50 ms apart plus the time one frame takes, so the game runs at most 20 frames a
	 * second.
	 */
	public static final int FRAME_MILLIS = 50;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final BitmapSurface frameImage;
	private final CanvasContext context;

	public GameView() {
		super(Main.instance);
		// The frame is always drawn at the design size; onDraw scales it to the screen.
		GameState.canvasWidth = GameState.designWidth;
		GameState.canvasHeight = GameState.designHeight;
		frameImage = new BitmapSurface(GameState.canvasWidth, GameState.canvasHeight, true);
		context = CanvasContext.create(frameImage);
		AudioHub.instance = new AudioHub();
		DialogManager.hideAll();
		new MainScreen();
		// switchTo needs a screen registered under SCENE_MAIN, or onResume is called on null.
		AudioHub.instance.switchTo(BaseScreen.SCENE_MAIN);
		handler.post(this);
	}

	@Override
	public void run() {
		// tick counts every run, paused or not; frame counts only the frames that were drawn.
		GameState.tick++;
		if (!GameSession.paused) {
			BaseScreen screen = AudioHub.instance.getScreen();
			// While a dialog is open the screen stops updating but is still drawn beneath it.
			if (!DialogManager.isShowing()) {
				screen.update();
			}
			context.getCanvas().drawColor(Color.BLACK);
			screen.drawAll(context);
			DialogManager.drawAll(context);
			GameState.frame++;
			invalidate();
		}
		// Rescheduled even while paused, so the loop keeps running until the view is detached.
		handler.postDelayed(this, FRAME_MILLIS);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Without this the handler keeps running the loop after the view is gone.
		handler.removeCallbacks(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.scale(GameState.scaleX, GameState.scaleY);
		canvas.drawBitmap(frameImage.getBitmap(), 0, 0, null);
		canvas.restore();
	}
}
