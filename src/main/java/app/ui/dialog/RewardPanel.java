package app.ui.dialog;

import app.ui.BitmapSource;
import app.ui.ButtonListener;
import app.ui.SpriteElement;
import app.ui.TextElement;

/**
 * The rewards dialog: up to three slots, each a tool's icon and its count, and the libaoclose
 * button for the screen that opened it.
 */
public final class RewardPanel {
	/** What the game does once the rewards of a pay are shown; -1 for nothing. */
	public static int pendingType = -1;
	private final DialogBuilder dialog = new DialogBuilder();

	public RewardPanel() {
		dialog.setLayout("libao");
		dialog.inflate();
		for (int slot = 0; slot < 3; slot++) {
			// All three slots stay hidden until a reward fills them; the layout must have item0 to
			// item2 and num0 to num2.
			dialog.getRoot().find("item" + slot).setVisible(false);
			dialog.getRoot().find("num" + slot).setVisible(false);
		}
	}

	public void show(ButtonListener screen) {
		dialog.attach();
		// libaoclose gets its listener, and so becomes clickable, only once the dialog is shown.
		dialog.getRoot().find("libaoclose").setListener(screen);
	}

	private void setReward(int slot, int type, int count) {
		BitmapSource root = dialog.getRoot();
		SpriteElement icon = (SpriteElement) root.find("item" + slot);
		// Type 2 shows "tool_2.png".
		icon.imageName = "tool_" + type + ".png";
		icon.setVisible(true);
		// attach builds each view only once, so a reward set after show needs its own makeView to
		// appear.
		icon.makeView();
		TextElement number = (TextElement) root.find("num" + slot);
		number.setText("x" + count);
		number.setVisible(true);
		number.makeView();
	}

	public void setFirstReward(int type, int count) {
		setReward(0, type, count);
	}

	public void setSecondReward(int type, int count) {
		setReward(1, type, count);
	}

	public void setThirdReward(int type, int count) {
		setReward(2, type, count);
	}
}
