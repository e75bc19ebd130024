/*
 * Checks FrameList together with AnimatedSprite: sprites loaded from JSON, what a sprite shows
 * before its first keyframe, and that copies made by snapshot() and duplicate() keep their turning
 * and their layout. Each test starts Main before building any sprite.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.data.GameState;
import app.game.GameTestBase;
import app.graphics.BitmapSurface;
import app.graphics.CanvasContext;

import com.ralrilia.anim.AnimatedSprite;

import org.json.JSONObject;
import org.junit.Test;

public class FrameListTest extends GameTestBase {

	private AnimatedSprite sprite(String json) throws Exception {
		AnimatedSprite sprite = new AnimatedSprite(new FrameList());
		sprite.load(new JSONObject(json));
		return sprite;
	}

	@Test
	public void beforeItsFirstKeyframeASpriteShowsNothing() throws Exception {
		start();
		AnimatedSprite sprite = sprite("{\"img\":\"go.png\",\"list\":[{\"index\":2,\"x\":0,\"y\":0},{\"index\":5,\"x\":10,\"y\":0}]}");
		// The keyframes begin at index 2, so rewinding to frame 0 falls before the first one and
		// currentFrame is null.
		sprite.rewind(0);
		assertNull(sprite.currentFrame());
	}

	@Test
	public void aCopyOfATurningSpriteKeepsTurning() throws Exception {
		start();
		AnimatedSprite copy = sprite("{\"img\":\"go.png\",\"rotate\":10,\"list\":[{\"index\":0,\"x\":0,\"y\":0}]}").snapshot();
		// With rotate 10 and tick set to 3, drawing the copy turns its frame to 3 x 10 = 30.
		GameState.tick = 3;
		copy.drawAt(CanvasContext.create(new BitmapSurface(10, 10, true)), 0, 0);
		assertEquals(30, copy.currentFrame().rotation);
	}

	@Test
	public void aCopyOfAnAnimationLoadsItsLayoutAndStandsWhereTheOriginalDoes() throws Exception {
		start();
		FrameList go = new FrameList();
		go.readJSON(new JSONObject("{\"x\":100,\"y\":200,\"name\":\"go\",\"file\":\"go\"}"));
		go.makeView();
		// The copy must build a view as wide as the original's and keep its y of 200 and its name.
		FrameList copy = (FrameList) go.duplicate();
		copy.makeView();
		assertEquals(go.getWidth(), copy.getWidth());
		assertEquals(200, copy.posY);
		assertEquals("go", copy.name);
	}
}
