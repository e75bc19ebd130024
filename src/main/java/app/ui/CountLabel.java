/*
 * A text element whose text, size and colour come from the layout, falling back to DrawUtil's
 * defaults. makeView has DrawUtil lay out the text before it is drawn.
 */
package app.ui;

import app.graphics.CanvasContext;
import app.graphics.DrawUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** A line of text drawn with the paint, centred on its position. */
public final class CountLabel extends Button {
	private String text = "";
	private int textSize = DrawUtil.defaultTextSize;
	private int color = DrawUtil.defaultColor;
	public boolean bold;

	public CountLabel() {
		kind = 3;
	}

	@Override
	public void readJSON(JSONObject json) throws JSONException {
		super.readJSON(json);
		// When "text" is absent, the current text is kept.
		text = json.optString("text", text);
		textSize = json.optInt("size", textSize);
		color = json.optInt("color", color);
		// This defaults to false, not to the current value, so reading the JSON again clears bold.
		bold = json.optBoolean("bold", false);
	}

	@Override
	public void makeView() {
		DrawUtil.layoutText(this);
	}

	@Override
	public void draw(CanvasContext g) {
		DrawUtil.setColor(g, color);
		DrawUtil.setTextSize(g, textSize);
		DrawUtil.setBold(g, bold);
		// The text starts at the bounds' top-left, so it sits centred: at posX 240 with width 100
		// it starts at x 190. Before the bounds are set they are 0, and the text starts at the
		// position itself.
		DrawUtil.drawText(g, text, posX - boundsWidth / 2, posY - boundsHeight / 2);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextWidth(int width) {
		boundsWidth = width;
	}

	public void setTextHeight(int height) {
		boundsHeight = height;
	}
}
