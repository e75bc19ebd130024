package app.ui.dialog;

import app.graphics.CanvasContext;

import java.util.ArrayList;
import java.util.List;

/** The open dialogs, the last one on top; it takes the touches. */
public final class DialogManager {
	private static final List<DialogBuilder> dialogs = new ArrayList<DialogBuilder>();

	public static void show(DialogBuilder dialog, String name) {
		// A dialog that is already open keeps its place; showing it again does not bring it to the
		// top.
		if (!dialogs.contains(dialog)) {
			dialogs.add(dialog);
		}
	}

	public static DialogBuilder current() {
		return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
	}

	public static boolean isShowing() {
		return !dialogs.isEmpty();
	}

	public static void closeCurrent() {
		if (!dialogs.isEmpty()) {
			dialogs.remove(dialogs.size() - 1);
		}
	}

	/** The back key: closes the top dialog if it is cancelable. */
	public static void dismissDialog() {
		// A top dialog that is not cancelable blocks the back key, even over cancelable ones.
		if (isShowing() && current().cancelable) {
			closeCurrent();
		}
	}

	public static void hideAll() {
		dialogs.clear();
	}

	public static void drawAll(CanvasContext g) {
		// Drawn in opening order, so the last one opened is on top.
		for (DialogBuilder dialog : dialogs) {
			dialog.getRoot().draw(g);
		}
	}
}
