/*
 * Drives the app through each route that opens the pay screen and checks what confirm, cancel or
 * the back key leaves behind. Each test reaches an offer in one of four ways: two back keys on the
 * main screen, a tool button with its slot emptied, a time-out, or a level change. It then reads
 * GameInfo.payIndex, answers the screen with pay() and inspects GameSave.tools, the game's clock
 * and the dialog that follows. The base class resets the statics before each test, so counts start
 * from the defaults 2, 2, 2, 0, 1.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import app.ui.dialog.DialogManager;

import com.ralrilia.candy.sky.R;
import com.ralrilia.game.GameInfo;
import com.ralrilia.game.PayActivity;
import com.ralrilia.store.GameSave;
import com.ralrilia.store.GameSession;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PayTest extends GameTestBase {

	@Test
	public void theGiftOnTheMainScreenIsGivenOnlyOnConfirm() {
		start();
		// Two back presses on the main screen open the gift offer, which the asserts below show as
		// offer 9 with payShown set.
		back();
		back();
		assertEquals(9, GameInfo.payIndex);
		assertTrue(GameInfo.payShown);
		PayActivity pay = pay(true);
		View tip = pay.findViewById(R.id.skypay_tip_sky);
		// Drawables from separate getDrawable calls are separate objects, so their constant states
		// are compared to show the tip carries the background of offer 9.
		assertEquals(pay.getDrawable(R.drawable.skypay_bg_9).getConstantState(), tip.getBackground().getConstantState());
		assertTrue(pay.isFinishing());
		assertFalse(GameInfo.payShown);
		assertTrue(GameSave.paid);
		// Confirming raises the first three slots from the defaults 2, 2, 2 to 5, 6, 5 and leaves
		// the last two as they were.
		assertArrayEquals(new int[] { 5, 6, 5, 0, 1 }, GameSave.tools);
		assertEquals("tool_1.png", dialogImage("item0"));
		assertEquals("tool_0.png", dialogImage("item2"));
	}

	@Test
	public void aCancelledGiftChangesNothingAndOpensTheExitMenu() {
		start();
		back();
		back();
		pay(false);
		assertFalse(GameSave.paid);
		// After a cancel the tools still hold the defaults, and the dialog that opens is the exit
		// menu.
		assertArrayEquals(new int[] { 2, 2, 2, 0, 1 }, GameSave.tools);
		assertEquals("title_exit.png", dialogImage("title"));
	}

	@Test
	public void hintsBoughtAtZeroAreGivenAndOneIsUsedWhileTheGameWaits() {
		GameScreen game = enterGame();
		// Emptying the hint slot makes tishi open offer 6 instead of spending a hint.
		GameSave.tools[GameSave.toolSlot2] = 0;
		click("tishi");
		assertEquals(6, GameInfo.payIndex);
		// Pausing while the pay screen is up must neither pause the game nor open a dialog, as the
		// two asserts check.
		controller.pause();
		assertFalse(GameSession.paused);
		assertFalse(DialogManager.isShowing());
		pay(true);
		controller.resume();
		// Confirming gives 10 hints, and closing the dialog that follows spends one, leaving 9 and
		// marking a move in selectedPair.
		assertEquals(10, GameSave.tools[GameSave.toolSlot2]);
		click("libaoclose");
		assertEquals(9, GameSave.tools[GameSave.toolSlot2]);
		assertTrue(game.selectedPair[0] != null);
		assertFalse(DialogManager.isShowing());
	}

	@Test
	public void backOnThePayScreenCancelsItAndTheGamePausesAgain() {
		enterGame();
		GameSave.tools[GameSave.toolSlot2] = 0;
		click("tishi");
		// Builds the pay screen from the intent Main just started, as pay() does, but answers it
		// with the back key instead of a button.
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(pay.isFinishing());
		assertFalse(GameInfo.payShown);
		// Once the pay screen has been cancelled, pausing the activity does pause the game, unlike
		// while that screen was up.
		controller.pause();
		assertTrue(GameSession.paused);
	}

	@Test
	public void leavingTheAppWithoutThePayScreenPausesTheGame() {
		enterGame();
		controller.pause();
		assertTrue(GameSession.paused);
		assertEquals("title_pause.png", dialogImage("title"));
		controller.resume();
		assertFalse(GameSession.paused);
	}

	@Test
	public void aTimeOutWithoutBonusRoundsSellsThemAndConfirmStartsOne() {
		GameScreen game = enterGame();
		// A time-out with no bonus rounds opens offer 2; confirming gives 4 rounds and starts one
		// with a 20-second limit.
		timeOut(game);
		assertEquals(2, GameInfo.payIndex);
		pay(true);
		assertEquals(4, GameSave.tools[GameSave.toolSlot3]);
		assertEquals(20, game.timeLimitSec);
	}

	@Test
	public void aCancelledBonusRoundEndsTheGame() {
		GameScreen game = enterGame();
		timeOut(game);
		pay(false);
		// A cancel leaves the slot at 0 and shows the time-up dialog.
		assertEquals(0, GameSave.tools[GameSave.toolSlot3]);
		assertEquals("title_timeup.png", dialogImage("title"));
	}

	@Test
	public void livesBoughtAtZeroAreFour() {
		GameScreen game = enterGame();
		// One bonus round left means the time-out opens a dialog to close; with lives at 0,
		// tapping life then opens offer 12.
		GameSave.tools[GameSave.toolSlot3] = 1;
		GameSave.tools[GameSave.toolSlot4] = 0;
		timeOut(game);
		click("close");
		click("life");
		assertEquals(12, GameInfo.payIndex);
		pay(true);
		assertEquals(4, GameSave.tools[GameSave.toolSlot4]);
		assertEquals("title_lives.png", dialogImage("title"));
	}

	@Test
	public void theThirdLevelOpensWithAnOfferOfThirtySeconds() throws Exception {
		GameScreen game = enterGame();
		// Level index 1 with 22 cleared, so the three blocks the swap of (0, 2) and (0, 3) clears
		// reach the target and the third level begins.
		setField(game, "level", 1);
		setField(game, "clearedCount", 22);
		tap(game.blocks[2].getX(), game.blocks[2].getY());
		tap(game.blocks[3].getX(), game.blocks[3].getY());
		// Eight frames let the swap, the clear and the level change play out, and the offer opens
		// with no dialog over the board.
		frames(8);
		assertEquals(10, GameInfo.payIndex);
		assertFalse(DialogManager.isShowing());
		pay(true);
		// Confirming sets a 30-second limit and refills the clock to 30000 ms.
		assertEquals(30, game.timeLimitSec);
		assertEquals(30000, game.timeLeftMs);
	}
}
