package app.input;

/** Where the current touch went down, in design coordinates. */
public final class TouchInput {
	/**
	 * Set by AudioHub on each touch-down; moves do not change it.
	 */
	public static int downX;
	public static int downY;
}
