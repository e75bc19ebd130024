package app.data;

import android.os.Process;
import android.util.Log;

import app.model.Block;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Shared game state: screen and design sizes, frame counters, logging, hit tests and HTTP.
 */
public final class GameState {
	private static final String TAG = "game";

	public static int screenWidth, screenHeight;
	public static int designWidth, designHeight;
	public static float scaleX, scaleY;
	public static int canvasWidth, canvasHeight;
	public static int frame;
	public static int tick;

	public static void log(String message) {
		Log.i(TAG, message);
	}

	/** Logs the calling place when verbose logging is on for the game's tag. */
	public static void trace() {
		if (Log.isLoggable(TAG, Log.VERBOSE)) {
			// Index 0 is trace itself; index 1 is the method that called it.
			Log.v(TAG, new Throwable().getStackTrace()[1].toString());
		}
	}

	/** Sends a request without waiting for its answer. */
	public static void sendRequest(final String url) {
		// One thread per request; the answer is only logged, and a failure logs null.
		new Thread(new Runnable() {
			@Override
			public void run() {
				log("request:" + url + " -> " + httpGet(url));
			}
		}).start();
	}

	/** Fetches a page; null when the request fails. */
	public static String httpGet(String url) {
		try {
			URL u = new URL(url);
			// the path may carry JSON: quote what a URL cannot hold
			URL quoted = new URI(u.getProtocol(), u.getAuthority(), u.getPath(), u.getQuery(), null).toURL();
			HttpURLConnection connection = (HttpURLConnection) quoted.openConnection();
			// Five seconds each for connecting and reading; a timeout ends in the catch and
			// returns null.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			// Any final status but 200 returns null without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			try (InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), "UTF-8");
			}
		} catch (Exception e) {
			log("httpGet " + url + ": " + e);
			return null;
		}
	}

	public static void forceExit() {
		// Ends the process at once; activity callbacks such as onDestroy do not run.
		Process.killProcess(Process.myPid());
	}

	public static boolean hitTest(Block block, int x, int y) {
		// The block's position is its centre and both edges count: with 68-pixel blocks a point up
		// to 34 pixels away on each axis hits.
		return Math.abs(x - block.getX()) <= Block.BLOCK_WIDTH / 2 && Math.abs(y - block.getY()) <= Block.BLOCK_HEIGHT / 2;
	}

	public static boolean hitTest(int x, int y, int w, int h, int px, int py) {
		// Half-open: x and y are inside, x + w and y + h are not.
		return px >= x && px < x + w && py >= y && py < y + h;
	}

	public static boolean inRange(int v, int lo, int hi, boolean inclusive) {
		return inclusive ? v >= lo && v <= hi : v > lo && v < hi;
	}
}
