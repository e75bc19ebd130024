package app.ui;

import app.graphics.CanvasContext;
import app.input.TouchListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base of every layout element. An element is drawn centred on (posX, posY); a clickable one
 * reports a release on it to its listener.
 */
public abstract class Button implements Cloneable {
	public int kind;
	public String name;
	public String eventName;
	public String action;
	public Object tag;
	/**
	 * False until setListener; findAt skips elements that are not clickable.
	 */
	public boolean clickable;
	public boolean visible = true;
	public boolean pressed;
	public TouchListener touchListener;
	public ButtonListener listener;

	public int posX, posY;
	public int boundsWidth, boundsHeight;
	public int boxWidth, boxHeight;
	public int parentWidth, parentHeight;
	public boolean anchored, right, centered, bottom, middle;
	public boolean sized, rotated;
	public int frameDelay;

	public abstract void draw(CanvasContext g);

	public static String kindName(int kind) {
		switch (kind) {
		case 1: return "sprite";
		case 2: return "uiview";
		case 3: return "label";
		case 4: return "progress";
		case 9: return "text";
		case 11: return "frames";
		default: return "kind" + kind;
		}
	}

	public void readJSON(JSONObject json) throws JSONException {
		// "x" and "y" are required and give the centre.
		setPosition(json.getInt("x"), json.getInt("y"));
		// Without a name, find cannot reach the element.
		name = json.optString("name", null);
	}

	public void load(JSONObject json) throws JSONException {
		readJSON(json);
	}

	/** Builds what the element shows from what it has read. */
	public void makeView() {
	}

	public Button duplicate() {
		return copy();
	}

	/**
	 * A shallow copy: it shares listener, tag and any lists or images with the original.
	 */
	public Button copy() {
		try {
			return (Button) clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen, since Button implements Cloneable.
			throw new AssertionError(e);
		}
	}

	public void release() {
	}

	/** Called with true while a touch holds the element, with false when it lets go. */
	public void setPressed(boolean state) {
		pressed = state;
	}

	public int getWidth() {
		// 0 until a subclass sets it; contains then hits only the exact centre.
		return boundsWidth;
	}

	public int getHeight() {
		return boundsHeight;
	}

	public BitmapSource getUiModel() {
		return null;
	}

	public void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	/** The listener hears a release on this element under its eventName (by default its name). */
	public void setListener(ButtonListener listener) {
		this.listener = listener;
		clickable = true;
		// eventName is copied from name only once, so a later change of name is not followed.
		if (eventName == null) {
			eventName = name;
		}
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setFrameDelay(int delay) {
		frameDelay = delay;
	}

	/** Whether (x, y) lies on the element. */
	public boolean contains(int x, int y) {
		// Both edges count: a 100-wide element at posX 50 contains x from 0 to 100.
		return Math.abs(x - posX) <= getWidth() / 2 && Math.abs(y - posY) <= getHeight() / 2;
	}
}
