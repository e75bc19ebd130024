package platform;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;

import app.data.GameState;
import app.graphics.BitmapSurface;

import com.ralrilia.game.Main;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's files: images and data from the assets, the save file, toasts and the device id.
 */
public final class BitmapLoader {

	public static BitmapSurface load(String name) {
		try (InputStream in = Main.instance.getAssets().open(name)) {
			// decodeStream yields null for a file that is not an image; that null is passed on as
			// it is.
			return new BitmapSurface(BitmapFactory.decodeStream(in), name);
		} catch (IOException e) {
			GameState.log("no image " + name);
			// A missing file gives null and is only logged, so callers must check for it.
			return null;
		}
	}

	public static byte[] readAsset(String name) {
		try (InputStream in = Main.instance.getAssets().open(name)) {
			// Reads the whole asset into memory.
			return in.readAllBytes();
		} catch (IOException e) {
			GameState.log("no asset " + name);
			return null;
		}
	}

	/** The bytes saved under key, or null when nothing was saved. */
	public static byte[] readPrefs(String key) {
		try (InputStream in = Main.instance.openFileInput(key)) {
			return in.readAllBytes();
		} catch (FileNotFoundException e) {
			// Nothing saved yet is not an error and is not logged.
			return null;
		} catch (IOException e) {
			GameState.log("readPrefs " + key + ": " + e);
			return null;
		}
	}

	public static void writePrefs(String key, byte[] data) {
		// MODE_PRIVATE replaces any earlier file under key; a failed write is only logged.
		try (OutputStream out = Main.instance.openFileOutput(key, Context.MODE_PRIVATE)) {
			out.write(data);
		} catch (IOException e) {
			GameState.log("writePrefs " + key + ": " + e);
		}
	}

	/** Shows text on the UI thread, through Main's handler. */
	public static void showToast(String text) {
		// Can be called from any thread: Main's handler gets message 1 with the text.
		Main.instance.handler.obtainMessage(1, text).sendToTarget();
	}

	public static String getImei() {
		try {
			// Without the phone permission getDeviceId throws SecurityException, which gives an
			// empty string.
			return ((TelephonyManager) Main.instance.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			return "";
		}
	}
}
