package app.ui.dialog;

import app.ui.BitmapSource;
import app.ui.ButtonListener;
import app.ui.TextElement;

import com.ralrilia.store.GameSave;

/** The lives left, with over_add10 (play again with ten more seconds) and back for the screen. */
public final class BuyLivesDialog {

	public BuyLivesDialog(ButtonListener screen) {
		DialogBuilder dialog = new DialogBuilder();
		// The back key cannot close it; one of its buttons must be pressed.
		dialog.cancelable = false;
		dialog.setLayout("lives");
		dialog.inflate();
		BitmapSource root = dialog.getRoot();
		((TextElement) root.find("num")).setText(GameSave.tools[GameSave.toolSlot4] + "");
		dialog.attach();
		root.find("over_add10").setListener(screen);
		root.find("back").setListener(screen);
	}
}
