/*
 * Runs the game on its own thread: each tick of about 50 ms, under the canvas lock, it advances
 * turns, gives the cursor at most one queued direction and repeats a held key, then repaints if
 * any repaint flag is set. Key presses become directions in the pendingMoves buffer or go to
 * onFire, whose action depends on gameMode: 1 picks a gem, 2 picks a target cell or changes the
 * selection, 3 picks a type for pending gems, 0 ignores keys and 4 resolves the turn on any key.
 * paint either redraws only the cells that the static markCell pushed onto dirtyCells or redraws
 * the whole board, into a back buffer when the platform does not double buffer. start replaces the
 * thread, while stop nulls it so the loop ends and the thread calls dispose.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Stack;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The dynamic part of the game
 * 
 * 
 */
public final class GameCanvas extends FullCanvas implements Runnable {

	private GameMIDlet midlet = null;
	private Board board = null;
	protected LevelGenerator levelGenerator = null;
	private Player cursor = null;
	protected TurnController turns = null;
	protected Thread thread;
	private Image backBuffer = null;
	private Stack dirtyCells = null;
	private String message = null;
	/**
	 * The static markCell reaches the dirty-cell stack through this, so it is set before any Board
	 * or gem code can call markCell.
	 */
	private static GameCanvas instance = null;
	public static TextRenderer font = Resources.getFont(0);
	public static boolean gameOver;
	public static boolean keyHeld;
	private static boolean inputReady;
	public static boolean showSaved;
	private boolean canvasShown;
	public static int gameMode;
	public static int screenW, screenH;

	public ScorePanel status = null;
	public static boolean saveDone;
	protected ObserverList gemQueue = null;

	private static final int MAXDIR = 15;
	public boolean dirty;
	private int[] pendingMoves;
	private int readIndex, writeIndex;
	/**
	 * Ticks left before a held key repeats; keyPressed sets it to 3.
	 */
	private static int idleTicks;
	private static boolean needsRepaint = false;
	private static boolean repaintBoard = false;

	/**
	 * Order matters here: TurnController and ObserverList need board and turns to exist, and the
	 * saved score is set before restoreBoard, whose return value becomes the starting turn state.
	 */
	public GameCanvas(GameMIDlet midlet, byte[] gameState) {
		this.midlet = midlet;
		gameMode = 0;
		gameOver = false;
		saveDone = false;
		inputReady = true;
		canvasShown = false;
		keyHeld = false;
		showSaved = false;
		hasPointerEvents();
		screenW = getWidth();
		screenH = getHeight();
		GameCanvas.instance = this;
		dirty = true;

		// A fixed buffer of up to 15 directions; writeIndex is the number queued, and readIndex is
		// the next one to hand out.
		pendingMoves = new int[MAXDIR];
		readIndex = 0;
		writeIndex = 0;
		dirtyCells = new Stack();

		board = new Board();
		int savedScore = SaveGame.readHeaderValue(gameState);
		status = new ScorePanel(savedScore);

		levelGenerator = new LevelGenerator(this, board);
		cursor = new Player(this, 0, 0);
		turns = new TurnController(this, board);
		gemQueue = new ObserverList(turns);
		TurnController.setScore(savedScore);
		turns.state = SaveGame.restoreBoard(gameState, this);

		// An offscreen image is needed only when the platform does not double buffer the canvas
		// itself.
		if (!isDoubleBuffered()) {
			backBuffer = Image.createImage(screenW, screenH);
		}
		SoundPlayer.stopAll();
	}

	protected final void showNotify() {
		// A full clear and redraw happens on the next paint, and key repeat stops, because a key
		// released while the canvas was hidden sends no keyReleased here.
		dirty = true;
		keyHeld = false;
	}

