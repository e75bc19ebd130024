/*
 * Holds the player's persistent progress in static fields and stores it as an encoded JSON blob in
 * preferences. load decodes the blob, or seeds starter tools and saves when none exists. It then
 * sends a launch request with device and channel details and parses the bundled configure.ini into
 * configJson, which downloadConfig can later replace from configUrl. save writes the same keys
 * load reads, so the two must change together.
 */
package com.ralrilia.store;

import app.data.GameState;

import platform.BitmapLoader;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameSave {

	public static boolean enabled = true;
	
	public static int playTimes;
	public static boolean paid;
	public static int[] tools = new int[5];
	
	public static int channelId = 4;
	public static String channelTag = "0";
	public static int version = 1;
	public static int flag = 0;
	public static boolean soundOn = true;
	
	public static int score;
	public static int day;
	public static int dailyCount;

	// the settings candy.server and candy.config point the server calls elsewhere
	public static String serverUrl = System.getProperty("candy.server", "http://203.0.113.10:809/");
	public static String configUrl = System.getProperty("candy.config", "http://203.0.113.10:8091/configure.ini");

	public static int toolSlot0 = 0;
	public static int toolSlot1 = 1;
	public static int toolSlot2 = 2;
	public static int toolSlot3 = 3;
	public static int toolSlot4 = 4;
	
	private static String saveKey = "candy";
	
	public static void load() {
		byte[] b = BitmapLoader.readPrefs(saveKey);
		// strip the leading and trailing padding bytes and undo the per-index shift
		if (b != null && b.length > 0) {
			// Worked example: stored bytes [p, 97, 99, q] decode to [97-0, 99-1] = [97, 98]. The
			// first and last bytes are dropped.
			byte[] b2 = new byte[b.length-2];
			for (int i = 0; i < b2.length; i++) {
				b2[i] = (byte) (b[i+1]-i);
			}
			b = b2;
		} else {
			b = null;
		}
		
		if (b != null) {
			try {
				JSONObject data = new JSONObject(new String(b));
				// getInt and getBoolean throw if a key is missing, which stops reading and leaves
				// later fields at their current values. score, day and da use opt methods and fall
				// back to 0.
				playTimes = data.getInt("times");
				paid  = data.getBoolean("pay");
				for (int i = 0; i < tools.length; i++) {
					tools[i] = data.getInt("tool" + i);
				}
				score = data.optInt("score");
				day = data.optInt("day");
				dailyCount = data.optInt("da", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// With no usable save, tools 0, 1 and 2 start at two, tool 4 at one and tool 3 at
			// zero. That state is saved at once.
			tools[0] = 2;
			tools[toolSlot2] = 2;
			tools[toolSlot1] = 2;
			tools[toolSlot4] = 1;
			save();
		}
		
		JSONObject dataFirst = new JSONObject();
		try {
			dataFirst.put("imei", BitmapLoader.getImei());
			dataFirst.put("contentType", 3);
			dataFirst.put("game", 0);
			dataFirst.put("c", channelId);
			dataFirst.put("c2", channelTag);
			dataFirst.put("v", version);
			// The JSON text is appended to serverUrl. first is true exactly when no decoded save
			// existed.
			dataFirst.put("first", b == null);
			GameState.sendRequest(serverUrl + dataFirst.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The bundled config is parsed on every load, so configJson is set even if downloadConfig
		// is never called or fails.
		String configStr = new String(BitmapLoader.readAsset("configure.ini")); 
		try {
			configJson = new JSONObject(configStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static JSONObject configJson;
	
	public static void downloadConfig() {
		String config = GameState.httpGet(configUrl);
		GameState.log("down:" + config);
		// A null reply and unparsable JSON both show the same error toast and leave the previous
		// configJson unchanged.
		if (config == null) {
			BitmapLoader.showToast("下载配置文件出错");
		} else {
			try {
				configJson = new JSONObject(config);
				BitmapLoader.showToast("下载成功");
			} catch (JSONException e) {
				e.printStackTrace();
				BitmapLoader.showToast("下载配置文件出错");
			}
		}
	}
	
	public static void save() {
		JSONObject data = new JSONObject();
		try {
			data.put("times", playTimes);
			data.put("pay", paid);
			for (int i = 0; i < tools.length; i++) {
				data.put("tool" + i, tools[i]);
			}
			data.put("score", score);
			data.put("day", day);
			data.put("da", dailyCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GameState.log("save:" + data.toString());
		
		// pad with one byte on each side and shift every byte by its index
		byte[] b = data.toString().getBytes();
		byte[] b2 = new byte[b.length+2];
		// The two padding bytes come from the clock and carry no data, since load drops them.
		b2[0] = (byte) (System.currentTimeMillis()%124);
		b2[b2.length-1] = (byte) (System.currentTimeMillis()%127);
		// Each byte is shifted up by its index with byte wraparound. This is the inverse of the
		// subtraction in load, so [97, 98] is stored as 97 and 99.
		for (int i = 0; i < b.length; i++) {
			b2[i+1] = (byte) (b[i]+i);
		}
		BitmapLoader.writePrefs(saveKey, b2);
	}
}
