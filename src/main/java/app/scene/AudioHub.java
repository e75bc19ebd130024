package app.scene;

import app.data.GameState;
import app.game.BaseScreen;
import app.input.TouchInput;
import app.input.TouchListener;
import app.ui.Button;
import app.ui.dialog.DialogManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The screen manager: the screens by scene id, the current one, and the touches, which go to the
 * open dialog if there is one, else to the screen.
 */
public final class AudioHub {
	public static AudioHub instance;
	/** The button that a touch was released on; its listener hears of it. */
	public static Button focused;

	/**
	 * One screen per scene id; registering another under the same id replaces it.
	 */
	private final Map<Integer, BaseScreen> screens = new HashMap<Integer, BaseScreen>();
	private BaseScreen current;

	public void register(BaseScreen screen) {
		screens.put(screen.getSceneId(), screen);
	}

	/** Leaves the current screen and shows the one registered under sceneId. */
	public void switchTo(int sceneId) {
		BaseScreen next = screens.get(sceneId);
		// onPause runs only when the screen changes; onResume runs even when sceneId is already
		// current.
		if (current != null && current != next) {
			current.onPause();
		}
		// An unregistered sceneId makes next null, and onResume then throws NullPointerException.
		current = next;
		current.onResume();
	}

	public int getSceneId() {
		// 0 before any screen has been shown.
		return current == null ? 0 : current.getSceneId();
	}

	public BaseScreen getScreen() {
		return current;
	}

	public void back() {
		switchTo(BaseScreen.SCENE_MAIN);
	}

	/** A screen that is left but kept. */
	public void pause(int sceneId) {
		// Only logs; the screen stays registered.
		GameState.log("pause scene " + sceneId);
	}

	/** A screen that is left for good: dropped, and its images released. */
	public void remove(int sceneId) {
		BaseScreen screen = screens.remove(sceneId);
		if (screen != null) {
			screen.getStage().release();
		}
	}

	private TouchListener target() {
		// While a dialog is open it takes every touch and the screen gets none.
		return DialogManager.isShowing() ? DialogManager.current() : current;
	}

	public void onTouchDown(int x, int y) {
		// View pixels divided by the scale give design pixels: at scale 2.0, 300 becomes 150.
		TouchInput.downX = (int) (x / GameState.scaleX);
		TouchInput.downY = (int) (y / GameState.scaleY);
		target().onTouchDown(TouchInput.downX, TouchInput.downY);
	}

	public void onTouchMove(int x, int y) {
		target().onTouchMove((int) (x / GameState.scaleX), (int) (y / GameState.scaleY));
	}

	public void onTouchUp(int x, int y) {
		target().onTouchUp((int) (x / GameState.scaleX), (int) (y / GameState.scaleY));
		// focused is cleared before the click, so the listener starts with no focused button and a
		// button's click runs once.
		Button button = focused;
		focused = null;
		if (button != null && button.listener != null) {
			button.listener.onButtonClick(button);
		}
	}
}
