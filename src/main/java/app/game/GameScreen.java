package app.game;

import app.util.Analytics;
import app.graphics.BitmapSurface;
import app.graphics.CanvasContext;
import app.graphics.DrawUtil;
import app.input.TouchInput;
import app.scene.AudioHub;
import app.model.Block;
import app.data.GameState;
import app.ui.BitmapSource;
import app.ui.Button;
import app.ui.CountLabel;
import app.ui.FrameList;
import app.ui.ProgressBar;
import app.ui.TextElement;
import app.ui.UiViewElement;
import app.ui.dialog.BuyLivesDialog;
import app.ui.dialog.DialogBuilder;
import app.ui.dialog.DialogManager;
import app.ui.dialog.RewardPanel;
import app.ui.dialog.TimeUpDialog;

import com.ralrilia.game.GameInfo;
import com.ralrilia.game.Main;
import com.ralrilia.store.GameSave;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

public final class GameScreen extends BaseScreen {
	/**
	 * The grid size and slot centres are static so that placeBlock() and the swap case in
	 * drawAll() can reach them without an instance; resetBoard() rebuilds them for every level.
	 */
	public static int columns;
	private static int rows;
	public static int[] columnX, rowY;
	/**
	 * drawAll() steps every entry each frame and removes finished ones; effectsCopy is the
	 * per-frame snapshot it iterates, so removals during the loop do not disturb the iteration.
	 */
	public static Vector<Gesture> effects = new Vector<Gesture>();
	private static Vector<Gesture> effectsCopy = new Vector<Gesture>();
	int timeLimitSec = 0;
	/**
	 * Two dismissals no more than this many milliseconds apart extend the combo in onDismiss().
	 */
	private int comboWindowMs = 1000;
	/**
	 * Upper bound of the colour indices that resetBoard() draws its colorPool from; a level_type
	 * entry above this empties the candidate list.
	 */
	private int colorCount = 6;
	/**
	 * playState codes: intro grows the blocks in, ready shows the ready/go banner, playing accepts
	 * input, clear plays the reset-item animation, and timeUp is set while the time-up dialog
	 * shows.
	 */
	private int stateIdle = 1;
	private int stateIntro = 2;
	int statePlaying = 3;
	private int stateTimeUp = 4;
	private int stateClear = 5;
	private int stateReady = 6;
	private int level;
	private int pulseDir, pulseSize;
	/**
	 * Holds the score plus 999; only setScoreOffset() and getScore() touch it, so the two must
	 * keep the same offset.
	 */
	private int scoreOffset;
	private int comboCount;
	private long lastMatchTime;
	private int lastSecond;
	private int animStep;
	private int animPhase;
	/**
	 * Pending adds 10 s to the level limit and active forces a 20 s limit; either one is applied
	 * once, when the ready/go effect ends, and then cleared.
	 */
	private boolean timeBonusPending;
	private boolean timeBonusActive;
	/**
	 * Colour indices allowed on the current level; its length comes from level_type.
	 */
	private int[] colorPool; 
	private int clearedCount;//compare with targetScore which has been read from resource
	/**
	 * While true, update() does nothing and the countdown is frozen; resumeGame() clears it only
	 * when no dialog is open.
	 */
	private boolean inputLocked;
	/**
	 * Asks update() to scan for matches once the board has settled; it is set after every
	 * dismissal so that cascades get checked.
	 */
	private boolean needsCheck;
	private int dismissCount;
	Block[] blocks;
	Block firstSelected;
	/**
	 * Time of the last dismissal or no-move check; update() tests the whole board for a possible
	 * move at most every 400 ms.
	 */
	long lastActionTime;
	/**
	 * Zero means "restart timing": the next update() only records the clock, so time spent paused
	 * or in dialogs is never subtracted.
	 */
	long lastFrameTime;
	long timeLeftMs;
	/**
	 * Set by resetBoard(); match checks wait until the fresh board has filled and every block is
	 * idle.
	 */
	boolean boardDirty;
	
	private String scoreKey = "score";

	private String timeKey = "time";

	private String progressKey = "progress";

	private String pauseKey = "pause";

	private String tishiKey = "tishi";

	private String addtimeKey = "addtime";

	private String resetKey = "reset";

	private String resumeKey = "resume";
	

	private String add10Key = "add10";

	private String lingquKey = "lingqu";
	

	private String quitKey = "quit";

	private String soundKey = "sound";

	private String closeKey = "close";
	
	private String okKey = "ok";
	
	
	private String overAdd10Key = "over_add10";
	

	private String backKey = "back";
	

	private String quitOkKey = "quit_ok";
	

	private String againKey = "again";
	
	
	/**
	 * Reused result buffer of findMatchPair(); callers copy out the two entries before the next
	 * call overwrites them.
	 */
	private Block[] matchPair = new Block[2];
	
	/**
	 * Pixels a drag must travel from the touch-down point before onTouchMove() starts a swap.
	 */
	private int swipeThreshold = 20;
	private int score3Points;
	private int score4Points;
	private int score5Points;
	private int score6Points;
	private int score7Points;
	private int comboPoints;
	/**
	 * Per-level tables indexed by level; the getters below reuse the last entry once level passes
	 * the end.
	 */
	private int[] levelScores;
	private int[] levelTimes;
	private int[] levelRows;
	private int[] levelCols;
	private int[] levelTypes;
	private TextElement scoreLabel;
	private TextElement timeLabel;
	private TextElement clearedLabel;
	private ProgressBar clearedBar;
	private ProgressBar progressBar;
	/**
	 * Two blocks found by the hint item, drawn with the pulse frames; while the first one is set,
	 * update() skips the no-move reset.
	 */
	Block[] selectedPair;
	private Block[] hintPair;
	/**
	 * Starts at stateIdle and stays there until restartLevel() or nextLevel() sets stateIntro.
	 */
	int playState;

