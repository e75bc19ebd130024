/*
 * Main menu scene. The constructor loads the "fengye" layout, enters it, and sets up the daily
 * reward table and four swaying slot images. onResume shows the daily dialog when the day of the
 * month has changed; clicking "lingqu" grants that day's reward and advances the counter. onResult
 * grants a fixed bundle on success and otherwise shows the exit dialog. onBack either calls
 * GameInfo.startPay or shows that same exit dialog, and a touch-up inside a fixed square switches
 * to the game scene.
 */
package app.game;

import app.scene.AudioHub;
import app.data.GameState;
import app.graphics.BitmapSurface;
import app.graphics.CanvasContext;
import app.graphics.DrawUtil;
import app.ui.BitmapSource;
import app.ui.Button;
import app.ui.SpriteElement;
import app.ui.dialog.DialogBuilder;
import app.ui.dialog.DialogManager;
import app.ui.dialog.RewardPanel;
import app.util.Analytics;
import com.ralrilia.game.GameInfo;
import com.ralrilia.store.GameSave;
import com.ralrilia.store.GameSession;

import java.util.Calendar;

public final class MainScreen extends BaseScreen implements Runnable {
	public MainScreen() {
		sceneId=SCENE_MAIN;
		layoutName="fengye";
		loadLayout();
		enter();
		new Thread(this).start();
		// 每日奖励
		slotTypes = new int[] { 0, GameSave.toolSlot2, GameSave.toolSlot1, GameSave.toolSlot1, 0, GameSave.toolSlot2,
				GameSave.toolSlot1, };
		// slotTypes and slotCounts are parallel tables indexed by GameSave.dailyCount. For
		// example, index 3 gives 3 of the tool in slotTypes[3], which is GameSave.toolSlot1.
		slotCounts = new int[] { 2, 2, 2, 3, 5, 5, 5, };
		slotImages = new BitmapSurface[4];
		
		Analytics.loadImages("",slotImages);
		slots = new Slot[4];
		int i = 0;
		while (i < slots.length) {
			slots[i] = new Slot(this);
			slots[i].image = slotImages[i];
			i++;
		}
	}

	private void showExitMenu() {
		DialogBuilder dialogHost = new DialogBuilder();
		dialogHost.setLayout("exit");
		dialogHost.inflate();
		dialogHost.attach();
		BitmapSource dialog = dialogHost.getRoot();
		DialogManager.show(dialogHost, "");
		dialog.find("close").setListener(this);
		dialog.find("quit_ok").setListener(this);
	}



	@Override
	public final void update() {
	}

	@Override
	public final void onButtonClick(final Button button) {
		final String str = button.name;
		if (str.equals("lingqu")) {
			DialogManager.closeCurrent();
			// 添加奖池逻辑。
			RewardPanel libao = new RewardPanel();

			// The reward is chosen before the count is incremented. With dailyCount 4 the player
			// gets 5 of tools[0], and the count moves to 5.
			libao.setSecondReward(slotTypes[GameSave.dailyCount], slotCounts[GameSave.dailyCount]);
			GameSave.tools[slotTypes[GameSave.dailyCount]] = GameSave.tools[slotTypes[GameSave.dailyCount]]
					+ slotCounts[GameSave.dailyCount];
			libao.show(this);
			GameSave.dailyCount++;
			// The clamp keeps the index inside the seven-entry tables. After the last day, every
			// further claim repeats the final reward, 5 of GameSave.toolSlot1.
			if (GameSave.dailyCount > slotCounts.length - 1) {
				GameSave.dailyCount = slotCounts.length - 1;
			}

		} else if (str.equals("close") || str.equals("libaoclose")) {
			DialogManager.closeCurrent();
		} else if (str.equals("quit_ok")) {
			GameSession.shutdown();			
		}
	}

	private  int[] slotTypes;
	private  int[] slotCounts;
	private  BitmapSurface[] slotImages;
	private Slot[] slots;

