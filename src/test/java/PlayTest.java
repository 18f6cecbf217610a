import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {
	@BeforeClass
	public static void start() {
		Host.start();
		Host.solidSmallFont();
	}

	@Test
	public void newGamePlacesGemsAndMovesOneAlongAFreePath() {
		GameCanvas c = Host.newGame();
		assertEquals(3, Host.gems());
		// Three gems are placed, so 97 of the 100 cells stay empty.
		assertEquals(97, Board.emptyCells.size());
		// Starting the canvas again hands its loop to a new thread, and the game goes on.
		Thread first = c.thread;
		c.start();
		Host.await(() -> !first.isAlive());

		// One gem at (0, 0); gems at (9, 8) and (8, 9) wall in the corner.
		Host.setBoard("1", "", "", "", "", "", "", "", ".........2", "........2.");
		Host.move(Canvas.KEY_NUM6, 1, 0);
		Host.move(Canvas.KEY_NUM4, 0, 0);
		// The cursor wraps at every edge: left from column 0 reaches column 9.
		Host.move(Canvas.KEY_NUM4, 9, 0);
		Host.move(Canvas.KEY_NUM6, 0, 0);
		// Key 2 from row 0 wraps to row 9.
		Host.move(Canvas.KEY_NUM2, 0, 9);
		Host.move(Canvas.KEY_NUM8, 0, 0);
		Host.move(Canvas.KEY_NUM8, 0, 1);
		Host.move(Canvas.KEY_NUM2, 0, 0);

		Gem gem = Board.grid[0][0];
		// Key 5 picks the gem under the cursor.
		Host.key(Canvas.KEY_NUM5);
		Host.await(() -> GameCanvas.gameMode == 2 && Board.selectedGem == gem);
		// The panel's first line holds exactly the m3 text.
		assertEquals(Host.width(Host.t("m3")), Host.panelText("line1Y"));
		synchronized (c) {
			// A hint too wide for one line and with no space is cut where it fits.
			c.status.showText("ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZ");
			assertTrue(Host.panelText("line2Y") > 0);
		}

		// (9, 9) is walled in by the gems above and beside it.
		Host.move(Canvas.KEY_NUM4, 9, 0);
		Host.move(Canvas.KEY_NUM2, 9, 9);
		Host.key(Canvas.KEY_NUM5);
		// The refused move keeps the gem selected and shows s3 on the third line.
		Host.await(() -> Host.panelText("line3Y") == Host.width(Host.t("s3")));
		assertEquals(2, GameCanvas.gameMode);
		assertSame(gem, Board.grid[0][0]);
		assertEquals(null, Board.grid[9][9]);

		Host.move(Canvas.KEY_NUM8, 9, 0);
		Host.key(Canvas.KEY_NUM5);
		// The move uses the turn: three gems plus three new ones make 6, leaving 94 empty.
		Host.await(() -> Board.grid[0][9] == gem && c.turns.state == 0 && GameCanvas.gameMode != 0);
		assertNotSame(gem, Board.grid[0][0]);
		assertEquals(6, Host.gems());
		assertEquals(94, Board.emptyCells.size());
	}

	@Test
	public void aLineOfFiveIsRemovedAndScored() {
		GameCanvas c = Host.newGame();
		Host.setBoard("2", ".2222");
		Host.key(Canvas.KEY_NUM5);
		// The gem picked at (0, 0) moves to (0, 1), completing the row of five.
		Host.move(Canvas.KEY_NUM8, 0, 1);
		Host.key(Canvas.KEY_NUM5);
		Host.await(() -> TurnController.getScore() == 17 && Host.gems() == 0 && c.turns.state == 0);
		// A removed line gives the player another move before any new gem comes.
		assertEquals(1, GameCanvas.gameMode);
		assertEquals(100, Board.emptyCells.size());
	}

	/**
	 * Starts a game laid out as given, hands it the special gem at (5, 5) as a level's new gem and
	 * waits until the turn stands in the given mode; returns that gem.
	 */
	private static Gem newSpecialGem(int mode, String... rows) {
		Host.newGame();
		Host.setBoard(rows);
		Gem special = Board.grid[5][5];
		Host.placed(5, 5);
		Host.await(() -> GameCanvas.gameMode == mode && Host.canvas().turns.state == 0);
		return special;
	}

	private static void awaitNextMove() {
		Host.await(() -> Host.canvas().turns.state == 0 && GameCanvas.gameMode != 0);
	}

	@Test
	public void specialGemsActWhenTheTurnResolves() {
		Gem skipper = newSpecialGem(4, "1", "", "", "", "", ".....S");
		assertEquals(Host.width(Host.t("m5")), Host.panelText("line1Y"));
		// The short wait shows the skipper does not change on its own.
		Host.pause(200);
		assertEquals(1, skipper.kind);
		Host.key(Canvas.KEY_NUM0);
		// The one gem laid, the special one and three new ones make five.
		Host.await(() -> skipper.kind == 6 && Host.gems() == 5);
		awaitNextMove();
		assertSame(skipper, Board.grid[5][5]);

		Gem changer = newSpecialGem(3, "3", "", "", "", "", ".....C");
		assertEquals(Host.width(Host.t("m6")), Host.panelText("line1Y"));
		Host.key(Canvas.KEY_NUM5);
		Host.await(() -> changer.kind == 6);
		awaitNextMove();
		assertEquals(3, changer.type);

		Gem[] block = new Gem[9];
		// A full 3 by 3 block of gems around the blast at (5, 5).
		newSpecialGem(1, "", "", "", "", "....123", "....4B5", "....012");
		for (int i = 0; i < 9; i++) block[i] = Board.grid[4 + i / 3][4 + i % 3];
		Host.key(Canvas.KEY_STAR);
		// All nine gems, the blast included, go and score 30.
		Host.await(() -> TurnController.getScore() == 30);
		awaitNextMove();
		// Every cell of the block holds a different gem afterwards, so each one was removed.
		for (int i = 0; i < 9; i++) assertNotSame(block[i], Board.grid[block[i].row][block[i].col]);

		// A diagonal spreader on the left edge adds a gem up-right only; down-left is off the board.
		Host.newGame();
		Host.setBoard("1", "", "", "", "", "2");
		Gem spreader = Board.grid[5][0];
		spreader.kind = 5;
		spreader.level = 2;
		Host.placed(0, 5);
		Host.await(() -> GameCanvas.gameMode == 1 && Host.canvas().turns.state == 0);
		Host.key(Canvas.KEY_STAR);
		Host.await(() -> spreader.kind == 6);
		assertEquals(2, Board.grid[4][1].type);
		assertEquals(null, Board.grid[6][0]);
	}
}
