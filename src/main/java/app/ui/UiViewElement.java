/*
 * Sprite whose bitmap comes either from a model loaded from a uiview folder or from a single image
 * file. readJSON reads the sprite fields, then the updown flag and the optional uiview. makeView
 * renders the model, takes its image and releases the model, or else loads imageName, and then
 * applies the usual transforms. Each setPressed call rebuilds the view. With updown set, only a
 * band half the image height is drawn, and getHeight is halved to match.
 */
package app.ui;

import app.data.GameState;
import app.data.ResourceLoader;
import platform.BitmapLoader;
import app.graphics.BitmapSurface;
import app.graphics.CanvasContext;
import app.graphics.DrawUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class UiViewElement extends SpriteElement {
	private boolean updown;	    
	private String uiview;	    
	private BitmapSource model; 

	public UiViewElement() {
		sized = true;
		kind = 2;
		resetDefaults();
	}

	private void setUiView(String folder) {
		uiview = folder;
		// The folder becomes the name, replacing any name read by super.readJSON.
		name = folder;
		model = ResourceLoader.loadModel(uiview);
	}
	
	@Override // SpriteElement
	public final void draw(CanvasContext g) {
		// With no image yet, placeholder text is drawn and the bounds are fixed at 140 by 30. This
		// happens before the visibility check.
		if (image == null) {
			DrawUtil.setColor(g, 0);
			DrawUtil.setTextSize(g, 26);
			DrawUtil.drawText(g, "", posX - DrawUtil.textWidth(g, "") / 2, posY - DrawUtil.textHeight(g) / 2);
			boundsWidth = 140;
			boundsHeight = 30;
			return;
		}
		if (!visible) {
			return;
		}
		if (updown) {
			// The clip band runs from posY minus a quarter of the height to posY plus a quarter.
			// With height 80, the band is posY-20 to posY+20, and the image is drawn at posY+20,
			// or at posY-20 when rotated is set.
			DrawUtil.clipRect(g, posX - width / 2, posY - height / 4, width, height / 2);
			DrawUtil.drawImage(g, image, posX, posY + height / 4 - (rotated ? height / 2 : 0));
			DrawUtil.clearScreen(g);
		} else {
			if (rotated) {
				int x = posX;
				int y = posY;
				if (anchored) {
					if (right) {
						// Here "right" uses the full spare width and centered uses half of it.
						// With parentWidth 200 and bounds 100, that gives +100 and +50
						// respectively.
						x = posX + parentWidth - boundsWidth;
					} else if (centered) {
						x = posX + (parentWidth - boundsWidth) / 2;
					}
					if (bottom) {
						y = posY + parentHeight - boundsHeight;
					} else if (middle) {
						y = posY + (parentHeight - boundsHeight) / 2;
					}
				}
				DrawUtil.drawImageScaled(g, image, x, y, 120, 120, 90, rotate, false, false);
			} else {
				super.draw(g);
			}
		}
	}

	@Override // SpriteElement
	public final void readJSON(JSONObject json) throws JSONException {
		super.readJSON(json);
		// kind is set back to 2 after super.readJSON has run.
		kind = 2;
		updown = json.optBoolean("updown");
		String folder = json.optString("uiview", null);
		if (folder != null) {
			setUiView(folder);
		}
		GameState.trace();
	}

	@Override // Button
	public final void setPressed(boolean state) {
		super.setPressed(state);
		makeView();
	}

	@Override // Button
	public final int getHeight() {
		int height = super.getHeight();
		return updown ? height / 2 : height;
	}

	@Override // Button
	public final BitmapSource getUiModel() {
		return model;
	}

	@Override // SpriteElement
	public final void makeView() {
		GameState.trace();
		if (model != null) {
			model.makeView();
			image = model.image;
			model.release();
		} else {
			image = BitmapLoader.load(imageName);
		}
		if (scaleX != 100 || scaleY != 100 || alpha != 100 || rotate != 0
				|| mirrorX || mirrorY) {
			GameState.trace();
			BitmapSurface img = DrawUtil.renderScaled(this.image,
					scaleX, scaleY, alpha, rotate, mirrorX, mirrorY);
			img.setName(this.image.getName());
			this.image = img;
		}
		width = image.getWidth();
		height = image.getHeight();
		boundsWidth = width;
		boundsHeight = height;
	}

	@Override // SpriteElement 
	public final SpriteElement copy() {
		UiViewElement duplicate = new UiViewElement();
		if (uiview != null) {
			duplicate.setUiView(uiview);
			// setUiView loads a fresh model, which is then replaced by this element's model, so
			// both copies share it. Alpha, rotation, mirroring and anchoring keep their defaults
			// in the copy.
			duplicate.model = model;
		} else {
			duplicate.imageName = imageName;
		}
		duplicate.image = image;
		duplicate.posX = posX;
		duplicate.posY = posY;
		duplicate.boundsWidth = boundsWidth;
		duplicate.boundsHeight = boundsHeight;
		duplicate.width = width;
		duplicate.height = height;
		duplicate.scaleX = scaleX;
		duplicate.scaleY = scaleY;
		duplicate.updown = updown;
		duplicate.name = name;
		return duplicate;
	}

}
