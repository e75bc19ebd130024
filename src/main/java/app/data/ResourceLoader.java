/*
 * Reads a layout from the assets as JSON and turns each entry of its "list" into an element,
 * chosen by the entry's integer "kind". Each element then reads its own fields from that entry.
 * loadModel adds the layout's width and height. A missing file, bad JSON or unknown kind ends as
 * an IllegalArgumentException, so a broken layout fails when it is loaded and not later while
 * drawing.
 */
package app.data;

import app.ui.BitmapSource;
import app.ui.Button;
import app.ui.CountLabel;
import app.ui.FrameList;
import app.ui.ProgressBar;
import app.ui.SpriteElement;
import app.ui.TextElement;
import app.ui.UiViewElement;

import platform.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Layouts: JSON files under the assets' ui/ folder, each a "list" of elements by "kind". */
public final class ResourceLoader {
	public static BitmapSource currentStage;

	public static JSONObject loadJson(String name) {
		try {
			// The asset path is ui/<name>.json. If the asset is missing, readAsset gives null and
			// the String constructor throws, which is wrapped here along with parse errors.
			return new JSONObject(new String(BitmapLoader.readAsset("ui/" + name + ".json"), "UTF-8"));
		} catch (Exception e) {
			throw new IllegalArgumentException("layout " + name, e);
		}
	}

	public static List<Button> parseElements(JSONObject json) {
		List<Button> elements = new ArrayList<Button>();
		try {
			// The list order is kept, and BitmapSource draws in that order and hit-tests from the
			// end, so later entries sit on top.
			JSONArray list = json.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				// The element is created before reading, so each subclass's readJSON picks up its
				// own keys as well as x, y and name.
				Button element = create(item.getInt("kind"));
				element.readJSON(item);
				elements.add(element);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return elements;
	}

	private static Button create(int kind) {
		switch (kind) {
		case 1: return new SpriteElement();
		case 2: return new UiViewElement();
		case 3: return new CountLabel();
		case 4: return new ProgressBar();
		case 9: return new TextElement();
		case 11: return new FrameList();
		// For example, kind 5 matches no case and fails here.
		default: throw new IllegalArgumentException("kind " + kind);
		}
	}

	/** A layout of width "w" and height "h" whose elements makeView renders into one image. */
	public static BitmapSource loadModel(String folder) {
		JSONObject json = loadJson(folder);
		BitmapSource model = new BitmapSource();
		model.setElements(parseElements(json));
		// optInt gives 0 when "w" or "h" is absent.
		model.width = json.optInt("w");
		model.height = json.optInt("h");
		return model;
	}
}
