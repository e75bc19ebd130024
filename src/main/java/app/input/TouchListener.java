/*
 * Receives one touch in design coordinates: down, any moves, then up.
 */
package app.input;

public interface TouchListener {
	void onTouchDown(int x, int y);

	void onTouchMove(int x, int y);

	void onTouchUp(int x, int y);
}
