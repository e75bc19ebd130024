package app.ui;

import app.graphics.BitmapSurface;
import app.graphics.CanvasContext;

import java.util.List;

/** A stage of elements; makeView also renders them into one image of width x height. */
public final class BitmapSource {
	public BitmapSurface image;
	public int width, height;
	private List<Button> elements;

	public void setElements(List<Button> elements) {
		this.elements = elements;
	}

	public List<Button> getElements() {
		return elements;
	}

	public Button find(String name) {
		for (Button b : elements) {
			// name must not be null; elements that have no name never match.
			if (name.equals(b.name)) {
				return b;
			}
		}
		return null;
	}

	/** The topmost visible clickable element at (x, y), or null. */
	public Button findAt(int x, int y) {
		// From the end: later elements are drawn over earlier ones, so the first hit is the
		// topmost.
		for (int i = elements.size() - 1; i >= 0; i--) {
			Button b = elements.get(i);
			if (b.clickable && b.isVisible() && b.contains(x, y)) {
				return b;
			}
		}
		return null;
	}

	public void draw(CanvasContext g) {
		for (Button b : elements) {
			if (b.isVisible()) {
				b.draw(g);
			}
		}
	}

	public void makeView() {
		for (Button b : elements) {
			b.makeView();
		}
		// A new surface on every call, drawn only after every element's makeView has run.
		image = new BitmapSurface(width, height, true);
		image.drawElements(elements);
	}

	public void release() {
		for (Button b : elements) {
			b.release();
		}
	}
}
