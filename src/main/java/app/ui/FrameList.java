/*
 * Button that plays a multi-sprite animation described by a JSON file. readJSON records the
 * position, name and file. makeView loads the file once, builds one AnimatedSprite per "list"
 * entry and sets maxFrame to the longest frame count. draw either drives every sprite from a
 * shared frame index while playing, or lets each sprite advance on its own, and then draws them
 * all at the element position. duplicate copies the settings and sprite snapshots without reading
 * the file.
 */
package app.ui;

import app.data.GameState;
import app.data.ResourceLoader;
import app.graphics.CanvasContext;
import com.ralrilia.anim.AnimatedSprite;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FrameList extends Button {
	private String layoutPath;

	public boolean alignBottom;	  
	public boolean alignMiddle;	  
	public boolean alignCentered;
	public boolean alignRight;
	private boolean playing; 	
	private boolean loop; 		
	private boolean finished; 	
	private int maxFrame; 	    
	private int frameIndex; 	
	public boolean mirror;      

	private List<AnimatedSprite> children; 	    

	private JSONObject config;

	public FrameList() {
		kind = 11;
		children = new LinkedList<AnimatedSprite>();
		boundsWidth = 50;
		boundsHeight = 50;
	}

	@Override // Button
	public final void draw(CanvasContext g) {
		// While playing, all children show the same frame. frameIndex runs from 0 to maxFrame,
		// then either wraps to 0 when looping or parks at maxFrame+1 and sets finished. For
		// example, with maxFrame 3 and no loop, frames 0 to 3 are set and then the cursor stays at
		// 4.
		if (playing) {
			for (AnimatedSprite element : children) {
				element.setFrameCursor(frameIndex);
			}
			frameIndex++;
			if (frameIndex > maxFrame) {
				if (loop) {
					frameIndex = 0;
				} else {
					frameIndex = maxFrame + 1;
					finished = true;
				}
			}
		} else {
			// When not playing, finished means that every child reports finished. An empty list
			// counts as finished.
			if (!loop) {
				boolean allFinished = true;
				for (AnimatedSprite element : children) {
					if (!element.finished) {
						allFinished = false;
						break;
					}
				}
				finished = allFinished;
				if (finished) {
					GameState.trace();
				}
			}
			for (AnimatedSprite element : children) {
				element.advance(loop);
			}
		}
		for (AnimatedSprite element : children) {
			element.drawAt(g, posX, posY);
		}
	}

	public final void setLayoutPath(String filename) {
		layoutPath = filename;
		finished = false;
	}

	@Override // Button
	public final void readJSON(JSONObject json) throws JSONException {
		setPosition(json.getInt("x"), json.getInt("y"));
		name = json.optString("name", null);
		setLayoutPath(json.getString("file"));
	}

	@Override // Button
	public final int getHeight() {
		// Before makeView fills the children, the size falls back to 50, matching the constructor
		// bounds. Scale is a percentage: scaleY 50 on a sprite 200 high gives 100.
		if (children.isEmpty()) {
			return 50;
		}
		AnimatedSprite anim = children.get(0);
		if (anim.currentFrame() != null) {
			return (anim.currentFrame().scaleY * anim.height) / 100;
		}
		return 0;
	}

	@Override // Button
	public final int getWidth() {
		if (children.isEmpty()) {
			return 50;
		}
		AnimatedSprite anim = children.get(0);
		if (anim.currentFrame() != null) {
			return (anim.currentFrame().scaleX * anim.width) / 100;
		}
		return 0;
	}

	@Override // Button
	public final void makeView() {
		frameIndex = 0;
		finished = false;
		for (AnimatedSprite anim : children) {
			anim.finished = false;
			anim.rewind(0);
		}
		// The config is cached after the first load. Later makeView calls rebuild the children
		// from the same JSON, even if setLayoutPath has been given a new file since.
		if (config == null) {
			config = ResourceLoader.loadJson(layoutPath);
		}
		children.clear();
		maxFrame = 0;
		try {
			JSONArray array = config.getJSONArray("list");
			playing = config.optBoolean("", false);
			loop = config.optBoolean("loop", true);
			mirror = config.optBoolean("mirrox", false);
			alignRight = config.optBoolean("right", false);
			alignCentered = config.optBoolean("", false);
			alignBottom = config.optBoolean("bottom", false);
			alignMiddle = config.optBoolean("", false);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonChild = array.getJSONObject(i);
				AnimatedSprite anim = new AnimatedSprite(this);
				anim.load(jsonChild);
				anim.setFrameDelay(22);
				children.add(anim);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		for (AnimatedSprite anim : children) {
			anim.rewind(0);
			if (maxFrame < anim.frameCount()) {
				maxFrame = anim.frameCount();
			}
		}
	}

	@Override // Button
	public final Button duplicate() {
		final FrameList duplicate = new FrameList();
		duplicate.alignBottom = alignBottom;
		duplicate.alignRight = alignRight;
		duplicate.alignCentered = alignCentered;
		duplicate.alignMiddle = alignMiddle;
		duplicate.playing = playing;
		duplicate.loop = loop;
		duplicate.mirror = mirror;
		duplicate.maxFrame = maxFrame;
		duplicate.layoutPath = layoutPath;
		duplicate.setPosition(posX, posY);
		duplicate.name = name;
		// config is not copied, so the duplicate's makeView loads the file at layoutPath again.
		for (int i = 0; i < children.size(); i++) {
			AnimatedSprite anim = children.get(i).snapshot();
			duplicate.children.add(anim);
		}
		duplicate.tag = tag;
		return duplicate;
	}

}
