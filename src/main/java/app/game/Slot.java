package app.game;

import app.graphics.BitmapSurface;

/** One of the main screen's swinging images: where it hangs and its swing angle. */
final class Slot {
	/**
	 * The screen this slot belongs to, fixed when it is made.
	 */
	final MainScreen owner;
	BitmapSurface image;
	int x, y;
	int offset;
	int direction;
	int step = 1;

	Slot(MainScreen owner) {
		this.owner = owner;
	}
}
