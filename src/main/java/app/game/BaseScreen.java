/*
 * Base for scenes whose buttons come from a layout. A subclass sets layoutName and sceneId, then
 * calls loadLayout to parse the layout into elements, wrap them in a stage and register the scene
 * with AudioHub. It then calls enter to publish the stage to ResourceLoader and build each
 * button's view. Touch handling goes through the stage: touch-down picks the focused button,
 * touch-move drops the focus once the finger leaves it, and touch-up hands the button to AudioHub.
 * drawAll paints the visible elements in list order.
 */
package app.game;

import app.scene.AudioHub;
import app.data.ResourceLoader;
import app.graphics.CanvasContext;
import app.input.TouchListener;
import app.ui.BitmapSource;
import app.ui.Button;
import app.ui.ButtonListener;

import java.util.List;

public abstract class BaseScreen implements TouchListener, ButtonListener {
	protected BitmapSource stage; 	    
	private List<Button> elements; 	    
	private Button focused; 	        

	protected String layoutName;	    
	protected int sceneId;		    
	public int state;		            
	public static int SCENE_MAIN=2;
	public static int SCENE_GAME=3;

	public BaseScreen() {
	}

	public static void init() {
	}

	public abstract void update();

	public void drawAll(CanvasContext g) {
		for (Button ui : elements) {
			if (ui.isVisible()) {
				ui.draw(g);
			}
		}
	}

	public abstract void onPause();

	@Override // TouchListener
	public void onTouchDown(int x, int y) {
		focused = stage.findAt(x, y);
		if (focused != null) {
			if (focused.touchListener != null) {
				focused.touchListener.onTouchDown(x, y);
			}
			focused.setPressed(true);
		}
	}

	@Override // TouchListener
	public void onTouchMove(int x, int y) {
		if (focused != null) {
			if (focused.touchListener != null) {
				focused.touchListener.onTouchMove(x, y);
			}
			// The buttons are compared by identity. Sliding onto another button, or onto empty
			// space where findAt returns null, unpresses and drops the focus, so the later
			// touch-up does nothing.
			Button another = stage.findAt(x, y);
			if (focused != another) {
				focused.setPressed(false);
				focused = null;
			}
		}
	}

	@Override // TouchListener
	public void onTouchUp(int x, int y) {
		if (focused != null) {
			if (focused.touchListener != null) {
				focused.touchListener.onTouchUp(x, y);
			}
			AudioHub.focused = focused;
			focused.setPressed(false);
		}
	}

	/**
	 * 	进入场景时调用
	 */
	public void onResume() {
		// Subclass hook (invoked when entering this scene).
	}

	/**
	 * 	退出场景时(手机back键)
	 */
	public void onBack() {
		AudioHub.instance.back();
	}

	public void onResult(boolean success){
	}

	/**
	 * This must run before enter and drawAll, because both iterate over elements, which stays null
	 * until it is set here.
	 */
	protected final void loadLayout() {
		elements = ResourceLoader.parseElements(ResourceLoader.loadJson(layoutName));
		stage = new BitmapSource();
		stage.setElements(elements);
		AudioHub.instance.register(this);
	}

	protected final void enter() {
		ResourceLoader.currentStage = stage;		
		for (final Button b : elements) {
			b.makeView();
		}
	}

	public final BitmapSource getStage() {
		return stage;
	}
	
	public final int getSceneId(){
		return sceneId;
	}
	

}