	public final void run() {
		Thread me = Thread.currentThread();
		try {
			// The loop runs only while thread still refers to this thread; start replacing it or
			// stop nulling it ends the loop.
			while (thread == me) {
				long startTime = System.currentTimeMillis();

				synchronized (this) {
					if (isShown()) {
						canvasShown = true;
						if (!gameOver) {
							turns.update();
							if (inputReady) {
								// A queued direction is handed over only when the cursor has
								// finished its move; otherwise update gets -1.
								if ((writeIndex > 0) && !cursor.moving) {
									cursor.update(dequeueMove());
								} else {
									cursor.update(-1);
								}
							}
							if (keyHeld && !cursor.moving) {
								// Example: after a press sets idleTicks to 3, the check fails at
								// 3, 2 and 1 and succeeds on the fourth idle tick. After that
								// idleTicks is 0, so a move repeats on every tick the cursor is
								// not moving.
								if (idleTicks-- == 0) {
									queueMove(cursor.direction);
									idleTicks = 0;
								}
							}
						}
					}
				}
				// This stays outside the synchronized block because paint takes the same lock and
				// serviceRepaints waits for paint to finish.
				if (isShown()) {
					if (needsRepaint || repaintBoard || dirty) {
						repaint();
						serviceRepaints();
					}
				}

				long timeSpent = System.currentTimeMillis() - startTime;

				// Pads each tick to 50 ms; for example, 20 ms of work gives a 30 ms wait. wait
				// releases the lock during the pause, so key handlers can run.
				long sleepTime = 50 - timeSpent;
				if (sleepTime > 0) {
					synchronized (this) {
						wait(sleepTime);
					}
				} else {
					Thread.yield();
				}
			}
		} catch (InterruptedException ex) {
		}

		// A thread replaced by start leaves the canvas to the new one; only a stop disposes it.
		if (thread == null) {
			dispose();
		}
	}

