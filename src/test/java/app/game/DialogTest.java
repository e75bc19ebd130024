/*
 * Drives the game through its dialogs by clicking elements by name, tapping and pressing back.
 * Each test then checks the images of the top dialog, whether any dialog is open, and the counts
 * saved in GameSave.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import app.scene.AudioHub;
import app.ui.dialog.DialogManager;

import com.ralrilia.store.GameSave;

import org.junit.Test;

public class DialogTest extends GameTestBase {

	@Test
	public void theDailyGiftIsClaimedOnceADayAndTheClaimedDaysShow() {
		start();
		assertEquals("dg_0.png", dialogImage("item1"));
		click("lingqu");
		assertEquals(4, GameSave.tools[0]);
		assertEquals(1, GameSave.dailyCount);
		assertEquals("tool_0.png", dialogImage("item1"));
		click("libaoclose");
		assertFalse(DialogManager.isShowing());

		// Moving the saved day back lets the relaunch count as a new day, so the gift can be
		// claimed a second time.
		GameSave.day = 0;
		controller.pause().stop().destroy();
		start();
		assertEquals("dg_1.png", dialogImage("item1"));
		// Element "1" marks the first day as already claimed.
		assertEquals("dg_done.png", dialogImage("1"));
		assertEquals("dg_0.png", dialogImage("item2"));
		click("lingqu");
		assertEquals(4, GameSave.tools[GameSave.toolSlot2]);
		assertEquals(2, GameSave.dailyCount);
	}

	@Test
	public void thePaidPlayersBackKeyOpensTheExitMenu() {
		start();
		// An unpaid player's back key opens no dialog; once paid is set, it opens the exit menu.
		back();
		assertFalse(DialogManager.isShowing());
		GameSave.paid = true;
		back();
		assertEquals("title_exit.png", dialogImage("title"));
		click("close");
		assertFalse(DialogManager.isShowing());
		back();
		click("quit_ok");
		assertTrue(main.isFinishing());
	}

	@Test
	public void theBackKeyLeavesTheLevelHintOpen() {
		start();
		click("lingqu");
		click("libaoclose");
		// After the tap the level hint is open. Back leaves it showing because dismissDialog
		// closes only a cancelable dialog.
		tap(240, 420);
		back();
		assertEquals("title_tip.png", dialogImage("title"));
	}

	@Test
	public void thePauseDialogResumesAddsTimeAndSwitchesTheSound() throws Exception {
		GameScreen game = enterGame();
		MediaPlayer music = (MediaPlayer) field(main, "bgMusic");
		click("pause");
		assertEquals("title_pause.png", dialogImage("title"));
		click("sound");
		assertFalse(GameSave.soundOn);
		assertFalse(music.isPlaying());
		assertEquals("sound_off.png", dialogImage("sound"));
		click("resume");
		assertFalse(DialogManager.isShowing());
		// Resuming also unlocks the game's input.
		assertFalse((Boolean) field(game, "inputLocked"));

		back();
		// Reopening the pause dialog with back still shows the sound as off.
		assertEquals("sound_off.png", dialogImage("sound"));
		click("add10");
		assertFalse(DialogManager.isShowing());
		// add10 closes the dialog and raises the time limit to 70 seconds.
		assertEquals(70, game.timeLimitSec);
		assertEquals(1, GameSave.tools[GameSave.toolSlot1]);
	}

	@Test
	public void quittingTheGameLeadsBackToTheMainScreen() {
		enterGame();
		click("pause");
		click("quit");
		assertEquals("title_quit.png", dialogImage("title"));
		click("close");
		assertEquals("title_pause.png", dialogImage("title"));
		click("quit");
		click("quit_ok");
		assertFalse(DialogManager.isShowing());
		assertTrue(AudioHub.instance.getScreen() instanceof MainScreen);
	}

	@Test
	public void aBonusRoundOnTimeUpGivesTwentySeconds() {
		GameScreen game = enterGame();
		GameSave.tools[GameSave.toolSlot3] = 1;
		timeOut(game);
		assertEquals("title_revive.png", dialogImage("title"));
		click("ok");
		assertFalse(DialogManager.isShowing());
		// Accepting the bonus round spends the one item in toolSlot3 and sets the limit to 20
		// seconds. After 30 frames the game is playing again.
		assertEquals(0, GameSave.tools[GameSave.toolSlot3]);
		assertEquals(20, game.timeLimitSec);
		frames(30);
		assertEquals(game.statePlaying, game.playState);
	}

	@Test
	public void theTimeUpDialogKeepsTheBestScoreAndPlaysAgain() throws Exception {
		GameScreen game = enterGame();
		// The offset of 1119 shows a score of 120, which becomes the best score. After "again" the
		// offset is back to 999.
		setField(game, "scoreOffset", 999 + 120);
		GameSave.tools[GameSave.toolSlot3] = 1;
		timeOut(game);
		// Closing the bonus offer leads on to the time-up dialog.
		click("close");
		assertEquals("title_timeup.png", dialogImage("title"));
		assertEquals(120, GameSave.score);
		int plays = GameSave.playTimes;
		click("again");
		assertEquals(plays + 1, GameSave.playTimes);
		assertEquals(999, field(game, "scoreOffset"));
		assertEquals("title_tip.png", dialogImage("title"));
	}

	@Test
	public void aLifeLeadsToTheLivesDialogAndItsTenMoreSeconds() {
		GameScreen game = enterGame();
		GameSave.tools[GameSave.toolSlot3] = 1;
		timeOut(game);
		click("close");
		click("life");
		assertEquals("title_uselife.png", dialogImage("title"));
		// Closing the use-life dialog returns to the time-up dialog, which is still open beneath
		// it.
		click("close");
		assertEquals("title_timeup.png", dialogImage("title"));
		click("life");
		click("ok");
		assertEquals(0, GameSave.tools[GameSave.toolSlot4]);
		assertEquals("title_lives.png", dialogImage("title"));
		click("over_add10");
		assertEquals(1, GameSave.tools[GameSave.toolSlot1]);
		assertEquals("title_tip.png", dialogImage("title"));
		setBoard(game, false); // the new board is random: lines on it could win the level in these frames
		click("ok");
		frames(40);
		// Ten more seconds through over_add10 also give a limit of 70.
		assertEquals(70, game.timeLimitSec);
	}
}
