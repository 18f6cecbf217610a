/*
 * Checks the game's rules on its model classes inside the started host, without a running game. It
 * covers line finding and scoring, reachability of cells, the score table and its difficulty
 * scaling, the save record's bytes, the high score and settings stores, and how menu items are
 * added and removed. Before each test freshBoard builds a new Board and TurnController and sets
 * difficulty 3, which the expected scores assume. Grid, empty cells, selected gem and score are
 * static, so Host.lay rewrites them for each case.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The rules beneath the jobs, in the host but outside a running game. */
public class RulesTest {
	private Board board;
	private TurnController turns;

	@BeforeClass
	public static void start() {
		Host.start();
	}

	@Before
	public void freshBoard() {
		board = new Board();
		turns = new TurnController(null, board);
		new ObserverList(turns);
		LevelGenerator.difficulty = 3;
	}

	/** Lays out the rows, checks the whole board once and tells "gems removed/score". */
	private String check(String... rows) {
		// Calling freshBoard again lets several checks run in one test, each counting only its own
		// lines toward the score.
		freshBoard();
		Host.lay(null, rows);
		board.checkAllMatches();
		int removed = 0;
		for (int y = 0; y < 10; y++) {
			for (int x = 0; x < 10; x++) {
				// A gem with non-zero flags is one that checkAllMatches marked for removal.
				if (Board.grid[y][x] != null && Board.grid[y][x].flags != 0) removed++;
			}
		}
		return removed + "/" + TurnController.getScore();
	}

	@Test
	public void linesOfFiveAreFoundInAllFourDirections() {
		// At difficulty 3, five in a straight line score 17 and five on a diagonal score 22.
		assertEquals("5/17", check("", ".22222"));
		assertEquals("5/17", check("", "", ".3", ".3", ".3", ".3", ".3"));
		assertEquals("5/22", check("1", ".1", "..1", "...1", "....1"));
		assertEquals("5/22", check("", ".....4", "....4", "...4", "..4", ".4"));
		// A row of four and a column of four stay below five and score nothing.
		assertEquals("0/0", check("2222", "", "3", "3", "3", "3"));
		// One gem of another colour splits a row of five.
		assertEquals("0/0", check("22322"));
	}

	@Test
	public void aJokerCountsAsTheColourOfItsLine() {
		assertEquals("5/17", check("22J22"));
		assertEquals("5/17", check("J2222"));
		assertEquals("5/22", check("5", ".J", "..5", "...5", "....5"));
		// A joker can only join gems of a single colour, so 1 1 J 2 2 forms no line.
		assertEquals("0/0", check("11J22"));
	}

	@Test
	public void aRemovedGemCountsOnceADirection() {
		// Six in a row score as one line of six, not as two lines of five.
		assertEquals("6/25", check("222222"));
		// A gem where a row and a column cross counts in both.
		assertEquals("9/34", check("4", "4", "44444", "4", "4"));
		// So does one where a column and a down-left diagonal cross.
		assertEquals("9/39", check("..4...4", "..4..4", "..4.4", "..44", "..4"));
	}

