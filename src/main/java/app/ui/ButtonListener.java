/*
 * Hears a release on a clickable element it was set on.
 */
package app.ui;

public interface ButtonListener {
	void onButtonClick(Button button);
}
