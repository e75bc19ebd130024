/*
 * Checks board play on GameScreen: the level clock, swaps that clear or swing back, falling and
 * refilling, the reset when no move is left, the hint tool and the step to the next level. Each
 * test lays the fixed board from the base setBoard, so every block type is known, and the local
 * overload also zeroes clearedCount. Blocks are indexed as row * 7 + col on the 7 x 7 board, and a
 * move is made by tapping two blocks and running frames.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.model.Block;
import app.ui.dialog.DialogManager;

import com.ralrilia.store.GameSave;

import org.junit.Test;

public class PlayTest extends GameTestBase {
	private GameScreen game;

	/**
	 * clearedCount is zeroed after the board is laid, so each count checked below starts from 0.
	 */
	private void setBoard(boolean withMove) throws Exception {
		setBoard(game, withMove);
		setField(game, "clearedCount", 0);
	}

	/**
	 * Taps each block at its drawn position, then runs 5 frames so the swap can play out.
	 */
	private void swap(int from, int to) {
		tap(game.blocks[from].getX(), game.blocks[from].getY());
		tap(game.blocks[to].getX(), game.blocks[to].getY());
		frames(5);
	}

	@Test
	public void theLevelStartsBehindItsHintAndItsClockRunsOnlyOnceTheHintIsClosed() throws Exception {
		start();
		click("lingqu");
		click("libaoclose");
		tap(240, 420);
		game = (GameScreen) app.scene.AudioHub.instance.getScreen();
		setBoard(true);
		assertEquals("title_tip.png", dialogImage("title"));
		// Forty frames with the hint still open leave the clock at its full 60000 ms.
		frames(40);
		assertEquals(60000, game.timeLeftMs);
		click("ok");
		frames(1);
		long before = game.timeLeftMs;
		// The assert below needs at least 100 ms taken off the clock, and the clock follows real
		// elapsed time, so the test sleeps rather than only idling the looper.
		Thread.sleep(100);
		frames(1);
		assertEquals(game.statePlaying, game.playState);
		assertTrue(game.timeLeftMs <= before - 100);
	}

	@Test
	public void aSwapThatLinesUpThreeClearsThemAndScores() throws Exception {
		game = enterGame();
		setBoard(true);
		int cleared = (Integer) field(game, "clearedCount");
		int score = (Integer) field(game, "scoreOffset");
		// Swapping (0, 2) and (0, 3) gives the row 4 4 4 5; the three 4s clear at 10 points each,
		// 3 x 10 = 30, and the 5 stays at index 3.
		swap(2, 3);
		assertEquals(cleared + 3, field(game, "clearedCount"));
		assertEquals(score + 30, field(game, "scoreOffset"));
		assertEquals(5, game.blocks[3].type);
	}

	@Test
	public void aSwapWithoutALineSwingsBack() throws Exception {
		game = enterGame();
		setBoard(true);
		int cleared = (Integer) field(game, "clearedCount");
		// Blocks 4 and 5 get types (0 + 4) % 4 = 0 and (0 + 5) % 4 = 1; swapping them makes no
		// line, so after the extra frames both are back in place with their index unchanged.
		swap(4, 5);
		frames(8);
		assertEquals(0, game.blocks[4].type);
		assertEquals(1, game.blocks[5].type);
		assertEquals(4, game.blocks[4].index);
		assertEquals(cleared, field(game, "clearedCount"));
	}

	@Test
	public void aClearedCellTakesTheBlockAboveAndTheTopRowRefills() throws Exception {
		game = enterGame();
		setBoard(true);
		int[] column = new int[4];
		for (int r = 0; r < 4; r++) {
			// Records the types of the top four cells of column 6, at indexes 6, 13, 20 and 27.
			column[r] = game.blocks[r * 7 + 6].type;
		}
		// Clearing row 3 of column 6 makes rows 0 to 2 fall by one, so after 12 frames rows 1 to 3
		// hold the old rows 0 to 2 and every block is idle.
		game.blocks[3 * 7 + 6].clear();
		frames(12);
		for (int r = 1; r < 4; r++) {
			assertEquals(column[r - 1], game.blocks[r * 7 + 6].type);
		}
		for (Block b : game.blocks) {
			assertTrue(b.isIdle());
		}
	}

	@Test
	public void theBoardIsResetOnlyWhenNoMoveIsLeft() throws Exception {
		game = enterGame();
		setBoard(true);
		// Backdates the last action; with the move still on the board, the next frame leaves block
		// 48 idle.
		game.lastActionTime = 0;
		frames(1);
		assertTrue(game.blocks[48].isIdle());

		setBoard(false);
		game.lastActionTime = 0;
		frames(1);
		// Without a move the next frame empties the board, and 60 frames later every block has
		// settled again.
		assertTrue(game.blocks[48].isEmpty());
		frames(60);
		for (Block b : game.blocks) {
			assertTrue(b.isIdle());
		}
	}

	@Test
	public void theHintToolMarksTheMove() throws Exception {
		game = enterGame();
		setBoard(true);
		int hints = GameSave.tools[GameSave.toolSlot2];
		click("tishi");
		// The hint marks blocks 2 and 3, the one move setBoard(true) leaves, and spends one hint.
		assertSame(game.blocks[2], game.selectedPair[0]);
		assertSame(game.blocks[3], game.selectedPair[1]);
		assertEquals(hints - 1, GameSave.tools[GameSave.toolSlot2]);
	}

	@Test
	public void reachingTheTargetBringsTheNextLevel() throws Exception {
		game = enterGame();
		setBoard(true);
		// Thirteen cleared plus the swap's three reaches the first level's target: level becomes 1
		// with a 45-second limit, the count resets and a dialog stops play.
		setField(game, "clearedCount", 13);
		swap(2, 3);
		assertEquals(1, field(game, "level"));
		assertEquals(45, game.timeLimitSec);
		assertEquals(0, field(game, "clearedCount"));
		assertTrue(DialogManager.isShowing());
		assertNotEquals(game.statePlaying, game.playState);
		// Block 0 was cleared by the swap, yet it is filled again by the time the next level's
		// dialog shows.
		assertFalse(game.blocks[0].isEmpty());
	}
}