	@Test
	public void drawnTextLeavesTheClipAsItWas() {
		// The corner pixel (19, 19) turns black only if the fill after drawing text is not cut by
		// a clip the font left behind.
		Image image = Image.createImage(20, 20);
		Graphics g = image.getGraphics();
		Resources.getFont(1).drawString(g, 0, 0, "AB");
		g.setColor(0);
		g.fillRect(0, 0, 20, 20);
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, 19, 19, 1, 1);
		assertEquals(0, pixel[0] & 0xFFFFFF);
	}

	/** Asks whether the gem at (0, 0) reaches the cell, and checks the grid is left as it was. */
	private boolean reachable(int col, int row, String... rows) {
		// The grid is copied before the search and compared after it, so the search must leave
		// every cell as it was.
		Host.lay(null, rows);
		Gem[][] before = new Gem[10][];
		for (int y = 0; y < 10; y++) before[y] = Board.grid[y].clone();
		Board.selectedGem = Board.grid[0][0];
		boolean reached = turns.isReachable(col, row);
		for (int y = 0; y < 10; y++) assertArrayEquals(before[y], Board.grid[y]);
		return reached;
	}

	@Test
	public void aGemReachesOnlyCellsAlongAFreePath() {
		assertTrue(reachable(9, 9, "1"));
		// (5, 5) has gems at (5, 4), (4, 5), (6, 5) and (5, 6) on all four sides.
		assertFalse(reachable(5, 5, "1", "", "", "", ".....2", "....2.2", ".....2"));
		// Around walls whose gaps lie at the right and at the left edge of the spans above them.
		String[] maze = { "1", "222222222.", "", ".222222222", "....2", "", "2222222222", "" };
		assertTrue(reachable(5, 4, maze));
		assertTrue(reachable(0, 5, maze));
		// Row 6 is a full wall, so no cell below it can be reached.
		assertFalse(reachable(3, 7, maze));
	}

	@Test
	public void scoresFollowTheTableScaledByDifficulty() {
		// Indices run from a run of 4 to a run of 11, at n - 4; runs of 4 and of 11 score nothing.
		int[] straight = { 0, 10, 15, 20, 25, 35, 45, 0 };
		int[] diagonal = { 0, 13, 18, 25, 30, 40, 50, 0 };
		LevelGenerator.difficulty = 1;
		for (int n = 4; n <= 11; n++) {
			// Direction codes 1 and 100 use the straight table, and 10 and 1000 the diagonal one.
			int[] directions = { 1, 100, 10, 1000 };
			for (int d = 0; d < 4; d++) {
				TurnController.setScore(0);
				turns.addScore(n, directions[d]);
				assertEquals("run of " + n + " in " + directions[d], (d < 2 ? straight : diagonal)[n - 4], TurnController.getScore());
			}
		}
		// A run of 8 in direction 1 scores 25, 37 and 42 at difficulty 1, 2 and 3.
		int[] scaled = { 25, 37, 42 };
		for (int level = 1; level <= 3; level++) {
			LevelGenerator.difficulty = level;
			TurnController.setScore(0);
			turns.addScore(8, 1);
			assertEquals(scaled[level - 1], TurnController.getScore());
		}
		// A blast scores two base points a gem.
		turns.addScore(9);
		assertEquals(42 + 30, TurnController.getScore());
	}

	@Test
	public void theSaveRecordPacksScoreCellsAndMarkers() {
		GameMIDlet midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		GameCanvas canvas = new GameCanvas(midlet, null);
		Host.lay(canvas, "", "", "...4", "", "", "", "", "", "", "J");
		// Built with kind 5, type 1 and level 2 at column 9, row 0, the gem gives the triple 0x09,
		// 0x15, 0x32.
		Board.grid[0][9] = new Gem(canvas, 5, 1, new GridPoint(9, 0), 2);
		canvas.gemQueue.addPending(Board.grid[2][3]);
		TurnController.setScore(70000);
		SaveGame.saveGame(canvas);
		// The third byte, 3, matches the three gem triples that follow the two score bytes.
		byte[] record = SaveGame.loadRecord();
		// Score 70000 keeps its low 16 bits, 4464; then row << 4 | col, type << 4 | kind (15 for no
		// type), and the level (15 for none) with the pending bit 0x80 and difficulty 3 in 0x30.
		assertArrayEquals(new byte[] { 0x70, 0x11, 3, 0x09, 0x15, 0x32, 0x23, 0x46, (byte) 0xBF, (byte) 0x90, (byte) 0xF4, 0x3F },
			record);
		assertEquals(4464, SaveGame.readHeaderValue(record));
		// With no record the header reads as 0.
		assertEquals(0, SaveGame.readHeaderValue(null));

		// A canvas built from the record restores score, cells and pending gems; the joker reads
		// back with type and level -1.
		canvas = new GameCanvas(midlet, record);
		assertEquals(4464, TurnController.getScore());
		assertEquals(-1, Board.grid[9][0].type);
		assertEquals(-1, Board.grid[9][0].level);
		assertEquals(2, Board.grid[0][9].level);
		assertTrue(canvas.gemQueue.pending.contains(Board.grid[2][3]));
		assertFalse(canvas.gemQueue.pending.contains(Board.grid[9][0]));
	}

	@Test
	public void theHighScoreStoreStartsWithDefaultsPerLevel() {
		// The default code is taken before any best changes, to compare against later.
		String defaultCode = HighScores.makeCodeFromInt(3).toString();
		for (int level = 1; level <= 3; level++) {
			assertEquals(100, HighScores.getBestScore(level));
			assertEquals("Master", HighScores.getBestName(level));
		}
		// "master", score 100 and seed 3 sum to 755 and weigh to 4522, with CRC-16 23331 woven in.
		assertEquals("22936333514547", defaultCode);
		HighScores.setBestScore(2, 500);
		HighScores.setBestName(2, "Bo");
		// Setting level 2 leaves level 3 at its default.
		assertEquals(100, HighScores.getBestScore(3));
		assertEquals("Master", HighScores.getBestName(3));
		assertEquals(500, HighScores.getBestScore(2));
		assertEquals("Bo", HighScores.getBestName(2));
		HighScores.setBestScore(3, 101);
		// The code depends on the stored score, so one more point changes it.
		assertNotEquals(defaultCode, HighScores.makeCodeFromInt(3).toString());
		// Only levels 1 to 3 exist; 0 and 4 throw IllegalArgumentException.
		for (int level : new int[] { 0, 4 }) {
			try {
				HighScores.getBestScore(level);
				fail("level " + level);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void theSettingsStoreStartsWithEveryFlagOn() {
		assertTrue(SettingsStore.getVibra() && SettingsStore.getSound() && SettingsStore.getHints());
		SettingsStore.setVibra(false);
		assertFalse(SettingsStore.getVibra());
		assertTrue(SettingsStore.getSound() && SettingsStore.getHints());
		SettingsStore.setHints(false);
		// Setting hints also updates the score panel's flag.
		assertFalse(SettingsStore.getHints() || ScorePanel.hintsEnabled);
		// Both flags are turned back on because later tests share the store.
		SettingsStore.setVibra(true);
		SettingsStore.setHints(true);
	}

	@Test
	public void theMenuInsertsAndRemovesItsItemsInPlace() throws Exception {
		GameMIDlet midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		String newGame = Host.t("new_game"), load = Host.t("load_game"), scores = Host.t("high_scores");
		String cont = Host.t("continue"), finish = Host.t("finish"), save = Host.t("save_game");
		for (boolean inGame : new boolean[] { false, true }) {
			try {
				// Deleting the save store makes sure no saved game exists, so the load item must
				// stay away.
				RecordStore.deleteRecordStore("sg.db");
			} catch (RecordStoreNotFoundException none) {
			}
			// These static flags record which items are shown, so they are reset before a new menu
			// is built.
			MainMenu.continueShown = MainMenu.loadShown = false;
			MainMenu menu = new MainMenu(midlet);
			menu.addLoadItem();
			assertEquals(Arrays.asList(newGame, scores), Host.items(menu).subList(0, 2));
			if (inGame) {
				menu.addGameInProgressItems();
				// The second call must not add the items twice.
				menu.addGameInProgressItems();
			}
			RecordStore store = RecordStore.openRecordStore("sg.db", true);
			// Any record in the save store makes load available.
			store.addRecord(new byte[3], 0, 3);
			store.closeRecordStore();
			menu.addLoadItem();
			// The load item, too, is added only once.
			menu.addLoadItem();
			assertEquals(inGame ? Arrays.asList(cont, finish, newGame, save, load, scores) : Arrays.asList(newGame, load, scores),
				Host.items(menu).subList(0, inGame ? 6 : 3));
			menu.removeGameInProgressItems();
			assertEquals(Arrays.asList(newGame, load, scores), Host.items(menu).subList(0, 3));
			// After removal, the menu matches one built fresh with a save present.
			assertEquals(Host.items(new MainMenu(midlet)), Host.items(menu));
		}
	}
}
