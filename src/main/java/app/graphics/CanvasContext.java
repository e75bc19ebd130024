package app.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;

/** A canvas and the paint that draws on it. */
public final class CanvasContext {
	private Canvas canvas;
	private Paint paint = new Paint();

	/** A context that draws onto the surface's bitmap. */
	public static CanvasContext create(BitmapSurface surface) {
		CanvasContext context = new CanvasContext();
		// Drawing on this canvas changes the surface's bitmap itself.
		context.canvas = new Canvas(surface.getBitmap());
		return context;
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public Paint getPaint() {
		return paint;
	}

	/**
	 * Every later draw through this context uses the new paint.
	 */
	public void setPaint(Paint paint) {
		this.paint = paint;
	}
}
