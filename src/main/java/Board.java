/*
 * Holds the shared 10 by 10 grid of gems and the list of empty cells, finds straight runs of five
 * or more gems, and draws the board background and the selection marker. checkAllMatches scans
 * every occupied cell and hands it to checkMatches, which counts runs in four directions and
 * passes each long run to removeLine and to turns.addScore. removeLine sets each gem in the run to
 * state 3, sets the direction's flag bit on it, registers it with turns.gemQueue and sets
 * turns.state to 6. grid, selectedGem and emptyCells are static, so GameCanvas and Gem read and
 * change them directly. checkMatches uses turns whenever it finds a run, so turns must be set
 * before checkAllMatches runs.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents the board on which the gems are placed
 */
public final class Board {

	/**
	 * Rows and columns per side, and the pixel pitch of one cell; the board image is ARRAYSIZE *
	 * CELLSIZE + 1 = 101 pixels square.
	 */
	public static final int ARRAYSIZE = 10;
	public static final int CELLSIZE = 10;
	protected TurnController turns = null;
	/**
	 * Indexed grid[row][col], that is grid[y][x]; null means the cell holds no gem.
	 */
	public static Gem grid[][];
	public static Gem selectedGem = null;
	private Image gridImage = null;
	private Graphics gridGraphics = null;
	/**
	 * GridPoint entries (x = column, y = row) for every cell without a gem; the order changes as
	 * cells are taken and given back.
	 */
	public static Vector emptyCells = null;
	private SpriteSheet selectSprite = null;
	/**
	 * Both are -1 while no cell is marked.
	 */
	private int markCol, markRow;

	public Board() {
		grid = new Gem[ARRAYSIZE][ARRAYSIZE];
		fillEmptyCells();
		markCol = markRow = -1;
		loadImages();
		GameCanvas.requestRepaint();
	}

	public final void checkAllMatches() {
		for (int row = 0; row < ARRAYSIZE; row++) {
			for (int col = 0; col < ARRAYSIZE; col++) {
				if (grid[row][col] != null) {
					if ((grid[row][col].type != -1) || (grid[row][col].kind == 4)) {
						// Cells with type -1 are skipped unless they are kind 4, which
						// checkMatches lets stand for any type.
						checkMatches(grid[row][col].type, row, col);
					}
				}
			}
		}
	}

	/**
	 * Counts runs of 5 or more going down-left, down, down-right and right from one cell. The
	 * separate flag bits 8, 4, 2 and 1 mark a cell as already used in that direction so a removed
	 * run is not counted twice.
	 */
	private final void checkMatches(int refType, int row, int col) {
		// Each count starts at 1 for the starting cell; a run is removed only when its count
		// reaches 5.
		int countRight = 1;
		int countDownRight = 1;
		int countDown = 1;
		int countDownLeft = 1;
		int effectiveType = refType;
		boolean typeNotFixed;

		int i = row + 1;
		int j = col - 1;
		typeNotFixed = true;
		// The cell just counted, grid[i - 1][j + 1], fixes the run's type the first time it has a
		// type above -1. A cell then matches if it has that type, if the previous cell is kind 4
		// and no type is fixed yet, or if it is kind 4 itself. Example with a kind 4 start of type
		// -1 followed by types 2, 2, a kind 4 and 2: the second cell matches through the kind 4
		// rule, the third fixes type 2, and the count reaches 5.
		while ((j >= 0 && i < ARRAYSIZE) && (grid[i][j] != null) && ((grid[i][j].flags & 8) == 0)) {
			boolean joker = false;
			if (grid[i - 1][j + 1].kind == 4) {
				joker = true;
			}
			if (grid[i - 1][j + 1].type > -1) {
				if (typeNotFixed) {
					effectiveType = grid[i - 1][j + 1].type;
					typeNotFixed = false;
				}
			}
			if ((effectiveType == grid[i][j].type) && (effectiveType != -1) || (joker) && (effectiveType == -1) || (grid[i][j].kind == 4)) {
				countDownLeft++;
				j--;
				i++;
			} else {
				break;
			}
		}
		if (countDownLeft >= 5) {
			// The direction code 1000 (down-left) is the same in removeLine and addScore.
			removeLine(countDownLeft, row, col, 1000);
			turns.addScore(countDownLeft, 1000);
		}

		effectiveType = refType;
		typeNotFixed = true;
		for (i = row + 1; i < ARRAYSIZE; i++) {
			// A cell whose bit 4 is set was already removed in a downward run, so the count stops
			// there and part of a run is never removed twice.
			if ((grid[i][col] != null) && ((grid[i][col].flags & 4) == 0)) {
				boolean joker = false;
				if (grid[i - 1][col].kind == 4) {
					joker = true;
				}
				if (grid[i - 1][col].type > -1) {
					if (typeNotFixed) {
						effectiveType = grid[i - 1][col].type;
						typeNotFixed = false;
					}
				}
				if ((effectiveType == grid[i][col].type) && (effectiveType != -1) || (joker) && (effectiveType == -1) || (grid[i][col].kind == 4)) {
					countDown++;
				} else {
					break;
				}
			} else {
				break;
			}
		}
		if (countDown >= 5) {
			removeLine(countDown, row, col, 100);
			turns.addScore(countDown, 100);
		}

		i = row + 1;
		j = col + 1;
		effectiveType = refType;
		typeNotFixed = true;
		// Same rule as the down-left scan, going down-right and stopping at a cell with bit 2 set.
		while (!(i >= ARRAYSIZE || j >= ARRAYSIZE) && (grid[i][j] != null) && ((grid[i][j].flags & 2) == 0)) {
			boolean joker = false;
			if (grid[i - 1][j - 1].kind == 4) {
				joker = true;
			}
			if (grid[i - 1][j - 1].type > -1) {
				if (typeNotFixed) {
					effectiveType = grid[i - 1][j - 1].type;
					typeNotFixed = false;
				}
			}
			if ((effectiveType == grid[i][j].type) && (effectiveType != -1) || (joker) && (effectiveType == -1) || (grid[i][j].kind == 4)) {
				countDownRight++;
				j++;
				i++;
			} else {
				break;
			}
		}
		if (countDownRight >= 5) {
			removeLine(countDownRight, row, col, 10);
			turns.addScore(countDownRight, 10);
		}

		effectiveType = refType;
		typeNotFixed = true;
		// Rightward scan; bit 1 marks cells that already belong to a removed horizontal run.
		for (j = col + 1; j < ARRAYSIZE; j++) {
			if ((grid[row][j] != null) && ((grid[row][j].flags & 1) == 0)) {
				boolean joker = false;
				if (grid[row][j - 1].kind == 4) {
					joker = true;
				}
				if (grid[row][j - 1].type > -1) {
					if (typeNotFixed) {
						effectiveType = grid[row][j - 1].type;
						typeNotFixed = false;
					}
				}
				if ((effectiveType == grid[row][j].type) && (effectiveType != -1) || (joker) && (effectiveType == -1) || (grid[row][j].kind == 4)) {
					countRight++;
				} else {
					break;
				}
			} else {
				break;
			}
		}
		if (countRight >= 5) {
			removeLine(countRight, row, col, 1);
			turns.addScore(countRight, 1);
		}
	}

