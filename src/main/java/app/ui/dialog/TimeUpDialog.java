package app.ui.dialog;

import app.ui.BitmapSource;
import app.ui.ButtonListener;
import app.ui.TextElement;

import com.ralrilia.store.GameSave;

/** The end of a game: its score and the best one, with again, back and life for the screen. */
public final class TimeUpDialog {

	public TimeUpDialog(ButtonListener screen, int score) {
		// The best score is raised first, so "best" shows a new record at once.
		if (score > GameSave.score) {
			GameSave.score = score;
		}
		DialogBuilder dialog = new DialogBuilder();
		// The back key cannot close it; one of its buttons must be pressed.
		dialog.cancelable = false;
		dialog.setLayout("timeup");
		dialog.inflate();
		BitmapSource root = dialog.getRoot();
		((TextElement) root.find("score")).setText(score + "");
		((TextElement) root.find("best")).setText(GameSave.score + "");
		dialog.attach();
		for (String key : new String[] { "again", "back", "life" }) {
			root.find(key).setListener(screen);
		}
	}
}
