/*
 * A bar whose size and colour come from the layout. makeView turns progress into a fill width, and
 * draw paints a dark full-size background with the fill over it from the left edge.
 */
package app.ui;

import app.graphics.CanvasContext;
import app.graphics.DrawUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** A bar of w x h centred on its position, filled from the left by its progress in percent. */
public final class ProgressBar extends Button {
	private int progress;
	private int fillWidth;
	private int color;

	public ProgressBar() {
		kind = 4;
	}

	@Override
	public void readJSON(JSONObject json) throws JSONException {
		super.readJSON(json);
		// "w" and "h" are required: getInt throws when either is missing.
		boundsWidth = json.getInt("w");
		boundsHeight = json.getInt("h");
		color = json.optInt("color", DrawUtil.defaultColor);
	}

	@Override
	public void makeView() {
		// Multiplying before dividing keeps precision: w 200 at 35% gives 70. The fill changes
		// only here, so after setProgress call makeView before the next draw.
		fillWidth = boundsWidth * progress / 100;
	}

	@Override
	public void draw(CanvasContext g) {
		int left = posX - boundsWidth / 2;
		int top = posY - boundsHeight / 2;
		DrawUtil.setColor(g, 0x333333);
		DrawUtil.fillRect(g, left, top, left + boundsWidth, top + boundsHeight, 100);
		DrawUtil.setColor(g, color);
		DrawUtil.fillRect(g, left, top, left + fillWidth, top + boundsHeight, 100);
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getProgress() {
		return progress;
	}
}
