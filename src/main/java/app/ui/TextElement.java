/*
 * Numeric label drawn from per-style digit glyphs. readJSON reads the position, anchoring, style,
 * scale and text. makeView maps each character to a glyph, joins the glyphs left to right into one
 * new bitmap, optionally scales it, and stores it as the image so that SpriteElement.draw can
 * place it. Glyph sets are loaded once per style into Analytics.numberGlyphs and shared by all
 * labels.
 */
package app.ui;

import app.data.GameState;
import app.graphics.BitmapSurface;
import app.graphics.CanvasContext;
import app.graphics.DrawUtil;
import app.util.Analytics;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public final class TextElement extends SpriteElement {
	private int style; 		 
	private String text;     

	public TextElement() {
		kind = 9;
		text = "1000";
		resetDefaults();
	}

	public final void setStyle(int style) {
		this.style = style;
	}

	@Override // SpriteElement
	public final void draw(CanvasContext g) {
		if (visible) {
			if (image == null) {
				DrawUtil.drawText(g, "", posX, posY);
			} else {
				super.draw(g);
			}
		}
	}

	public final void setText(String text) {
		this.text = text;
	}

	@Override // SpriteElement
	public final void readJSON(JSONObject json) throws JSONException {
		setPosition(json.getInt("x"), json.getInt("y"));
		name = json.optString("name", null);
		// Unlike the parent, this reader requires "bolc"; a missing key throws JSONException.
		anchored = json.getBoolean("bolc");
		if (anchored) {
			parentWidth = json.optInt("", 0);
			parentHeight = json.optInt("", 0);
			right = json.optBoolean("right", false);
			centered = json.optBoolean("", false);
			bottom = json.optBoolean("bottom", false);
			middle = json.optBoolean("", false);
		}
		style = json.getInt("style");
		scaleX = json.optInt("scale", 100);
		// A single "scale" value drives both axes.
		scaleY = scaleX;
		text = json.getString("text");
	}

	@Override // SpriteElement
	public final void makeView() {
		// Empty text leaves image and bounds as they were.
		if (text.length() <= 0) {
			return;
		}
		GameState.trace();
		// Each style has 14 glyphs. Digits 0 to 9 use their own index, then ':' is 10, '/' is 11,
		// 'x' is 12 and '+' is 13.
		if (Analytics.numberGlyphs[style] == null) {
			Analytics.numberGlyphs[style] = new BitmapSurface[14];
			Analytics.loadImages("num/" + style + "_",
					Analytics.numberGlyphs[style]);
		}
		BitmapSurface[] chars = Analytics.numberGlyphs[style];
		LinkedList<BitmapSurface> v = new LinkedList<BitmapSurface>();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '/') {
				v.add(chars[11]);
			} else if (c == '+') {
				v.add(chars[13]);
			} else if (c == 'x') {
				v.add(chars[12]);
			} else if (c == ':') {
				v.add(chars[10]);
			} else {
				// Any other character goes through Integer.parseInt, so only digits get past this
				// point. A letter or a space throws NumberFormatException.
				int n = Integer.parseInt("" + c);
				v.add(chars[n]);
			}
		}
		width = 0;
		for (BitmapSurface img : v) {
			width += img.getWidth();
		}
		// The canvas width is the sum of the glyph widths, and the height is glyph 0's height. For
		// example, "12" with glyphs 20 and 18 wide gives a bitmap 38 wide.
		BitmapSurface image = new BitmapSurface(width, chars[0].getHeight(), true);
		CanvasContext g = CanvasContext.create(image);
		int dstXCursor = 0;
		for (int i = 0; i < v.size(); i++) {
			BitmapSurface img = v.get(i);
			// The point passed is the glyph's centre within its slot, and dstXCursor then moves on
			// by the glyph's full width.
			DrawUtil.drawImage(g, img, img.getWidth() / 2 + dstXCursor,
					img.getHeight() / 2);
			dstXCursor += img.getWidth();
		}
		boundsWidth = width;
		boundsHeight = chars[0].getHeight();
		this.image = image;

		// Only scaleX is tested, since readJSON sets scaleY equal to it and resetDefaults sets
		// both to 100.
		if (scaleX != 100) {
			this.image = DrawUtil.renderScaled(this.image, scaleX, scaleY, 100, 0, false, false);
		}
		width = this.image.getWidth();
		height = this.image.getHeight();
		boundsWidth = width;
		boundsHeight = height;
	}

	@Override // SpriteElement
	public final SpriteElement copy() {
		// The built bitmap is shared with the copy. Alpha, rotation and mirroring are not copied,
		// and makeView here never applies them.
		TextElement duplicate = new TextElement();
		duplicate.image = image;
		duplicate.setPosition(posX, posY);
		duplicate.name = name;
		duplicate.style = style;
		duplicate.text = text;
		duplicate.boundsWidth = boundsWidth;
		duplicate.boundsHeight = boundsHeight;
		duplicate.scaleX = scaleX;
		duplicate.scaleY = scaleY;
		if (anchored) {
			duplicate.anchored = true;
			duplicate.parentHeight = parentHeight;
			duplicate.parentWidth = parentWidth;
			duplicate.bottom = bottom;
			duplicate.right = right;
			duplicate.centered = centered;
			duplicate.middle = middle;
		}
		return duplicate;
	}

}
