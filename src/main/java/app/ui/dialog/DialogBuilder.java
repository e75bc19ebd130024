package app.ui.dialog;

import app.data.ResourceLoader;
import app.input.TouchListener;
import app.scene.AudioHub;
import app.ui.BitmapSource;
import app.ui.Button;

/** A dialog: a layout that is drawn over the screen and takes the touches while it is open. */
public final class DialogBuilder implements TouchListener {
	/** Whether the back key closes it. */
	public boolean cancelable = true;
	private String layout;
	private BitmapSource root;
	private Button pressed;

	public void setLayout(String name) {
		layout = name;
	}

	/** Reads the layout's elements; they can be changed before attach. */
	public void inflate() {
		root = new BitmapSource();
		root.setElements(ResourceLoader.parseElements(ResourceLoader.loadJson(layout)));
	}

	/** Builds the elements' views and opens the dialog. */
	public void attach() {
		for (Button b : root.getElements()) {
			// Builds every element's view, including the ones changed since inflate.
			b.makeView();
		}
		// Showing the same builder twice keeps one entry.
		DialogManager.show(this, layout);
	}

	public BitmapSource getRoot() {
		return root;
	}

	@Override
	public void onTouchDown(int x, int y) {
		// The topmost clickable element under the finger, or null.
		pressed = root.findAt(x, y);
		if (pressed != null) {
			pressed.setPressed(true);
		}
	}

	@Override
	public void onTouchMove(int x, int y) {
		// Sliding off the element cancels the press; sliding back onto it does not restore it.
		if (pressed != null && root.findAt(x, y) != pressed) {
			pressed.setPressed(false);
			pressed = null;
		}
	}

	@Override
	public void onTouchUp(int x, int y) {
		if (pressed != null) {
			pressed.setPressed(false);
			// The click is not run here: AudioHub runs it after this returns, so the listener may
			// close this dialog.
			AudioHub.focused = pressed;
			pressed = null;
		}
	}
}
