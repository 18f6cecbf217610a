/*
 * Drives the game through its menus, acting as a player would in the headless host. It covers
 * leaving a game and continuing it, saving and loading, finishing with a score above the best and
 * entering a name, viewing high scores and the code screen, and toggling settings. Most tests
 * start a game with Host.newGame, lay the board with Host.setBoard and return to the main menu
 * with leave. The tests share the emulator, its in-memory record stores and static game state, so
 * stored bests and settings carry over from one test to the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuFlowTest {
	@BeforeClass
	public static void start() {
		Host.start();
		// Panel text can only be measured by its pixels once the small font draws solid glyphs;
		// the settings test relies on this.
		Host.solidSmallFont();
	}

	/**
	 * Key code -6 is the soft key that takes a running game back to the main menu; the wait keeps
	 * the next choose from reading the canvas as a list.
	 */
	private static void leave() {
		Host.key(-6);
		Host.await(() -> Host.current() instanceof MainMenu);
	}

	@Test
	public void aSoftKeyLeavesTheGameAndContinueReturnsToIt() {
		GameCanvas c = Host.newGame();
		Host.setBoard("1");
		leave();
		// While a game is in progress, the menu opens with these four items in this order.
		assertEquals(Arrays.asList(Host.t("continue"), Host.t("finish"), Host.t("new_game"), Host.t("save_game")),
			Host.items((List) Host.current()).subList(0, 4));
		Host.choose(Host.t("continue"));
		Host.await(() -> Host.current() == c);
		// Moving the cursor one cell right shows that the returned canvas still answers keys.
		Host.move(Canvas.KEY_NUM6, 1, 0);
	}

	@Test
	public void saveShowsItsNoticeAndLoadBringsTheGameBack() {
		Host.newGame();
		// Colour 1 goes at (0, 0), colour 2 at (1, 0), and row 9 puts a joker in the bottom-right
		// cell.
		Host.setBoard("12", "", "", "", "", "", "", "", "", ".........J");
		TurnController.setScore(123);
		leave();
		Host.choose(Host.t("save_game"));
		Host.await(() -> Host.current() == Host.canvas());
		assertTrue(GameCanvas.showSaved);

		// A second game with an empty board replaces the first canvas, so the checks below can
		// only pass if load restores the record.
		GameCanvas other = Host.newGame();
		Host.setBoard();
		leave();
		Host.choose(Host.t("load_game"));
		// The load has to build a canvas other than the one just left, so the wait names both
		// conditions.
		Host.await(() -> Host.canvas() != other && Host.current() == Host.canvas() && GameCanvas.gameMode != 0);
		assertEquals(123, TurnController.getScore());
		assertEquals(1, Board.grid[0][0].type);
		assertEquals(2, Board.grid[0][1].type);
		// Kind 4 is the joker, the index of J in the kinds Host.gem knows.
		assertEquals(4, Board.grid[9][9].kind);
	}

	/** Finishes a game whose score beats the stored best; returns that score. */
	private static int finishAboveBest() {
		Host.newGame();
		Host.setBoard("1");
		// The best is read afresh each time because an earlier call may have raised it; 50 more
		// always beats it.
		int score = HighScores.getBestScore(3) + 50;
		TurnController.setScore(score);
		leave();
		Host.choose(Host.t("finish"));
		Host.await(() -> GameCanvas.gameOver);
		// After game over, a key leads to the high score form, because the score beats the best.
		Host.key(Canvas.KEY_NUM0);
		Host.await(() -> Host.current() instanceof HighScoreForm);
		return score;
	}

	@Test
	public void finishAndAFullBoardEndTheGame() {
		finishAboveBest();

		Host.newGame();
		String[] rows = new String[10];
		for (int y = 0; y < 10; y++) {
			StringBuilder row = new StringBuilder();
			// Neighbours in every direction differ in colour, so no line forms.
			for (int x = 0; x < 10; x++) row.append(y == 9 && x > 7 ? '.' : (char) ('0' + (x + 2 * y) % 6));
			rows[y] = row.toString();
		}
		Host.setBoard(rows);
		// The star key lets the turn go on, so new gems fill the last gaps and the game must end
		// with all 100 cells filled.
		Host.key(Canvas.KEY_STAR);
		Host.await(() -> GameCanvas.gameOver);
		assertEquals(100, Host.gems());
		Host.key(Canvas.KEY_NUM0);
		Host.await(() -> Host.current() instanceof MainMenu);
		// Once the game has ended, the menu has nothing to continue.
		assertFalse(Host.items((List) Host.current()).contains(Host.t("continue")));
	}

	@Test
	public void highScoreNamesAreStoredAndNonAsciiOnesWarnedAbout() {
		int score = finishAboveBest();
		((TextField) ((Form) Host.current()).get(1)).setString("Ann");
		Host.command(Host.t("save"));
		Host.await(() -> Host.current() instanceof InfoScreen);
		assertEquals("Ann", HighScores.getBestName(3));
		assertEquals(score, HighScores.getBestScore(3));
		assertTrue(Host.text().contains("Ann") && Host.text().contains(": " + score));

		int second = finishAboveBest();
		HighScoreForm form = (HighScoreForm) Host.current();
		((TextField) form.get(1)).setString("Zo\u00eb");
		Host.command(Host.t("save"));
		Host.await(() -> Host.t("warn").equals(Host.current().getTitle()));
		assertEquals(Host.t("warnt"), Host.text());
		// Back returns to the same form, and the name stored before stays in place.
		Host.command(Host.t("back"));
		Host.await(() -> Host.current() == form);
		assertEquals("Ann", HighScores.getBestName(3));
		Host.command(Host.t("save"));
		Host.await(() -> Host.t("warn").equals(Host.current().getTitle()));
		// Confirming the warning with OK stores the name as typed.
		Host.command(Host.t("ok"));
		Host.await(() -> Host.current() instanceof InfoScreen);
		assertEquals("Zo\u00eb", HighScores.getBestName(3));
		assertEquals(second, HighScores.getBestScore(3));
	}

	@Test
	public void highScoresLeadToTheCodeScreen() {
		Host.toMenu();
		Host.choose(Host.t("high_scores"));
		Host.await(() -> Host.current() instanceof InfoScreen);
		String name = HighScores.getBestName(3);
		int score = HighScores.getBestScore(3);
		// The screen shows a name line and a score line, each ended by a newline.
		assertEquals(Host.t("name") + " " + name + "\n" + Host.t("score") + ": " + score + "\n", Host.text());
		Host.command(Host.t("con"));
		Host.await(() -> Host.t("con").equals(Host.current().getTitle()));
		// The code screen repeats both lines and adds the code for level 3, then a blank line and
		// a closing text.
		assertEquals(Host.t("name") + " " + name + "\n" + Host.t("score") + ": " + score + "\n" + Host.t("code") + " "
			+ HighScores.makeCodeFromInt(3) + "\n\n" + Host.t("cont"), Host.text());
		Host.command(Host.t("back"));
		Host.await(() -> Host.current() instanceof MainMenu);
	}

	@Test
	public void settingsChoicesAreStoredAndShown() {
		Host.newGame();
		// Hints are on at first, so a new game shows its hint on the first panel line.
		assertTrue(Host.panelText("line1Y") > 0);
		Host.toMenu();
		Host.choose(Host.t("settings"));
		Host.await(() -> Host.current() instanceof SettingsList);
		String[] labels = { Host.t("sound"), Host.t("vibra"), Host.t("hints") };
		// The first pass turns every flag from on to off, and the second turns it back on.
		String[][] values = { { Host.t("on"), Host.t("off") }, { Host.t("off"), Host.t("on") } };
		for (String[] change : values) {
			for (int i = 0; i < 3; i++) {
				// The loop index is copied into row because the lambda below may only capture a
				// variable that is not reassigned.
				int row = i;
				// A settings row reads as its label, two spaces and the current value.
				Host.choose(labels[i] + "  " + change[0]);
				Host.await(() -> Host.current() instanceof ToggleList);
				assertEquals(labels[i], Host.current().getTitle());
				// The toggle list opens with the current value already selected.
				assertEquals(change[0], ((List) Host.current()).getString(((List) Host.current()).getSelectedIndex()));
				Host.choose(change[1]);
				Host.await(() -> Host.current() instanceof SettingsList
					&& ((List) Host.current()).getString(row).equals(labels[row] + "  " + change[1]));
			}
			boolean on = change[1].equals(Host.t("on"));
			assertEquals(on, SettingsStore.getSound());
			assertEquals(on, SettingsStore.getVibra());
			assertEquals(on, SettingsStore.getHints());
			// Storing hints also updates the flag the score panel reads.
			assertEquals(on, ScorePanel.hintsEnabled);
			// A settings list made anew, as after a restart, reads the stored values.
			assertEquals(Host.items((List) Host.current()),
				Host.items(new SettingsList((GameMIDlet) MIDletBridge.getCurrentMIDlet())));
			// With hints off, the panel of the game started above shows no hint on its first line.
			if (!on) assertEquals(0, Host.panelText("line1Y"));
		}
	}
}
