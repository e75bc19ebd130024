/*
 * Button showing a single bitmap. readJSON stores the image name, position, optional anchoring and
 * transform values. makeView loads the bitmap, bakes any scale, alpha, rotation or mirroring into
 * a new bitmap, and takes its bounds from the result. draw places the image, shifted by half the
 * spare parent space when anchored, and copy duplicates the fields and shares the loaded bitmap.
 */
package app.ui;

import app.data.GameState;
import platform.BitmapLoader;
import app.graphics.BitmapSurface;
import app.graphics.CanvasContext;
import app.graphics.DrawUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SpriteElement extends Button {
	BitmapSurface image;    
	public String imageName;
	int scaleX;             
	int scaleY;             
	int width;              
	int height;             
	public int rotate;     
	public int alpha;       
	public boolean mirrorX; 
	public boolean mirrorY;

	public SpriteElement() {
		kind = 1;
		resetDefaults();
	}

	@Override // Button
	public void draw(CanvasContext g) {
		if (!visible) {
			return;
		}
		if (image == null) {
			return;
		}
		int x = posX;
		int y = posY;
		// Anchored offsets are half the difference between the parent and own bounds. With
		// parentWidth 200 and boundsWidth 100, "right" moves x by +50 and centered moves it by
		// -50.
		if (anchored) {
			if (right) {
				x = posX + (parentWidth - boundsWidth) / 2;
			} else if (centered) {
				x = posX - (parentWidth - boundsWidth) / 2;
			}
			if (bottom) {
				y = posY + (parentHeight - boundsHeight) / 2;
			} else if (middle) {
				y = posY - (parentHeight - boundsHeight) / 2;
			}
		}
		DrawUtil.drawImage(g, image, x, y);
	}

	@Override // Button
	public void readJSON(JSONObject json) throws JSONException {
		String img = json.optString("img", null);
		if (img != null) {
			imageName = img;
		}
		name = json.optString("name", null);
		setPosition(json.getInt("x"), json.getInt("y"));
		anchored = json.optBoolean("bolc", false);
		if (anchored) {
			parentWidth = json.optInt("", 0);
			parentHeight = json.optInt("", 0);
			right = json.optBoolean("right", false);
			centered = json.optBoolean("", false);
			bottom = json.optBoolean("bottom", false);
			middle = json.optBoolean("", false);
		}
		scaleX = json.optInt("", 100);
		scaleY = json.optInt("", 100);
		// width and height still hold the values measured by the last makeView, or 0 before any,
		// so these bounds are provisional. makeView later resets them to the rendered image size.
		boundsWidth = (scaleX * width) / 100;
		boundsHeight = (scaleY * height) / 100;
		alpha = json.optInt("alpha", 100);
		rotate = json.optInt("rotate", 0);
		mirrorX = json.optBoolean("mirrox", false);
		mirrorY = json.optBoolean("mirroy", false);

		GameState.trace();
	}

	@Override // Button
	public void makeView() {
		GameState.trace();
		image = BitmapLoader.load(imageName);
		// The transform pass runs only when some value differs from its default, so a plain sprite
		// keeps the loaded bitmap. The original name is carried over to the new bitmap.
		if (scaleX != 100 || scaleY != 100 || alpha != 100 || rotate != 0
				|| mirrorX || mirrorY) {
			GameState.trace();
			BitmapSurface img = DrawUtil.renderScaled(this.image, scaleX,
					scaleY, alpha, rotate, mirrorX, mirrorY);
			img.setName(this.image.getName());
			this.image = img;
		}
		width = image.getWidth();
		height = image.getHeight();
		boundsWidth = width;
		boundsHeight = height;
	}

	@Override // Button
	public final Button duplicate() {
		return copy();
	}

	public SpriteElement copy() {
		SpriteElement duplicate = new SpriteElement();
		// The bitmap reference is shared with the copy, so release on either one recycles the same
		// object.
		duplicate.image = image;
		duplicate.imageName = imageName;
		duplicate.setPosition(posX, posY);
		duplicate.name = name;
		duplicate.scaleX = scaleX;
		duplicate.scaleY = scaleY;
		duplicate.alpha = alpha;
		duplicate.mirrorX = mirrorX;
		duplicate.mirrorY = mirrorY;
		duplicate.rotate = rotate;
		duplicate.boundsWidth = boundsWidth;
		duplicate.boundsHeight = boundsHeight;
		if (anchored) {
			duplicate.anchored = true;
			duplicate.parentWidth = parentWidth;
			duplicate.parentHeight = parentHeight;
			duplicate.bottom = bottom;
			duplicate.right = right;
			duplicate.centered = centered;
			duplicate.middle = middle;
		}
		return duplicate;
	}

	@Override // Button
	public void release() {
		if (image != null) {
			GameState.trace();
			image.recycle();
		}
	}

	/**
	 * Each constructor calls this, including the subclass constructors. The bounds start at 100
	 * until makeView measures the image.
	 */
	protected final void resetDefaults() {
		scaleX = 100;
		scaleY = 100;
		boundsWidth = 100;
		boundsHeight = 100;
		alpha = 100;
		rotate = 0;
	}

	public final BitmapSurface getImage() {
		return image;
	}
}