	/**
	 * Walks count cells from (row, col) in the direction given by the code 1, 10, 100 or 1000. For
	 * each cell it starts the removal animation, sets the direction bit that the scans check, and
	 * queues the gem. An unknown code changes nothing but turns.state.
	 */
	private final void removeLine(int count, int row, int col, int direction) {

		turns.state = 6;

		switch (direction) {
		case 1:
			// Right
			while (count-- > 0) {
				grid[row][col].setState(3);
				// Example: after a run of six from column 0 is removed, a scan that starts at
				// column 1 meets bit 1 on column 2 at once, so the count stays at 1.
				grid[row][col].flags |= 1;
				turns.gemQueue.register(grid[row][col], false);
				col++;
			}
			break;

		case 100:
			// Down
			while (count-- > 0) {
				grid[row][col].setState(3);
				grid[row][col].flags |= 4;
				turns.gemQueue.register(grid[row][col], false);
				row++;
			}
			break;

		case 10:
			// \
			while (count-- > 0) {
				grid[row][col].setState(3);
				grid[row][col].flags |= 2;
				turns.gemQueue.register(grid[row][col], false);
				col++;
				row++;
			}
			break;

		case 1000:
			// /
			while (count-- > 0) {
				grid[row][col].setState(3);
				grid[row][col].flags |= 8;
				turns.gemQueue.register(grid[row][col], false);
				col--;
				row++;
			}
			break;

		default:
			break;
		}
	}

	private final void loadImages() {
		// Draws selectSprite frame 0 once into each cell of an offscreen image, so paint can copy
		// the whole grid with a single drawImage.
		gridImage = Image.createImage(ARRAYSIZE * CELLSIZE + 1, ARRAYSIZE * CELLSIZE + 1);
		gridGraphics = gridImage.getGraphics();
		selectSprite = Resources.getSprite(0);
		selectSprite.setState(0);
		selectSprite.setFrame(0);
		gridGraphics.setClip(0, 0, ARRAYSIZE * CELLSIZE + 1, ARRAYSIZE * CELLSIZE + 1);
		for (int y = (ARRAYSIZE - 1) * CELLSIZE + 1; y >= 1; y -= CELLSIZE) {
			for (int x = (ARRAYSIZE - 1) * CELLSIZE + 1; x >= 1; x -= CELLSIZE) {
				selectSprite.draw(gridGraphics, x - 1, y - 1);
			}
		}
	}