	@Override
	public final void drawAll(final CanvasContext g) {
		super.drawAll(g);

		// Positions are reset on every frame, so only offset, direction and step carry over
		// between draws.
		slots[0].x = 147;
		slots[0].y = 281;
		slots[1].x = 269;
		slots[1].y = 312;
		slots[2].x = 47;
		slots[2].y = 330;
		slots[3].x = 346;
		slots[3].y = 290;
		for (final Slot slot : slots) {
			DrawUtil.drawImageTransformed(g, slot.image, slot.x, slot.y, 100, 100, 100, slot.offset, false, false,
					slot.image.getWidth() / 2, 0);

			// (Math.random()*100) % 20 lies in 0 to under 20, so after the int cast the swing
			// limit is 10 to 29. A new limit is drawn for each slot on each frame.
			int min = (int) (10 +Math.random()*100 % 20);
			// Direction 0 grows the offset and direction 1 shrinks it. Once the offset passes the
			// limit, the direction flips. For example, offset 15 against limit 12 in direction 0
			// flips to direction 1, and the next step brings it to 14.
			if ((slot.direction == 0 && slot.offset > min) || (slot.direction == 1 && slot.offset < -min)) {
				slot.direction = (slot.direction + 1) % 2;
				slot.step = 1;
			}

			if (slot.direction == 0) {
				slot.offset += slot.step;
			} else {
				slot.offset -= slot.step;
			}

		}
	}


	@Override
	public final void onPause() {
		AudioHub.instance.pause(sceneId);
	}

	@Override
	public final void onResult(boolean success) {
		
		if(success){
			DialogManager.hideAll();
			RewardPanel panel = new RewardPanel();
			panel.show(this);

			panel.setFirstReward(GameSave.toolSlot1, 4);
			panel.setSecondReward(GameSave.toolSlot2, 3);
			panel.setThirdReward(0, 3);

			GameSave.tools[GameSave.toolSlot1] = GameSave.tools[GameSave.toolSlot1] + 4;
			GameSave.tools[GameSave.toolSlot2] = GameSave.tools[GameSave.toolSlot2] + 3;
			GameSave.tools[0] = GameSave.tools[0] + 3;
		}else{
			DialogManager.hideAll();
			showExitMenu();
		}
	}

	@Override
	public final void onResume() {
		GameState.log("MainScreen onResume");

		// Only the day of the month is compared with the saved day. When they differ, the new day
		// is stored and saved below, so the dialog shows once for that day.
		int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		if (GameSave.day != dayOfMonth) {
			GameSave.day = dayOfMonth;
			DialogBuilder dialogHost = new DialogBuilder();
			dialogHost.setLayout("daily");

			dialogHost.inflate();

			// Days 1 to dailyCount are marked as claimed by changing the image names of the
			// "itemN" and "N" elements.
			for (int h = 1; h <= GameSave.dailyCount; h++) {
				SpriteElement image = (SpriteElement) dialogHost.getRoot().find("item" + h);
				image.imageName = "dg_1.png";

				SpriteElement light = (SpriteElement) dialogHost.getRoot().find("" + h);
				light.imageName = "dg_done.png";
			}
			dialogHost.attach();

			BitmapSource dialog = dialogHost.getRoot();
			dialog.find("lingqu").setListener(this);

			GameSave.save();

		}
	}

	@Override
	public final void onTouchUp(int x, int y) {
		super.onTouchUp(x, y);
		// The hit box starts at 190,370 and is 100 by 100. The base handler runs first, so the
		// pressed button is released before the switch.
		if (GameState.hitTest(190, 370, 100, 100, x, y)) {
			Analytics.track("paddle_hit");
			AudioHub.instance.switchTo(new GameScreen().sceneId);
		}
	}

	@Override
	public final void onBack() {
		if (!GameSave.paid) {
			GameInfo.startPay(9);
		} else {
			showExitMenu();
		}
	}

	@Override
	public final void run() {

	}



}
