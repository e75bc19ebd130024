package app.model;

import app.game.GameScreen;
import app.graphics.BitmapSurface;
import app.graphics.CanvasContext;
import app.graphics.DrawUtil;
import app.util.Analytics;

/**
 * One cell of the board: its index (row * columns + col), its colour type and where it is drawn.
 * An empty cell is refilled from above; a falling block moves down to its cell and then is idle.
 */
public final class Block {
	/**
	 * Blocks are drawn centred on their position; hit tests use half of each size.
	 */
	public static final int BLOCK_WIDTH = 68;
	public static final int BLOCK_HEIGHT = 68;
	private static final int EMPTY = 0, IDLE = 1, FALLING = 2;
	/**
	 * 17 pixels a frame: a fall of one cell takes 4 frames, 200 ms at 50 ms a frame.
	 */
	private static final int FALL_STEP = BLOCK_HEIGHT / 4;
	private static BitmapSurface[] images;

	public int index;
	public int type;
	public boolean selected;
	public boolean dragging;
	private int state;
	private int x, y;

	public Block(int index) {
		this.index = index;
	}

	public int getRow() {
		// Row-major: with 8 columns, index 19 is row 2, column 3.
		return index / GameScreen.columns;
	}

	public int getCol() {
		return index % GameScreen.columns;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setPos(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** Empties the cell and drops its selection. */
	public void reset() {
		state = EMPTY;
		selected = false;
		dragging = false;
	}

	/** The block is matched away. */
	public void clear() {
		// Unlike reset, selected and dragging keep their values.
		state = EMPTY;
	}

	public boolean isIdle() {
		return state == IDLE;
	}

	public boolean isEmpty() {
		return state == EMPTY;
	}

	/** Fills the cell in place with colour i. */
	public void setColorIndex(int i) {
		type = i;
		state = IDLE;
	}

	/** Fills the cell with colour c, falling in from one cell above. */
	public void setColor(int c) {
		type = c;
		state = FALLING;
		GameScreen.placeBlock(this);
		// After placeBlock, moving up one block height makes the block fall into its cell.
		y -= BLOCK_HEIGHT;
	}

	/** Moves from's block down into the empty cell to, from where it stands. */
	public static void fall(Block from, Block to) {
		to.type = from.type;
		to.state = FALLING;
		// The new block starts where from stood; from keeps its position but is emptied.
		to.setPos(from.x, from.y);
		from.state = EMPTY;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	private static BitmapSurface image(int type) {
		if (images == null) {
			// Loaded on the first draw: block_0 to block_5, so type must be 0 to 5.
			images = Analytics.loadImages("block_", new BitmapSurface[6]);
		}
		return images[type];
	}

	public void draw(CanvasContext ctx) {
		if (state == FALLING) {
			// A fall only moves on frames that call this draw; the scaled draw does not move it.
			y += FALL_STEP;
			int target = GameScreen.rowY[getRow()];
			if (y >= target) {
				// Snaps to the row's y, so a fall never ends below its cell.
				y = target;
				state = IDLE;
			}
		}
		if (state != EMPTY) {
			DrawUtil.drawImage(ctx, image(type), x, y);
		}
	}

	/** Draws the block at percent of its size. */
	public void draw(CanvasContext ctx, int percent) {
		if (state != EMPTY) {
			DrawUtil.drawImageScaled(ctx, image(type), x, y, percent, percent, 100, 0, false, false);
		}
	}
}