	/**
	 * The Vector is static, so a second Board clears and reuses it; afterwards it holds all 100
	 * cells, from (9, 9) down to (0, 0).
	 */
	private final void fillEmptyCells() {
		if (emptyCells != null) {
			emptyCells.removeAllElements();
		} else {
			emptyCells = new Vector();
		}

		for (int x = ARRAYSIZE - 1; x >= 0; x--) {
			for (int y = ARRAYSIZE - 1; y >= 0; y--) {
				GridPoint p = new GridPoint(x, y);
				emptyCells.addElement(p);
			}
		}
	}

	/**
	 * An index out of range only logs to System.err and leaves the list unchanged.
	 */
	private static final void removeEmptyCell(int index) {
		if ((index >= 0) && (index < emptyCells.size())) {
			emptyCells.removeElementAt(index);
		} else
			System.err.println("Index out of range in emptyCellsVector!");
	}

	/**
	 * Linear search that removes the first entry equal to (x, y); if there is none, nothing
	 * happens.
	 */
	public static final void removeEmptyCellAt(int x, int y) {
		for (int i = 0; i < emptyCells.size(); i++) {
			GridPoint p = (GridPoint) emptyCells.elementAt(i);
			if ((p.x == x) && (p.y == y)) {
				removeEmptyCell(i);
				return;
			}
		}
	}

	/**
	 * Returns the point at index and removes it from the list; for an index out of range it logs
	 * and returns null.
	 */
	public final GridPoint takeEmptyCell(int index) {
		GridPoint p;
		if ((index >= 0) && (index < emptyCells.size())) {
			p = (GridPoint) emptyCells.elementAt(index);
			removeEmptyCell(index);
		} else {
			p = null;
			System.err.println("Index out of range in emptyCellsVector!");
		}
		return p;
	}

	/**
	 * The old marked cell goes to GameCanvas.markCell first so it is redrawn without the marker,
	 * then the new cell is recorded and queued. Coordinates off the board are logged and the old
	 * mark stays.
	 */
	public final void markCell(int col, int row) {
		if ((col >= 0) && (col < ARRAYSIZE) && (row >= 0) && (row < ARRAYSIZE)) {
			if ((markCol != -1) && (markRow != -1)) {
				GameCanvas.markCell(markCol, markRow);
			}
			markCol = col;
			markRow = row;
			GameCanvas.markCell(col, row);
		} else {
			System.err.println("Marked cell has invalid coords!");
		}
	}

	/**
	 * The mark is cleared before the old cell is queued, so the redraw leaves the marker off. With
	 * nothing marked this passes -1, -1, which GameCanvas.paint clamps to cell 0, 0.
	 */
	public final void unmarkCell() {
		int tempCol = markCol;
		int tempRow = markRow;
		markCol = markRow = -1;
		GameCanvas.markCell(tempCol, tempRow);
	}

	/**
	 * Moves the gem reference and keeps emptyCells in step: the old cell is appended and the new
	 * cell is removed. It does not check that the new cell was empty.
	 */
	public final static void moveGem(int oldX, int oldY, int newX, int newY) {
		grid[newY][newX] = grid[oldY][oldX];
		grid[oldY][oldX] = null;
		emptyCells.addElement(new GridPoint(oldX, oldY));
		removeEmptyCellAt(newX, newY);
	}

	/**
	 * Left pixel of a column: the board's horizontal offset from RandomUtil.halfDifference plus
	 * col * 10. paint uses the same offset, so the marker lines up with the grid image.
	 */
	public static final int cellX(int col) {
		return ((RandomUtil.halfDifference(GameCanvas.screenW, ARRAYSIZE * CELLSIZE + 1)) + (col * CELLSIZE));
	}

	/**
	 * Same as cellX, but vertical, within the screen height minus the score panel height.
	 */
	public static final int cellY(int row) {
		return ((RandomUtil.halfDifference(GameCanvas.screenH - ScorePanel.panelHeight, ARRAYSIZE * CELLSIZE + 1)) + (row * CELLSIZE));
	}

	/**
	 * Nulls the static grid and emptyCells too, so every static user of Board depends on a new
	 * Board being built after this.
	 */
	public final void release() {
		grid = null;
		gridImage = null;
		gridGraphics = null;
		emptyCells = null;
		selectSprite = null;
	}

	/**
	 * Callers may clip to a single cell before calling, so only that part of the grid image and
	 * marker is redrawn.
	 */
	public final void paint(Graphics g) {
		g.drawImage(gridImage, RandomUtil.halfDifference(GameCanvas.screenW, ARRAYSIZE * CELLSIZE + 1), RandomUtil.halfDifference(GameCanvas.screenH - ScorePanel.panelHeight, ARRAYSIZE * CELLSIZE + 1), Graphics.TOP | Graphics.LEFT);
		if ((markCol > -1) && (markRow > -1)) {
			selectSprite.setState(0);
			selectSprite.setFrame(1);
			selectSprite.draw(g, cellX(markCol), cellY(markRow));
		}
	}
}