	public final synchronized void paint(Graphics gc) {
		Graphics screen = null;
		if (backBuffer != null) {
			screen = gc;
			gc = backBuffer.getGraphics();
		}

		// A full clear throws away the queued cells, because the now-empty stack sends this paint
		// down the whole-board branch below.
		if (dirty) {
			gc.setColor(0x9F93FF);
			gc.fillRect(0, 0, screenW, screenH);
			dirty = false;
			needsRepaint = true;
			repaintBoard = true;
			dirtyCells.removeAllElements();
		}

		if (!gameOver && !dirtyCells.empty()) {
			while (!dirtyCells.empty()) {

				GridPoint cell = (GridPoint) dirtyCells.pop();

				// Each cell is clamped into 0..9 before use, so -1 from an unmarked cell becomes
				// 0. The clip then limits the board image and the gem drawing to that cell's
				// 11-pixel square.
				cell.x = (cell.x < 0) ? 0 : cell.x;
				cell.y = (cell.y < 0) ? 0 : cell.y;
				cell.x = (cell.x >= Board.ARRAYSIZE) ? Board.ARRAYSIZE - 1 : cell.x;
				cell.y = (cell.y >= Board.ARRAYSIZE) ? Board.ARRAYSIZE - 1 : cell.y;
				gc.setClip(Board.cellX(cell.x), Board.cellY(cell.y), Board.CELLSIZE + 1, Board.CELLSIZE + 1);
				board.paint(gc);
				if (Board.grid[cell.y][cell.x] != null) {
					Board.grid[cell.y][cell.x].render(gc);
				}
			}
		} else {
			board.paint(gc);
			// Full redraw: the whole grid image and then every gem.
			for (int y = Board.ARRAYSIZE - 1; y >= 0; y--) {
				for (int x = Board.ARRAYSIZE - 1; x >= 0; x--) {
					if (Board.grid[y][x] != null) {
						Board.grid[y][x].render(gc);
					}
				}
			}
		}

		// The clip is reset so the cursor and messages can draw anywhere on the screen.
		gc.setClip(0, 0, screenW, screenH);
		cursor.render(gc);

		if (repaintBoard) {
			status.paint(gc);
		}

		if (showSaved && !saveDone) {
			message = Localizer.lookup("saved");
			// The message is centred horizontally and vertically in the area above the score
			// panel; >> 1 halves the leftover height.
			font.drawString(gc, RandomUtil.halfDifference(screenW, font.stringWidth(message)), (screenH - ScorePanel.panelHeight - font.firstCharHeight(message)) >> 1, message);
		}

		if (gameOver) {
			message = Localizer.lookup("game_over");
			if (font != null) {
				font.drawString(gc, RandomUtil.halfDifference(screenW, font.stringWidth(message)), (screenH - ScorePanel.panelHeight - font.firstCharHeight(message)) >> 1, message);
			}
		}

		if (screen != null) {
			screen.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		// The flags are cleared only after drawing, so requests made before this paint are handled
		// by it.
		needsRepaint = false;
		repaintBoard = false;
	}

	protected final synchronized void keyPressed(int keyCode) {
		// The first key after the saved message clears it and forces a full redraw, then goes on
		// to normal handling. Once the game is over, any key ends the level.
		if (isShown() && showSaved) {
			dirty = true;
			showSaved = false;
		} else if (gameOver) {
			SoundPlayer.stopAll();
			midlet.onLevelEnd(gameOver);
			return;
		}

		if (gameMode == 0) {
			return;
		} else if (gameMode == 4) {
			gameMode = 0;
			turns.resolveTurn();
			return;
		}

		// A real key in an active mode clears the bottom hint and resets the repeat delay to 3
		// ticks. The directions are 0 up, 1 right, 2 down and 3 left.
		status.showBottomText("");
		idleTicks = 3;
		inputReady = true;

		switch (keyCode) {
		case -7:
		case -6:
			midlet.onLevelEnd(gameOver);
			return;

		case KEY_NUM2:
			queueMove(0);
			keyHeld = true;
			return;

		case KEY_NUM4:
			queueMove(3);
			keyHeld = true;
			return;

		case KEY_NUM6:
			queueMove(1);
			keyHeld = true;
			return;

		case KEY_NUM8:
			queueMove(2);
			keyHeld = true;
			return;

		case -5:
		case KEY_NUM5:
			onFire();
			return;

		case KEY_STAR:
			turns.resolveTurn();
			return;
		default:
			try {
				// getGameAction throws IllegalArgumentException for a key code that is not valid;
				// such keys are ignored.
				switch (getGameAction(keyCode)) {
				case UP:
					queueMove(0);
					keyHeld = true;
					break;

				case LEFT:
					queueMove(3);
					keyHeld = true;
					break;

				case RIGHT:
					queueMove(1);
					keyHeld = true;
					break;

				case DOWN:
					queueMove(2);
					keyHeld = true;
					break;

				case FIRE:
					onFire();
					break;
				}
			} catch (IllegalArgumentException ex) {
			}
			return;
		}
	}

	protected final void keyReleased(int keyCode) {
		// Stops the repeat in run for any key released.
		keyHeld = false;
	}

	private final void onFire() {
		keyHeld = false;

		switch (gameMode) {
		case 1:
			// Mode 1: pressing on a gem marks and selects it and moves to mode 2, and pressing
			// again on the selected gem clears the selection; an empty cell shows the s2 hint.
			if (Board.grid[cursor.row][cursor.col] != null) {
				if (Board.grid[cursor.row][cursor.col] != Board.selectedGem) {
					board.markCell(cursor.col, cursor.row);
					Board.selectedGem = Board.grid[cursor.row][cursor.col];
					gameMode = 2;
					status.showText(Localizer.lookup("m3"));
				} else {
					Board.selectedGem = null;
					board.unmarkCell();
				}
			} else {
				status.showBottomText(Localizer.lookup("s2"));
			}
			break;

		case 2:
			// Mode 2: a reachable empty cell starts the move. gameMode becomes 0, so keys are
			// ignored until another mode is set; the gem is queued, and turns.state becomes 7.
			// Pressing another gem changes the selection, and pressing the selected gem goes back
			// to mode 1.
			if (Board.grid[cursor.row][cursor.col] == null) {
				if (turns.isReachable(cursor.col, cursor.row)) {
					gameMode = 0;
					board.unmarkCell();
					Board.selectedGem.moveTo(cursor.col, cursor.row);
					gemQueue.register(Board.selectedGem, false);
					turns.state = 7;
				} else {
					status.showBottomText(Localizer.lookup("s3"));
				}
			} else {
				if (Board.grid[cursor.row][cursor.col] != Board.selectedGem) {
					board.markCell(cursor.col, cursor.row);
					Board.selectedGem = Board.grid[cursor.row][cursor.col];
				} else {
					Board.selectedGem = null;
					board.unmarkCell();
					gameMode = 1;
					status.showText(Localizer.lookup("m4"));
				}
			}
			break;

		case 3:
			if (Board.grid[cursor.row][cursor.col] != null) {
				// Mode 3 needs a gem with a type above -1. Each pending kind 2 or 6 gem becomes
				// kind 6 of that type and restarts its appear animation. The next state is 3 if
				// any pending gem of another kind than 4 remains, otherwise 4.
				if (Board.grid[cursor.row][cursor.col].type > -1) {
					boolean piecesToApply = false;
					for (int i = 0; i < gemQueue.pending.size(); i++) {
						Gem gem = (Gem) gemQueue.pending.elementAt(i);
						if (gem.kind == 6 || gem.kind == 2) {
							gem.kind = 6;
							gem.type = Board.grid[cursor.row][cursor.col].type;
							gem.setState(4);
							gemQueue.register(gem, false);
						} else if (gem.kind != 4) {
							piecesToApply = true;
						}
					}
					if (piecesToApply) {
						turns.state = 3;
					} else {
						turns.state = 4;
					}
				} else {
					status.showBottomText(Localizer.lookup("s4"));
				}
			} else {
				status.showBottomText(Localizer.lookup("s2"));
			}
			break;

		default:
			break;
		}
	}

	public final synchronized void start() {
		// The old thread, if any, sees thread change, leaves its loop and does not dispose,
		// because thread is not null.
		thread = new Thread(this);
		dirty = true;
		thread.start();
	}

	public final synchronized void stop() {
		if (!gameOver || (thread != null)) {
			GameMIDlet.log("Application... stop()...");
			// The running loop ends at its next check and, finding thread null, calls dispose.
			thread = null;
		}
		gameOver = true;
		requestRepaint();
		instance = null;
	}

	public final void dispose() {
		backBuffer = null;
		turns = null;
		pendingMoves = null;
		dirtyCells = null;
		cursor = null;
		// The gem references are cleared while Board.grid still exists, because board.release
		// below nulls the array.
		for (int y = 0; y < Board.ARRAYSIZE; y++) {
			for (int x = 0; x < Board.ARRAYSIZE; x++) {
				if (Board.grid[y][x] != null) {
					Board.grid[y][x] = null;
				}
			}
		}
		gemQueue.release();
		gemQueue = null;
		board.release();
		board = null;
		status.release();
		status = null;
	}

	/**
	 * This static synchronized method locks GameCanvas.class, not the instance that paint locks.
	 * Before the canvas is first shown it only sets needsRepaint, which leads to a full redraw
	 * anyway.
	 */
	public final static synchronized void markCell(int col, int row) {
		if (instance.canvasShown) {
			instance.dirtyCells.push(new GridPoint(col, row));
		}
		needsRepaint = true;
	}

	public final static synchronized void requestRepaint() {
		needsRepaint = true;
	}

	public final static synchronized void requestBoardRepaint() {
		repaintBoard = true;
	}

	private final void queueMove(int direction) {
		inputReady = true;
		// When 15 moves are already waiting, further moves are dropped.
		if (writeIndex < MAXDIR) {
			pendingMoves[writeIndex++] = direction;
		}
	}

	/**
	 * Callers check writeIndex > 0 first. When the reader catches up, both indexes reset to 0; for
	 * example, after two queued moves the second dequeue resets the buffer.
	 */
	private final int dequeueMove() {
		int dir = pendingMoves[readIndex++];
		if (readIndex == writeIndex) {
			readIndex = writeIndex = 0;
		}
		return dir;
	}
}
