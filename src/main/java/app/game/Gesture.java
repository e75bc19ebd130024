/*
 * Records one board effect, whose kind is given by a state code. Each constructor adds the object
 * to the shared GameScreen.effects list, except the block-pair one when play is not active. State
 * 3 starts at the right screen edge at y 90. State 5 centres an image horizontally at mid-height,
 * and state 7 holds an image array.
 */
package app.game;

import app.model.Block;
import app.data.GameState;
import app.graphics.BitmapSurface;
import app.ui.FrameList;
import app.util.Analytics;

final class Gesture {
	final GameScreen owner;
	int state;
	int tick;

	int x, y;

	BitmapSurface image;
	FrameList frame;
	Block first, second;
	boolean dragging;
	BitmapSurface[] images;

	public Gesture(GameScreen owner, int state) {
		this.owner = owner;
		this.state = state;
		GameScreen.effects.add(this);
		this.tick = 0;

		x = 0;
		y = 0;
		if (state == 3) {
			x = GameState.screenWidth;
			y = 90;
		}
	}

	public Gesture(GameScreen owner, BitmapSurface image) {
		this.owner = owner;
		this.state = 5;
		this.image = image;
		x = (GameState.screenWidth - image.getWidth()) / 2;
		y = GameState.screenHeight / 2;
		GameScreen.effects.add(this);
	}

	public Gesture(GameScreen owner, Block one, Block other) {
		this.owner = owner;
		// Outside play, or while the board is dirty, nothing is registered and state stays 0. The
		// action time and the selected pair are still reset below.
		if (owner.playState == owner.statePlaying && !owner.boardDirty) {
			state = 1;
			Analytics.track("drag");
			this.first = one;
			this.second = other;
			if (owner.firstSelected != null) {
				owner.firstSelected.setSelected(false);
				owner.firstSelected = null;
			}
			this.dragging = true;
			GameScreen.effects.add(this);
			this.first.dragging = true;
			this.second.dragging = true;
		}
		this.owner.lastActionTime = System.currentTimeMillis();
		this.owner.selectedPair[0] = null;
		this.owner.selectedPair[1] = null;
	}

	public Gesture(GameScreen owner, BitmapSurface[] images) {
		this.owner = owner;
		this.images = images;
		this.state = 7;
		GameScreen.effects.add(this);
	}

}