	public GameScreen() {
		sceneId = SCENE_GAME;
		layoutName = "game";
		loadLayout();
		// Reads scoring and per-level tables from the downloaded config; a missing key aborts the
		// rest of the block and leaves later arrays null.
		try {
			score3Points = GameSave.configJson.getInt("score3");
			score4Points = GameSave.configJson.getInt("score4");
			score5Points = GameSave.configJson.getInt("score5");
			score6Points = GameSave.configJson.getInt("score6");
			score7Points = GameSave.configJson.getInt("score7");
			comboPoints = GameSave.configJson.getInt("combo");
			
			
			JSONArray scores = GameSave.configJson.getJSONArray("level_score");
			levelScores = new int[scores.length()];
			for (int i = 0; i < scores.length(); i++) {
				levelScores[i] = scores.getInt(i);
			}
			
			JSONArray times = GameSave.configJson.getJSONArray("level_time");
			levelTimes = new int[times.length()];
			for (int i = 0; i < times.length(); i++) {
				levelTimes[i] = times.getInt(i);
			}
			
			JSONArray rows = GameSave.configJson.getJSONArray("level_row");
			levelRows = new int[rows.length()];
			for (int i = 0; i < rows.length(); i++) {
				levelRows[i] = rows.getInt(i);
			}
			
			JSONArray cols = GameSave.configJson.getJSONArray("level_col");
			levelCols = new int[cols.length()];
			for (int i = 0; i < cols.length(); i++) {
				levelCols[i] = cols.getInt(i);
			}
			
			JSONArray types = GameSave.configJson.getJSONArray("level_type");
			levelTypes = new int[types.length()];
			for (int i = 0; i < types.length(); i++) {
				levelTypes[i] = types.getInt(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		scoreLabel = (TextElement) stage.find(scoreKey);
		scoreLabel.setText("0");
		timeLabel = (TextElement) stage.find(timeKey);
		progressBar = (ProgressBar) stage.find(progressKey);
		clearedLabel = (TextElement) stage.find("tongnum");
		clearedBar = (ProgressBar) stage.find("progress0");
		// Passing false only sets the icon image name and does not rebuild the view.
		updateSoundIcon(false);
		progressBar.setProgress(100);
		for (int i = 0; i < 3; i++) {
			refreshItemCount(i, false);
		}
		enter();
		// The screen's own item buttons route to onButtonClick(), which tells them apart by
		// eventName.
		for (String key : new String[]{pauseKey, tishiKey, addtimeKey, resetKey}) {
			Button button = stage.find(key);
			button.clickable = true;
			button.setListener(this);
		}
		selectedPair = new Block[2];
		hintPair = new Block[2];
		playState = stateIdle;
	}

	/**
	 * Scans anchors in index order and returns the first pair of blocks whose swap would form a
	 * run of three, or null if none exists; update() clears the board on null and useHintItem()
	 * shows the pair.
	 */
	private Block[] findMatchPair() {
		for (int i = 0; i < blocks.length; i++) {
			Block anchor = blocks[i];
			int anchorRow = anchor.index / columns;
			int anchorCol = anchor.index % columns;
			Block b;
			
			// Pattern 1: anchor + anchor+3
			b = getBlock(anchor.getRow(), anchor.getCol() + 3);
			// Anchor and the block three to the right match; a third match at +2 or +1 decides
			// which neighbouring pair to swap.
			if (b != null && b.type == anchor.type) {
				b = getBlock(anchor.getRow(), anchor.getCol() + 2);
				if (b != null && b.type == anchor.type) {
					matchPair[0] = anchor;
					// Example: A B A A becomes A A B A after swapping the anchor with i+1, giving
					// a run at columns 1 to 3.
					matchPair[1] = blocks[i + 1];
					return matchPair;
				}
				b = getBlock(anchor.getRow(), anchor.getCol() + 1);
				if (b != null && b.type == anchor.type) {
					// Example: A A B A becomes A A A B after swapping i+2 with i+3.
					matchPair[0] = blocks[i + 2];
					matchPair[1] = blocks[i + 3];
					return matchPair;
				}
			}
			
			// Pattern 2: vertical
			b = getBlock(anchor.getRow() + 3, anchor.getCol());
			// Vertical counterpart of pattern 1, using row+1 and row+2 with indices stepped by
			// columns.
			if (b != null && b.type == anchor.type) {
				b = getBlock(anchor.getRow() + 1, anchor.getCol());
				if (b != null && b.type == anchor.type) {
					matchPair[0] = blocks[i + (columns << 1)];
					matchPair[1] = blocks[i + columns * 3];
					return matchPair;
				}
				// Read without a bounds check because row+3 already exists, so row+2 is inside the
				// grid.
				b = blocks[i + (columns << 1)];
				if (b.type == anchor.type) {
					matchPair[0] = anchor;
					matchPair[1] = blocks[i + columns];
					return matchPair;
				}
			}
			
			// Pattern 3: horizontal pair with a diagonal neighbor
			b = getBlock(anchor.getRow(), anchor.getCol() + 1);
			if (b != null && b.type == anchor.type) {
				Block diag = getBlock(anchor.getRow() - 1, anchor.getCol() + 2);
				if (diag != null) {
					int diagRow = diag.getRow(), diagCol = diag.getCol();
					// getBlock() only guards the upper bounds, so a negative column can wrap to
					// the previous row's end; recomputing the row and column rejects such a
					// wrapped cell.
					if (diagRow + 1 == anchorRow && diagCol - 2 == anchorCol && diag.type == anchor.type) {
						matchPair[0] = diag;
						matchPair[1] = blocks[i + 2];
						return matchPair;
					}
				}
				diag = getBlock(anchor.getRow() + 1, anchor.getCol() + 2);
				if (diag != null) {
					int diagRow = diag.getRow(), diagCol = diag.getCol();
					if (diagRow - 1 == anchorRow && diagCol - 2 == anchorCol && diag.type == anchor.type) {
						matchPair[0] = diag;
						matchPair[1] = blocks[i + 2];
						return matchPair;
					}
				}
				diag = getBlock(anchor.getRow() - 1, anchor.getCol() - 1);
				if (diag != null) {
					int diagRow = diag.getRow(), diagCol = diag.getCol();
					if (diagRow + 1 == anchorRow && diagCol + 1 == anchorCol && diag.type == anchor.type) {
						matchPair[0] = diag;
						matchPair[1] = blocks[i - 1];
						return matchPair;
					}
				}
				diag = getBlock(anchor.getRow() + 1, anchor.getCol() - 1);
				if (diag != null) {
					int diagRow = diag.getRow(), diagCol = diag.getCol();
					if (diagRow - 1 == anchorRow && diagCol + 1 == anchorCol && diag.type == anchor.type) {
						matchPair[0] = diag;
						matchPair[1] = blocks[i - 1];
						return matchPair;
					}
				}
			}
			
			// Pattern 4: horizontal gap with a diagonal neighbor
			b = getBlock(anchor.getRow(), anchor.getCol() + 2);
			if (b != null && b.type == anchor.type) {
				Block diag = blockAt(i - columns + 1);
				if (diag != null) {
					int diagRow = diag.getRow(), diagCol = diag.getCol();
					// The same wrap guard is needed because blockAt() is given a flat index.
					if (diagRow + 1 == anchorRow && diagCol - 1 == anchorCol && diag.type == anchor.type) {
						matchPair[0] = diag;
						matchPair[1] = blocks[i + 1];
						return matchPair;
					}
				}
				diag = getBlock(anchor.getRow() + 1, anchor.getCol() + 1);
				if (diag != null) {
					int diagRow = diag.getRow(), diagCol = diag.getCol();
					if (diagRow - 1 == anchorRow && diagCol - 1 == anchorCol && diag.type == anchor.type) {
						matchPair[0] = diag;
						matchPair[1] = blocks[i + 1];
						return matchPair;
					}
				}
			}
			
			// Pattern 5: vertical pair with a diagonal neighbor
			b = getBlock(anchor.getRow() + 1, anchor.getCol());
			// For a vertical pair, a matching block diagonal to the cell above the pair or the
			// cell below it lets that cell be swapped to make three in a column.
			if (b != null && b.type == anchor.type) {
				Block diag = getBlock(anchor.getRow() - 1, anchor.getCol() - 1);
				if (diag != null) {
					int diagRow = diag.getRow(), diagCol = diag.getCol();
					if (diagRow + 1 == anchorRow && diagCol + 1 == anchorCol && diag.type == anchor.type) {
						matchPair[0] = diag;
						matchPair[1] = blocks[i - columns];
						return matchPair;
					}
				}
				diag = getBlock(anchor.getRow() - 1, anchor.getCol() + 1);
				if (diag != null) {
					int diagRow = diag.getRow(), diagCol = diag.getCol();
					if (diagRow + 1 == anchorRow && diagCol - 1 == anchorCol && diag.type == anchor.type) {
						matchPair[0] = diag;
						matchPair[1] = blocks[i - columns];
						return matchPair;
					}
				}
				// Row+2, column ±1 sits beside the cell just below the pair, so that cell is the
				// one swapped.
				diag = getBlock(anchor.getRow() + 2, anchor.getCol() - 1);
				if (diag != null) {
					int diagRow = diag.getRow(), diagCol = diag.getCol();
					if (diagRow - 2 == anchorRow && diagCol + 1 == anchorCol && diag.type == anchor.type) {
						matchPair[0] = diag;
						matchPair[1] = blocks[i + (columns << 1)];
						return matchPair;
					}
				}
				diag = getBlock(anchor.getRow() + 2, anchor.getCol() + 1);
				if (diag != null) {
					int diagRow = diag.getRow(), diagCol = diag.getCol();
					if (diagRow - 2 == anchorRow && diagCol - 1 == anchorCol && diag.type == anchor.type) {
						matchPair[0] = diag;
						matchPair[1] = blocks[i + (columns << 1)];
						return matchPair;
					}
				}
			}
			
			// Pattern 6: vertical gap with a diagonal neighbor
			b = getBlock(anchor.getRow() + 2, anchor.getCol());
			if (b != null && b.type == anchor.type) {
				Block diag = getBlock(anchor.getRow() + 1, anchor.getCol() - 1);
				if (diag != null) {
					int diagRow = diag.getRow(), diagCol = diag.getCol();
					if (diagRow - 1 == anchorRow && diagCol + 1 == anchorCol && diag.type == anchor.type) {
						matchPair[0] = diag;
						matchPair[1] = blocks[i + columns];
						return matchPair;
					}
				}
				diag = getBlock(anchor.getRow() + 1, anchor.getCol() + 1);
				if (diag != null) {
					int diagRow = diag.getRow(), diagCol = diag.getCol();
					if (diagRow - 1 == anchorRow && diagCol - 1 == anchorCol && diag.type == anchor.type) {
						matchPair[0] = diag;
						matchPair[1] = blocks[i + columns];
						return matchPair;
					}
				}
			}
		}
		// Reached only after every anchor has failed all six patterns, meaning no single swap can
		// make a run.
		return null;
	}

	/**
	 * Shows clearedCount against the level quota as text and as a bar.
	 */
	private void updateProgress() {
		//tongnum
		clearedLabel.setText(clearedCount + "/" + getTargetScore());
		clearedLabel.makeView();
		
		//progress
		int pct = clearedCount * 100 / getTargetScore();
		clearedBar.setProgress(pct > 100 ? 100 : pct);
		clearedBar.makeView();
	}

	/**
	 * Refreshes the clock and the elapsed-time bar once per whole second of timeLeftMs.
	 */
	private void updateTimer() {
		int remainingSec = (int) (timeLeftMs / 1000);
		if (remainingSec < 0) return;
		// lastSecond caches the shown value, so the label is rebuilt only when the second changes;
		// restartLevel() sets it to -1 to force a redraw.
		if (remainingSec == lastSecond) return;
		
		StringBuffer sb = new StringBuffer();
		lastSecond = remainingSec;
		// Zero-padded mm:ss built digit by digit; for example 125 s gives "02:05".
		sb.append(remainingSec / 60 / 10)
				.append(remainingSec / 60 % 10)
				.append(":")
				.append(remainingSec % 60 / 10)
				.append(remainingSec % 60 % 10);
		timeLabel.setText(sb.toString());
		timeLabel.makeView();

		// The bar shows elapsed time: a 60 s limit with 18 s left gives 100 - 30 = 70, which also
		// makes "help" visible below.
		progressBar.setProgress(100 - remainingSec * 100 / timeLimitSec);
		progressBar.makeView();

		stage.find("help").setVisible(progressBar.getProgress() >= 70);
		if (remainingSec < 5) {
			Analytics.track("time_leave");
		}
	}

	/**
	 * Resets every block and drops the selection and hint pair; update() calls it when no move is
	 * left, and the reset-item animation calls it at its midpoint.
	 */
	private void clearBoard() {
		for (Block blk : blocks) {
			blk.reset();
		}
		selectedPair[0] = null;
		selectedPair[1] = null;
		firstSelected = null;
	}

	/**
	 * Shows a dialog; its close and default buttons report the layout name as their event.
	 */
	private BitmapSource showDialog(String layoutName) {
		GameState.log("showLBDialog:" + layoutName);
		// Called with false, this freezes play without opening the pause dialog, so the countdown
		// stops while the dialog shows.
		setInputLocked(false);
		DialogBuilder db = new DialogBuilder();
		db.cancelable = false;
		db.setLayout(layoutName);
		db.inflate();
		BitmapSource root = db.getRoot();
		db.attach();
		DialogManager.show(db, "");
		Button btn;
		btn = root.find(closeKey);
		if (btn != null) {
			btn.setListener(this);
			btn.eventName = layoutName + "_close";
		}
		btn = root.find(okKey);
		if (btn != null) {
			btn.eventName = layoutName;
			btn.setListener(this);
		}
		return root;
	}

	/**
	 * Stores the value with the 999 offset; setScoreOffset(50) stores 1049 and getScore() returns
	 * 50.
	 */
	private void setScoreOffset(int value) {
		scoreOffset = value + 999;
	}

	/**
	 * Label ids are "num" plus the item index; animate rebuilds the view, and the constructor
	 * skips that on first layout.
	 */
	private void refreshItemCount(int itemIndex, boolean animate) {
		CountLabel numText = (CountLabel) stage.find("num" + itemIndex);
		numText.setText(GameSave.tools[itemIndex] + "");
		if (animate) {
			numText.makeView();
		}
	}

	/**
	 * Snaps a block to the centre of the slot given by its row and column; resetBoard() must have
	 * filled columnX and rowY first.
	 */
	public static void placeBlock(Block blk) {
		blk.setX(columnX[blk.getCol()]);
		blk.setY(rowY[blk.getRow()]);
	}

	/**
	 * Rejects a neighbour in a different row or column so that flat-index walks do not wrap, then
	 * requires it to be idle and of the anchor's type.
	 */
	private boolean isNeighborMatch(Block anchor, int neighborIdx, boolean sameRow) {
		if (sameRow) {
			if (anchor.index / columns != neighborIdx / columns) return false;
		} else {
			if (anchor.index % columns != neighborIdx % columns) return false;
		}
		if (!blocks[neighborIdx].isIdle() || blocks[neighborIdx].type != anchor.type) return false;
		return true;
	}

	/**
	 * Collects the anchor plus any horizontal and vertical runs through it; each direction counts
	 * only when it adds at least two blocks, so an L or T shape can return five or more.
	 */
	private Vector<Block> collectMatches(Block anchor) {
		// horizontal neighbors
		Vector<Block> h = new Vector<Block>();
		int idx;
		
		// check left
		idx = anchor.index;
		// Each walk stops at the first block that does not match, so only contiguous blocks are
		// counted.
		while (idx > 0) {
			idx--;
			if (isNeighborMatch(anchor, idx, true)) {
				h.add(blocks[idx]);
			} else {
				break;
			}
		}
		// check right
		idx = anchor.index;
		// idx can reach blocks.length, but the row test in isNeighborMatch() fails first because
		// that index lies one row past the grid, so the array is never read there.
		while (idx < blocks.length) {
			idx++;
			if (isNeighborMatch(anchor, idx, true)) {
				h.add(blocks[idx]);
			} else {
				break;
			}
		}
		
		// vertical neighbors
		Vector<Block> v = new Vector<Block>();
		// check up
		idx = anchor.index;
		while (idx >= columns) {
			idx -= columns;
			if (isNeighborMatch(anchor, idx, false)) {
				v.add(blocks[idx]);
			} else {
				break;
			}
		}
		// check down
		idx = anchor.index;
		while (idx + columns < blocks.length) {
			idx += columns;
			if (isNeighborMatch(anchor, idx, false)) {
				v.add(blocks[idx]);
			} else {
				break;
			}
		}
		
		Vector<Block> result = new Vector<Block>();
		result.add(anchor);
		// Example: with one match on the left and two below, only the vertical run counts, and the
		// result is the anchor plus two blocks, which is 3.
		if (h.size() >= 2) result.addAll(h);
		if (v.size() >= 2) result.addAll(v);
		return result.size() < 3 ? null : result;
	}

	

	/**
	 * Adds 10 s to both the limit and the time left, so the elapsed bar drops back: a 30 s limit
	 * with 6 s left shows 80, and after this call 40 s with 16 s left shows 60.
	 */
	private void addTimeBonus(int value) {
		timeLimitSec += 10;
		timeLeftMs += 10000L;
		updateTimer();
	}

	/**
	 * Null outside 0..length-1; the flat index alone does not tell whether a column wrapped.
	 */
	private Block blockAt(int idx) {
		return GameState.inRange(idx, 0, blocks.length - 1, true) ? blocks[idx] : null;
	}

	/**
	 * Creates a frame-animation effect at the block's current pixel position.
	 */
	private void spawnEffectAt(Block blk) {
		Gesture effect = new Gesture(this, Analytics.hintFrames);
		effect.x = blk.getX();
		effect.y = blk.getY();
	}

	/**
	 * Acts only while a dialog is current, because the sound button exists only in the pause
	 * dialog's layout.
	 */
	private void updateSoundIcon(boolean refreshLabel) {
		DialogBuilder db = DialogManager.current();
		if (db != null) {
			UiViewElement button = (UiViewElement) db.getRoot().find(soundKey);
			if (GameSave.soundOn) {
				button.imageName = "sound_on.png";
			} else {
				button.imageName = "sound_off.png";
			}
			if (refreshLabel) button.makeView();
		}
	}

	/**
	 * Row and column are checked only against the upper bounds; negative values go through
	 * blockAt(), where a negative column can land on the previous row.
	 */
	private Block getBlock(int row, int col) {
		if (row >= rows || col >= columns) return null;
		return blockAt(row * columns + col);
	}

	/**
	 * Scores one cleared group: adds it to the quota count, adds the size bonus and the combo
	 * bonus, shows the combo count as a floating image, and advances the level once the quota is
	 * met.
	 */
	private void onDismiss(int gemCount) {
		GameState.log("whenDismiss:" + gemCount);
		lastActionTime = System.currentTimeMillis();
		dismissCount++;
		Analytics.track("");
		clearedCount += gemCount;
		updateProgress();
		int bonus = 0;
		// Groups of 3 to 7 have configured points; any other size adds no size bonus.
		if (gemCount == 3) {
			bonus = score3Points;
		} else if (gemCount == 4) {
			bonus = score4Points;
		} else if (gemCount == 5) {
			bonus = score5Points;
		} else if (gemCount == 6) {
			bonus = score6Points;
		} else if (gemCount == 7) {
			bonus = score7Points;
		}
		needsCheck = true;
		// Reads the current score and writes it back with the bonus added, keeping the 999 offset.
		setScoreOffset(bonus + getScore());
		// lastMatchTime is 0 after a restart, so the first dismissal of a level always starts the
		// combo at 1.
		if (System.currentTimeMillis() - lastMatchTime <= comboWindowMs) {
			comboCount++;
		} else {
			comboCount = 1;
		}
		int comboShow = comboCount > 12 ? 12 : comboCount;
		// Example: with combo at 20 points, a third dismissal inside the window adds (3 - 1) * 20
		// = 40; comboShow caps only the tracked event name at 12.
		setScoreOffset(getScore() + (comboCount - 1) * comboPoints);
		Analytics.track("combo" + comboShow);
		TextElement label = new TextElement();
		label.setText(comboCount + "");
		label.setStyle(4);
		label.makeView();
		BitmapSurface textLayer = label.getImage();
		
		// Wide enough for the number, a 10 px gap and the plus image side by side; both are drawn
		// centred on the vertical middle.
		BitmapSurface canvas = new BitmapSurface(
				textLayer.getWidth() + 10 + Analytics.plusImage.getWidth(),
				textLayer.getHeight(), true);
		CanvasContext ctx = CanvasContext.create(canvas);
		DrawUtil.drawImage(ctx, textLayer, textLayer.getWidth() / 2,
				canvas.getHeight() / 2);
		DrawUtil.drawImage(ctx, Analytics.plusImage, textLayer.getWidth() + 10
				+ Analytics.plusImage.getWidth() / 2, canvas.getHeight() / 2);
		new Gesture(this, canvas);
		lastMatchTime = System.currentTimeMillis();
		scoreLabel.setText(getScore() + "");
		scoreLabel.makeView();

		// Checked after scoring, so the dismissal that reaches the quota still counts on the old
		// level.
		if (clearedCount >= getTargetScore()) {
			Analytics.track("game_success");
			level++;
			nextLevel();
		}
	}

	private int getScore() {
		return scoreOffset - 999;
	}
	
	/**
	 * Sizes the grid for the current level, lays out slot centres, recreates every block and
	 * colours it from a fresh random colour pool.
	 */
	private void resetBoard() {
		GameState.log("resetBlocks");
		rows = getRows();
		columns = getCols();
		
		columnX = new int[columns];
		rowY = new int[rows];

		for (int i = 0; i < columns; i++) {
			// Centres up to 7 columns: with 5 columns (7 - 5) / 2 = 1, so column 0 sits in the
			// second cell of a 7-cell band.
			columnX[i] = (7 - columns) / 2 + i;
			columnX[i] = columnX[i] * Block.BLOCK_WIDTH + 2
					+ (Block.BLOCK_WIDTH / 2);
		}

		for (int i = 0; i < rows; i++) {
			rowY[i] = (7 - rows) / 2 + i;
			rowY[i] = rowY[i] * Block.BLOCK_WIDTH + 210
					+ (Block.BLOCK_HEIGHT / 2);
		}

		if (blocks != null) {
			for (Block blk : blocks) {
				blk.reset();
			}
		}
		
		blocks = new Block[columns * rows];
		for (int i = 0; i < blocks.length; i++) {
			blocks[i] = new Block(i);
			blocks[i].reset();
			placeBlock(blocks[i]);
		}

		// Picks level_type distinct colours from 0..colorCount-1 by drawing without replacement
		// from a shrinking list.
		List<Integer> indexes = new LinkedList<Integer>();
		for (int i = 0; i < colorCount; i++) {
			indexes.add(i);
		}
		colorPool = new int[level < levelTypes.length ? levelTypes[level] : levelTypes[levelTypes.length - 1]];

		for (int i = 0; i < colorPool.length; i++) {
			// Random 0..99 modulo the remaining list size; remove(int) takes an index, so each
			// colour is taken at most once.
			int pick = (int) (Math.random() * 100.0D) % indexes.size();
			colorPool[i] = indexes.remove(pick);
		}

		// Each cell independently gets a random colour from the pool, so a new board can already
		// contain runs.
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				getBlock(r, c).setColorIndex(colorPool[(int) (Math.random() * 100.0D)
						% colorPool.length]);
			}
		}

		selectedPair[0] = null;
		selectedPair[1] = null;
		hintPair[0] = null;
		hintPair[1] = null;
		// Leaves match checks to update() once the board has settled.
		boardDirty = true;
	}

	private int getTargetScore() {
		// Example: with 5 entries, levels 4, 7 and 20 all use levelScores[4].
		return level < levelScores.length ? levelScores[level] : levelScores[levelScores.length - 1];
	}

	private int getCols() {
		return level < levelCols.length ? levelCols[level] : levelCols[levelCols.length - 1];
	}
	
	private int getRows() {
		return level < levelRows.length ? levelRows[level] : levelRows[levelRows.length - 1];
	}
	
	private int getTimeLimit() {
		return level < levelTimes.length ? levelTimes[level] : levelTimes[levelTimes.length - 1];
	}

	/**
	 * Starts the current level over, keeping level and score, which callers reset first when a
	 * full restart is wanted; playState goes to stateIntro so drawAll() plays the grow-in
	 * animation.
	 */
	private void restartLevel() {
		inputLocked = false;
		clearedCount = 0;
		effects.clear();
		DialogManager.hideAll();
		// Forces the next updateTimer() to redraw even if the second matches the old value.
		lastSecond = -1;
		lastActionTime = System.currentTimeMillis();
		lastMatchTime = 0L;
		comboCount = 0;
		timeLimitSec = getTimeLimit();
		// The int product is widened to long only after multiplying, so the per-level limits must
		// fit in int milliseconds.
		timeLeftMs = timeLimitSec * 1000;
		resetBoard();
		effects.clear();
		updateTimer();
		scoreLabel.setText(getScore() + "");
		scoreLabel.makeView();
		GameSave.playTimes++;
		
		firstSelected = null;
		selectedPair[0] = null;
		selectedPair[1] = null;
		hintPair[0] = null;
		hintPair[1] = null;
		
		playState = stateIntro;
		updateProgress();
		stage.find("help").setVisible(false);
		animStep = 0;
		// The hint dialog is skipped exactly on the levels where nextLevel() calls
		// GameInfo.startPay instead: level 2, and odd levels from 5 on (5, 7, 9 ...).
		if (level != 2 && (level < 5 || (level + 1) % 2 != 0)) {
			showHintDialog();
		}
	}
	
	/**
	 * The layout name doubles as the button event, so "tip15", "tip15_close" and the others all
	 * reach the startsWith("tip") branch of onButtonClick().
	 */
	private void showHintDialog() {
		showDialog(timeLimitSec == 15 ? "tip15" :
			(timeLimitSec == 20 ? "tip20" :
			(timeLimitSec == 25 ? "tip25" :
			(timeLimitSec == 30 ? "tip30" : "tip"))));
	}

	/**
	 * Builds and starts the level that onDismiss() has just moved to, with a fresh count, timer
	 * and board.
	 */
	private void nextLevel() {
		inputLocked = false;
		clearedCount = 0;
		effects.clear();
		updateProgress();
		
		rows = getRows() + 2;
		columns = getCols() + 2;
		int offsetX = (GameState.screenWidth - Block.BLOCK_WIDTH * columns) / 2 + Block.BLOCK_WIDTH / 2;
		int offsetY = (464 - Block.BLOCK_HEIGHT * rows) / 2 + 184 + Block.BLOCK_HEIGHT / 2;
		blocks = new Block[rows * columns];
		for (int i = 0; i < blocks.length; i++) {
			blocks[i] = new Block(i);
			blocks[i].index = i;
			blocks[i].setPos(i % columns * Block.BLOCK_WIDTH + offsetX, i / columns * Block.BLOCK_HEIGHT + offsetY);
		}

		lastActionTime = System.currentTimeMillis();
		lastMatchTime = 0L;
		comboCount = 0;
		timeLimitSec = getTimeLimit();
		timeLeftMs = timeLimitSec * 1000;
		updateTimer();
		// Recomputes rows, columns and blocks from the new level's config.
		resetBoard();
		playState = stateIntro;
		animStep = 0;
		stage.find("help").setVisible(false);
		
		// Instead of the hint dialog, level 2 starts startPay code 10 and odd levels from 5 start
		// code 11; onResult() then restarts the level either way.
		if (level == 2) {
			GameInfo.startPay(10);
		} else if (level >= 5 && (level + 1) % 2 == 0) {
			GameInfo.startPay(11);
		} else {
			showHintDialog();
		}
	}

	/**
	 * Unlocks and restarts frame timing only when no dialog remains, so closing one of two stacked
	 * dialogs keeps play frozen.
	 */
	private void resumeGame() {
		if (!DialogManager.isShowing()) {
			lastFrameTime = System.currentTimeMillis();
			inputLocked = false;
		}
	}

	/**
	 * Locks input and opens the time-up dialog with the final score.
	 */
	private void showTimeUp() {
		setInputLocked(false);
		playState = stateTimeUp;
		new TimeUpDialog(this, getScore());
	}

	/**
	 * Consumes one toolSlot1 item and adds 10 seconds.
	 */
	private void useAddTimeItem() {
		GameSave.tools[GameSave.toolSlot1]--;
		refreshItemCount(GameSave.toolSlot1, true);
		addTimeBonus(10);
	}

	/**
	 * Consumes one item from slot 0 and starts the two-phase clear animation in drawAll(),
	 * starting from full size at 100.
	 */
	private void useResetItem() {
		GameSave.tools[0]--;
		refreshItemCount(0, true);
		playState = stateClear;
		animStep = 100;
		animPhase = 0;
		setInputLocked(false);
	}
	
	/**
	 * Consumes a toolSlot2 item even when no pair is found; a found pair is shown through
	 * selectedPair.
	 */
	private void useHintItem() {
		GameSave.tools[GameSave.toolSlot2]--;
		refreshItemCount(GameSave.toolSlot2, true);
		Block[] blockPair = findMatchPair();
		if (blockPair != null) {
			selectedPair[0] = blockPair[0];
			selectedPair[1] = blockPair[1];
		}
	}
	
	/**
	 * Consumes one toolSlot3 item, gives 20 s and replays the ready/go effect; timeBonusActive
	 * makes that effect reset the timer to 20 s again when it ends.
	 */
	private void startBonusRound() {
		DialogManager.hideAll();
		GameSave.tools[GameSave.toolSlot3]--;
		timeLimitSec = 20;
		timeLeftMs = timeLimitSec * 1000;
		lastFrameTime = 0L;
		updateTimer();
		playState = stateReady;
		timeBonusActive = true;
		new Gesture(this, 2);
	}

	/**
	 * Colours every empty cell of row 0 from the level's pool; gravity in update() moves these
	 * down on later frames.
	 */
	private void refillTopRow() {
		for (int i = 0; i < columns; i++) {
			if (blocks[i].isEmpty()) {
				int pick = (int) (Math.random() * 100.0D) % colorPool.length;
				blocks[i].setColor(colorPool[pick]);
			}
		}
	}

	private boolean allBlocksSettled() {
		for (Block blk : blocks) {
			if (!blk.isIdle()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * One play frame, run in a fixed order: no-move check, fresh-board fill, gravity, refill,
	 * match clearing, then countdown.
	 */
	@Override
	public final void update() {
		if (playState != statePlaying || inputLocked) return;
		
		// reset the board when no move is left
		if (System.currentTimeMillis() - lastActionTime > 400L) {
			lastActionTime = System.currentTimeMillis();
			// A highlighted hint pair counts as a known move, so the board is not cleared while
			// one is shown.
			if (selectedPair[0] == null && findMatchPair() == null) {
				clearBoard();
			}
		}

		// fresh board: refill the top row until everything has settled
		if (boardDirty) {
			// Filling continues each frame until every block is idle, and only then are matches
			// enabled.
			refillTopRow();
			if (allBlocksSettled()) {
				needsCheck = true;
				boardDirty = false;
			}
		}

		// gravity fall
		for (int i = (rows - 1) * columns - 1; i >= 0; i--) {
			Block current = blocks[i];
			Block below = blocks[i + columns];
			if (current.isIdle() && below.isEmpty()) {
				Block.fall(current, below);
			}
		}

		// refill empty top-row cells
		refillTopRow();
		boolean settled = allBlocksSettled();

		// match detection & clearing
		if (!boardDirty && needsCheck && settled) {
			// Scans only when the board has settled; blocks cleared here are no longer idle, so
			// later anchors in the same pass skip them.
			needsCheck = false;
			for (int i = 0; i < blocks.length; i++) {
				Block current = blocks[i];
				if (current.isIdle()) {
					Vector<Block> matchGroup = collectMatches(current);
					if (matchGroup != null) {
						for (Block gem : matchGroup) {
							gem.clear();
							spawnEffectAt(gem);
						}
						// Sets needsCheck again, so the next settled frame rescans for cascades.
						onDismiss(matchGroup.size());
					}
				}
			}
			GameState.log("");
		}

		// timer
		if (lastFrameTime == 0L) {
			// First frame after a reset or pause: record the clock and skip the countdown.
			lastFrameTime = System.currentTimeMillis();
			return;
		}

		long delta = System.currentTimeMillis() - lastFrameTime;
		lastFrameTime = System.currentTimeMillis();
		timeLeftMs -= delta;
		// Clamped so the time-out branch below sees exactly zero.
		if (timeLeftMs < 0L) timeLeftMs = 0L;
		
		if (timeLeftMs == 0L) {
			GameState.log("timeup");
			Analytics.track("time_over");
			setInputLocked(false);
			// With revive items left, the revive dialog offers one; otherwise startPay code 2 is
			// started unless a pay screen is already showing.
			if (GameSave.tools[GameSave.toolSlot3] > 0) {
				BitmapSource dlg = showDialog("revive");
				TextElement numText = (TextElement) dlg.find("num");
				numText.setText(GameSave.tools[GameSave.toolSlot3] + "");
				numText.makeView();
			} else if (!GameInfo.payShown) {
				GameInfo.startPay(2);
			}
		}

		updateTimer();
	}

	@Override
	public final void onTouchDown(int x, int y) {
		super.onTouchDown(x, y);
		// A touch inside the 30 × 30 top-left corner triggers GameSave.downloadConfig() in every
		// state.
		if (x < 30 && y < 30) GameSave.downloadConfig();
		
		if (playState != statePlaying) return;
		
		for (int i = 0; i < blocks.length; i++) {
			Block blk = blocks[i];
			// The first idle block under the touch is used; the loop ends after it.
			if (blk.isIdle() && GameState.hitTest(blk, x, y)) {
				if (firstSelected != null) {
					int dRow = blk.getRow() - firstSelected.getRow();
					int dCol = blk.getCol() - firstSelected.getCol();
					// Only orthogonal neighbours swap; a second tap elsewhere moves the selection
					// to the tapped block.
					boolean isAdjacent = (dRow == 0 && (dCol == 1 || dCol == -1)) 
					                  || (dCol == 0 && (dRow == 1 || dRow == -1));
					firstSelected.setSelected(false);
					if (!isAdjacent) {
						firstSelected = blk;
					} else {
						new Gesture(this, firstSelected, blk);
					}
				} else {
					firstSelected = blk;
				}
				break;
			}
		}
		
		if (firstSelected != null) {
			firstSelected.setSelected(true);
		}
	}

	/**
	 * Dispatches on the button's eventName; dialog layouts from showDialog() set eventName to the
	 * layout name, plus "_close" for the close button.
	 */
	@Override
	public final void onButtonClick(Button btn) {
		String event = btn.eventName;
		Analytics.track("paddle_hit");
		
		if (event.equals(pauseKey)) {
			// Opens the pause dialog if none is showing and freezes play.
			setInputLocked(true);
		} else if (event.equals(resumeKey)) {
			DialogManager.hideAll();
			resumeGame();
		} else if (event.equals(overAdd10Key)) {
			// Spends a toolSlot1 item to restart from level 0 with score 0 and 10 extra seconds;
			// without one it records pendingType 4 and starts startPay code 8.
			if (GameSave.tools[GameSave.toolSlot1] > 0) {
				GameSave.tools[GameSave.toolSlot1]--;
				refreshItemCount(GameSave.toolSlot1, true);
				level = 0;
				setScoreOffset(0);
				restartLevel();
				// The restart's ready/go effect resets the timer when it ends, so this flag
				// reapplies the extra 10 s at that moment.
				timeBonusPending = true;
				timeLeftMs = (getTimeLimit() + 10) * 1000;
				updateTimer();
			} else {
				RewardPanel.pendingType = 4;
				GameInfo.startPay(8);
				setInputLocked(false);
			}
		} else if (event.equals(lingquKey)) {
			RewardPanel.pendingType = 5;
			GameInfo.startPay(9);
		} else if (event.equals(quitKey)) {
			setInputLocked(false);
			DialogBuilder db = new DialogBuilder();
			db.setLayout("quit");
			db.inflate();
			db.attach();
			BitmapSource root = db.getRoot();
			DialogManager.show(db, "");
			root.find(closeKey).setListener(this);
			root.find(quitOkKey).setListener(this);
		} else if (event.equals(closeKey)) {
			DialogManager.closeCurrent();
			if (!DialogManager.isShowing()) {
				resumeGame();
			}
		} else if (event.equals(quitOkKey) || event.equals(backKey)) {
			// Leaves the game: drops this scene from AudioHub and switches to SCENE_MAIN after
			// creating MainScreen.
			DialogManager.hideAll();
			AudioHub.instance.remove(sceneId);
			new MainScreen();
			AudioHub.instance.switchTo(SCENE_MAIN);
		} else if (event.equals(againKey)) {
			DialogManager.hideAll();
			level = 0;
			setScoreOffset(0);
			restartLevel();
		} else if (event.equals(tishiKey)) {
			if (playState == statePlaying) {
				if (GameSave.tools[GameSave.toolSlot2] > 0) {
					useHintItem();
				} else {
					setInputLocked(false);
					RewardPanel.pendingType = 2;
					GameInfo.startPay(6);
				}
			}
		} else if (event.equals(resetKey)) {
			if (playState == statePlaying) {
				if (GameSave.tools[0] > 0) {
					useResetItem();
				} else {
					setInputLocked(false);
					RewardPanel.pendingType = 2;
					GameInfo.startPay(7);
				}
			}
		} else if (event.equals(soundKey)) {
			GameSave.soundOn = !GameSave.soundOn;
			updateSoundIcon(true);
			if (GameSave.soundOn) {
				Main.instance.playMusic();
			} else {
				Main.instance.pauseMusic();
			}
		} else if (event.equals(addtimeKey)) {
			if (playState == statePlaying) {
				if (GameSave.tools[GameSave.toolSlot1] > 0) {
					useAddTimeItem();
				} else {
					setInputLocked(false);
					RewardPanel.pendingType = 2;
					GameInfo.startPay(8);
				}
			}
		} else if (event.startsWith("tip")) {
			// Starts the level once the last tip dialog is closed.
			DialogManager.closeCurrent();
			if (!DialogManager.isShowing()) {
				Analytics.track("game_start");
				resumeGame();
			}
		} else if (event.equals("revive")) {
			// OK in the revive dialog spends an item and restarts the clock; closing it ends the
			// run.
			startBonusRound();
		} else if (event.equals("revive_close")) {
			DialogManager.hideAll();
			showTimeUp();
		} else if (event.equals("libaoclose")) {
			// Completes the action recorded in pendingType before the panel opened; for type 2,
			// GameInfo.payIndex tells which item button started it.
			DialogManager.closeCurrent();
			if (RewardPanel.pendingType == 1) {
				level = 0;
				setScoreOffset(0);
				restartLevel();
			} else if (RewardPanel.pendingType == 2) {
				if (GameInfo.payIndex == 6) {
					useHintItem();
				} else if (GameInfo.payIndex == 7) {
					useResetItem();
				} else if (GameInfo.payIndex == 8) {
					useAddTimeItem();
				}
				resumeGame();
			} else if (RewardPanel.pendingType == 3) {
				useAddTimeItem();
				resumeGame();
			} else if (RewardPanel.pendingType == 4) {
				// Replays the over_add10 branch through a throwaway button; onResult() has already
				// added items for code 8, so that branch now finds one.
				Button tmp = new CountLabel();
				tmp.eventName = overAdd10Key;
				onButtonClick(tmp);
			} else if (RewardPanel.pendingType == 5) {
				resumeGame();
			}
			// Cleared so a later panel close cannot repeat this action.
			RewardPanel.pendingType = -1;
		} else if (event.equals(add10Key)) {
			if (GameSave.tools[GameSave.toolSlot1] > 0) {
				GameSave.tools[GameSave.toolSlot1]--;
				refreshItemCount(GameSave.toolSlot1, true);
				addTimeBonus(10);
				DialogManager.hideAll();
				resumeGame();
			} else {
				RewardPanel.pendingType = 3;
				GameInfo.startPay(8);
			}
		} else if (event.equals("life")) {
			if (GameSave.tools[GameSave.toolSlot4] > 0) {
				BitmapSource dlg = showDialog("uselife");
				TextElement numText = (TextElement) dlg.find("num");
				numText.setText(GameSave.tools[GameSave.toolSlot4] + "");
				numText.makeView();
			} else {
				GameInfo.startPay(12);
			}
		} else if (event.equals("uselife")) {
			// Spends one toolSlot4 item before opening BuyLivesDialog.
			GameSave.tools[GameSave.toolSlot4] = GameSave.tools[GameSave.toolSlot4] - 1;
			DialogManager.closeCurrent();
			new BuyLivesDialog(this);
		} else if (event.equals("uselife_close")) {
			DialogManager.closeCurrent();
		}
	}
	
	/**
	 * Draws the base stage, then the blocks for the current playState, then steps every effect;
	 * several state changes happen here rather than in update().
	 */
	@Override
	public final void drawAll(CanvasContext canvas) {
		super.drawAll(canvas);
		
		// render blocks based on state
		if (playState == stateIntro) {
			// Grows blocks from 0 to 100 in steps of 10, one step per frame (ten frames), then
			// starts the ready/go effect.
			animStep += 10;
			if (animStep >= 100) {
				animStep = 100;
				playState = stateReady;
				new Gesture(this, 2);
			}
			for (Block blk : blocks) {
				blk.draw(canvas, animStep);
			}
		} else if (playState == stateReady) {
			for (Block blk : blocks) {
				blk.draw(canvas);
			}
		} else if (playState == stateClear) {
			// Phase 0 shrinks all blocks from 100 to 0 with the bonus images and then clears the
			// board; phase 1 grows them back and returns to statePlaying.
			if (animPhase == 0) {
				// phase 0: animate the blocks out
				for (Block blk : blocks) {
					blk.draw(canvas, animStep);
				}
				DrawUtil.drawImageScaled(canvas, Analytics.bonusFrames[0],
						GameState.screenWidth / 2, GameState.screenHeight / 2,
						animStep, animStep, 100, 0, false, false);
				DrawUtil.drawImage(canvas, Analytics.bonusFrames[1],
						GameState.screenWidth / 2, GameState.screenHeight / 2);
				animStep -= 10;
				if (animStep <= 0) {
					animPhase = 1;
					animStep = 0;
					clearBoard();
				}
			} else {
				// phase 1: animate the inner blocks back in
				for (int r = 1; r < rows - 1; r++) {
					for (int c = 1; c < columns - 1; c++) {
						getBlock(r, c).draw(canvas, animStep);
					}
				}
				animStep += 10;
				if (animStep >= 100) {
					animStep = 0;
					playState = statePlaying;
					resumeGame();
				}
			}
		} else if (playState == statePlaying) {
			for (Block blk : blocks) {
				blk.draw(canvas);
			}
			// selection highlight
			if (firstSelected != null) {
				DrawUtil.drawImage(canvas, Analytics.selectFrames[GameState.frame % Analytics.selectFrames.length],
						firstSelected.getX(), firstSelected.getY());
			}
			// match pair highlight
			if (selectedPair[0] != null) {
				DrawUtil.drawImage(canvas, Analytics.pulseFrames[GameState.frame % Analytics.pulseFrames.length],
						selectedPair[0].getX(), selectedPair[0].getY());
				DrawUtil.drawImage(canvas, Analytics.pulseFrames[GameState.frame % Analytics.pulseFrames.length],
						selectedPair[1].getX(), selectedPair[1].getY());
			}
			// hint highlight
			if (hintPair[0] != null) {
				DrawUtil.drawImage(canvas, Analytics.hintFrames[GameState.frame % Analytics.hintFrames.length],
						hintPair[0].getX(), hintPair[0].getY());
				DrawUtil.drawImage(canvas, Analytics.hintFrames[GameState.frame % Analytics.hintFrames.length],
						hintPair[1].getX(), hintPair[1].getY());
			}
			// time warning pulse
			if (timeLeftMs <= 3000L) {
				// In the last 3 s two mirrored warning images are drawn, one at each screen edge,
				// with pulseSize as the scale argument.
				DrawUtil.drawImageScaled(canvas, Analytics.warnImage,
						Analytics.warnImage.getWidth() / 2, GameState.screenHeight / 2,
						100, 100, pulseSize, 0, false, false);
				DrawUtil.drawImageScaled(canvas, Analytics.warnImage,
						GameState.screenWidth - Analytics.warnImage.getWidth() / 2, GameState.screenHeight / 2,
						100, 100, pulseSize, 0, true, false);
				// pulseSize bounces by 14 per frame: from 10 it goes 24, 38 ... 94, then is held
				// at 100 and starts shrinking; below 10 it is held at 10.
				if (pulseDir == 0) {
					pulseSize += 14;
					if (pulseSize >= 100) {
						pulseSize = 100;
						pulseDir = 1;
					}
				} else {
					pulseSize -= 14;
					if (pulseSize < 10) {
						pulseSize = 10;
						pulseDir = 0;
					}
				}
			}
		}
		
		// render particle effects
		DrawUtil.setColor(canvas, 0);
		// Every effect calls clearScreen before it draws, and each one's tick rises once per frame
		// after its case runs.
		if (!effects.isEmpty()) {
			effectsCopy.clear();
			effectsCopy.addAll(effects);
			for (int i = 0; i < effectsCopy.size(); i++) {
				Gesture g = effectsCopy.get(i);
				if (g == null) continue;
				DrawUtil.clearScreen(canvas);
				switch (g.state) {
				// Shows images[tick] and removes the effect once tick passes the last frame.
				case 7: {
					// frame animation
					if (g.tick > g.images.length - 1) {
						effects.remove(g);
						break;
					}
					DrawUtil.drawImage(canvas, g.images[g.tick], g.x, g.y);
					break;
				}
				case 6: {
					// banner slide
					DrawUtil.drawImage(canvas, Analytics.bannerLeft, 10, 90);
					DrawUtil.drawImage(canvas, Analytics.bannerRight, g.x, 105);
					g.x += 16;
					if (g.x > 420) effects.remove(g);
					break;
				}
				case 5: {
					// floating text rise
					DrawUtil.drawImage(canvas, g.image, GameState.screenWidth / 2, g.y);
					g.y -= 10;
					if (g.y < 180) effects.remove(g);
					break;
				}
				// Each frame moves both blocks four fifths of the way toward the other's slot:
				// from 100 toward 200 gives (100 + 800) / 5 = 180, then 196.
				case 1: {
					// block swap animation
					g.first.setX((g.first.getX() + (GameScreen.columnX[g.second.getCol()] << 2)) / 5);
					g.first.setY((g.first.getY() + (GameScreen.rowY[g.second.getRow()] << 2)) / 5);
					g.second.setX((g.second.getX() + (GameScreen.columnX[g.first.getCol()] << 2)) / 5);
					g.second.setY((g.second.getY() + (GameScreen.rowY[g.first.getRow()] << 2)) / 5);
					int dx = g.first.getX() - GameScreen.columnX[g.second.getCol()];
					int dy = g.first.getY() - GameScreen.rowY[g.second.getRow()];
					boolean settled = false;
					// Within ±4 px on both axes the swap is committed: array slots and indices are
					// exchanged and both blocks are snapped to the grid.
					if (GameState.inRange(dx, -4, 4, true) && GameState.inRange(dy, -4, 4, true)) {
						g.owner.blocks[g.first.index] = g.second;
						g.owner.blocks[g.second.index] = g.first;
						int tmpIdx = g.first.index;
						g.first.index = g.second.index;
						g.second.index = tmpIdx;
						placeBlock(g.first);
						placeBlock(g.second);
						g.first.selected = false;
						g.second.selected = false;
						settled = true;
						int totalMatched = 0;
						// Matches are checked at both blocks' new places; swaps without dragging
						// set are not checked.
						if (g.dragging) {
							Vector<Block> matchGroup = g.owner.collectMatches(g.first);
							if (matchGroup != null) {
								for (Block b : matchGroup) {
									g.owner.blocks[b.index].clear();
									g.owner.spawnEffectAt(g.owner.blocks[b.index]);
								}
								int groupSize = matchGroup.size();
								g.owner.onDismiss(groupSize);
								totalMatched += groupSize;
							}
							matchGroup = g.owner.collectMatches(g.second);
							if (matchGroup != null) {
								for (Block b : matchGroup) {
									g.owner.blocks[b.index].clear();
									g.owner.spawnEffectAt(g.owner.blocks[b.index]);
								}
								int groupSize = matchGroup.size();
								g.owner.onDismiss(groupSize);
								totalMatched += groupSize;
							}
							// Fewer than three cleared blocks means no run was made, so a reverse
							// swap with dragging off moves the blocks back without checking again.
							if (totalMatched < 3) {
								Analytics.track("wrong");
								Gesture undo = new Gesture(g.owner, g.second, g.first);
								undo.dragging = false;
							}
						}
					} else {
						settled = false;
					}
					if (settled) {
						effects.remove(g);
					}
					break;
				}
				// Ready/go timeline by tick: 0 builds the "go" frames and shows the ready image,
				// 1–14 show ready, 15–20 show go, and after that the effect is released and play
				// starts.
				case 2: {
					// ready/go sequence
					if (g.tick == 0) {
						Analytics.track("ready");
						g.frame = new FrameList();
						g.frame.setLayoutPath("go");
						g.frame.makeView();
						g.frame.setPosition(GameState.screenWidth / 2, GameState.screenHeight / 2);
						DrawUtil.drawImage(canvas, Analytics.readyImage,
								GameState.screenWidth / 2, GameState.screenHeight / 2);
					} else if (GameState.inRange(g.tick, 1, 14, true)) {
						DrawUtil.drawImage(canvas, Analytics.readyImage,
								GameState.screenWidth / 2, GameState.screenHeight / 2);
					} else if (g.tick == 15) {
						Analytics.track("");
						g.frame.draw(canvas);
					} else if (GameState.inRange(g.tick, 16, 20, true)) {
						g.frame.draw(canvas);
					} else {
						g.frame.release();
						g.frame = null;
						effects.remove(g);
						// Time overrides from a revive or the over_add10 restart apply here, once
						// the banner is done.
						if (g.owner.timeBonusActive) {
							g.owner.timeLimitSec = 20;
							g.owner.timeLeftMs = g.owner.timeLimitSec * 1000;
							g.owner.timeBonusActive = false;
						}
						if (g.owner.timeBonusPending) {
							g.owner.timeBonusPending = false;
							g.owner.timeLimitSec = g.owner.getTimeLimit() + 10;
							g.owner.timeLeftMs = g.owner.timeLimitSec * 1000;
						}
						// Play begins with fresh frame timing, so the banner time is not counted.
						g.owner.inputLocked = false;
						g.owner.lastFrameTime = 0L;
						g.owner.playState = g.owner.statePlaying;
					}
					break;
				}
				default:
					break;
				}
				g.tick++;
			}
		}
	}

	/**
	 * Always freezes play and frame timing whatever the argument; true also opens the pause dialog
	 * when no dialog or pay screen is showing.
	 */
	public final void setInputLocked(boolean lock) {
		if (lock && !DialogManager.isShowing() && !GameInfo.payShown) {
			DialogBuilder db = new DialogBuilder();
			db.setLayout("pause");
			db.inflate();
			db.attach();
			BitmapSource root = db.getRoot();
			root.find(resumeKey).setListener(this);
			root.find(add10Key).setListener(this);
			root.find(lingquKey).setListener(this);
			root.find(quitKey).setListener(this);
			root.find(soundKey).setListener(this);
			updateSoundIcon(true);
		}
		inputLocked = true;
		lastFrameTime = 0L;
	}

	@Override
	public final void onPause() {
		AudioHub.instance.remove(sceneId);
	}

	/**
	 * Turns a drag from the selected block into a swap with its neighbour in the drag direction.
	 */
	@Override
	public final void onTouchMove(int x, int y) {
		if (firstSelected != null && playState == statePlaying) {
			// A horizontal swipe needs less than 60 px of vertical drift, and is checked before
			// vertical swipes.
			int dx = x - TouchInput.downX;
			int dy = y - TouchInput.downY;
			// swipe from the selected block to a neighbor
			if (dy > -60 && dy < 60) {
				if (dx < -swipeThreshold) {
					if (firstSelected.index > 0) {
						Block target = blocks[firstSelected.index - 1];
						// The same-row test stops a left or right swap from wrapping to an
						// adjacent row.
						if (target.isIdle() && target.getRow() == firstSelected.getRow()) {
							new Gesture(this, firstSelected, target);
						}
					}
				} else if (dx > swipeThreshold && firstSelected.index < blocks.length - 1) {
					Block target = blocks[firstSelected.index + 1];
					if (target.isIdle() && target.getRow() == firstSelected.getRow()) {
						new Gesture(this, firstSelected, target);
					}
				}
			} else if (dx > -60 && dx < 60) {
				if (dy < -swipeThreshold) {
					if (firstSelected.index >= columns) {
						Block target = blocks[firstSelected.index - columns];
						if (target.isIdle()) {
							new Gesture(this, firstSelected, target);
						}
					}
				} else if (dy > swipeThreshold && firstSelected.index + columns < blocks.length) {
					Block target = blocks[firstSelected.index + columns];
					if (target.isIdle()) {
						new Gesture(this, firstSelected, target);
					}
				}
			}
		}
	}

	/**
	 * Handles the outcome of the GameInfo.startPay flow whose code is in payIndex.
	 */
	@Override
	public final void onResult(boolean success) {
		int payType = GameInfo.payIndex;
		// On failure: codes 10 and 11 restart the level, pendingType 1 restarts from level 0, an
		// expired timer shows time-up, and anything else resumes.
		if (!success) {
			if (payType == 10 || payType == 11) {
				restartLevel();
			} else if (RewardPanel.pendingType == 1) {
				level = 0;
				setScoreOffset(0);
				restartLevel();
			} else if (timeLeftMs <= 0L) {
				DialogManager.hideAll();
				showTimeUp();
			} else {
				resumeGame();
			}
			RewardPanel.pendingType = -1;
			return;
		}
		
		// Most codes add items and show the reward panel; codes 10 and 11 restart the level with
		// 30 s or 45 s.
		if (payType == 1) {
			DialogManager.closeCurrent();
			RewardPanel reward = new RewardPanel();
			reward.show(this);
			reward.setSecondReward(GameSave.toolSlot2, 10);
			GameSave.tools[GameSave.toolSlot2] += 10;
		} else if (payType == 2) {
			// Sets the revive count to 5, and startBonusRound() then spends one of them.
			GameSave.tools[GameSave.toolSlot3] = 5;
			startBonusRound();
		} else if (payType == 3) {
			DialogManager.hideAll();
			RewardPanel reward = new RewardPanel();
			reward.show(this);
			reward.setSecondReward(GameSave.toolSlot2, 10);
			GameSave.tools[GameSave.toolSlot2] += 10;
		} else if (payType == 4) {
			DialogManager.hideAll();
			RewardPanel reward = new RewardPanel();
			reward.show(this);
			reward.setSecondReward(0, 10);
			GameSave.tools[0] += 10;
		} else if (payType == 5) {
			DialogManager.hideAll();
			RewardPanel reward = new RewardPanel();
			reward.show(this);
			reward.setSecondReward(GameSave.toolSlot1, 10);
			GameSave.tools[GameSave.toolSlot1] += 10;
		} else if (payType == 6) {
			DialogManager.hideAll();
			RewardPanel reward = new RewardPanel();
			reward.show(this);
			reward.setSecondReward(GameSave.toolSlot2, 10);
			GameSave.tools[GameSave.toolSlot2] += 10;
		} else if (payType == 7) {
			DialogManager.hideAll();
			RewardPanel reward = new RewardPanel();
			reward.show(this);
			reward.setSecondReward(0, 10);
			GameSave.tools[0] += 10;
		} else if (payType == 8) {
			DialogManager.hideAll();
			RewardPanel reward = new RewardPanel();
			reward.show(this);
			reward.setSecondReward(GameSave.toolSlot1, 10);
			GameSave.tools[GameSave.toolSlot1] += 10;
		} else if (payType == 9) {
			DialogManager.hideAll();
			RewardPanel reward = new RewardPanel();
			reward.show(this);
			reward.setFirstReward(GameSave.toolSlot1, 4);
			reward.setSecondReward(GameSave.toolSlot2, 3);
			reward.setThirdReward(0, 3);
			GameSave.tools[GameSave.toolSlot1] += 4;
			GameSave.tools[GameSave.toolSlot2] += 3;
			GameSave.tools[0] += 3;
		} else if (payType == 10) {
			restartLevel();
			timeLimitSec = 30;
			DialogManager.hideAll();
			timeLeftMs = timeLimitSec * 1000;
			updateTimer();
			lastFrameTime = 0L;
		} else if (payType == 11) {
			restartLevel();
			DialogManager.hideAll();
			timeLimitSec = 45;
			timeLeftMs = timeLimitSec * 1000;
			updateTimer();
			lastFrameTime = 0L;
		} else if (payType == 12) {
			GameSave.tools[GameSave.toolSlot4] = 4;
			new BuyLivesDialog(this);
		}
		
		// Only the three item labels "num0" to "num2" are refreshed.
		for (int i = 0; i < 3; i++) {
			refreshItemCount(i, true);
		}
	}

	/**
	 * Coming back to the screen always starts a fresh run from level 0 with score 0.
	 */
	@Override
	public final void onResume() {
		GameState.log("GameScreen onResume");
		level = 0;
		setScoreOffset(0);
		restartLevel();
	}

	@Override
	public final void onTouchUp(int x, int y) {
		super.onTouchUp(x, y);
	}

	/**
	 * Back opens the pause dialog rather than leaving the screen.
	 */
	@Override
	public final void onBack() {
		setInputLocked(true);
		inputLocked = true;
	}

}
