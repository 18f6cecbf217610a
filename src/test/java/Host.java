import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Runs the real GameMIDlet in MicroEmulator's headless mode and drives it as a player would. */
final class Host {
	/**
	 * One emulator serves the whole JVM, so later calls return at once and every test class shares
	 * its state.
	 */
	private static boolean started;

	static synchronized void start() {
		if (!started) {
			// The system class loader lets the tests see the same static fields as the MIDlet, and
			// in-memory record stores make each run start from the stored defaults.
			Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "GameMIDlet" });
			started = true;
			// Each key shows the next intro frame; past the last one the intro gives way. Keys are
			// paced so that none reaches the intro after it has handed over to the menu.
			await(() -> {
				if (current() instanceof IntroCanvas) {
					key(Canvas.KEY_NUM0);
					pause(300);
				}
				return current() instanceof MainMenu;
			});
		}
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	static void await(BooleanSupplier condition) {
		// Every wait gives up after ten seconds and names the screen it last saw.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting; screen: " + current());
			pause(20);
		}
	}

	/**
	 * A press and a release together make one tap of the key.
	 */
	static void key(int code) {
		display().keyPressed(code);
		display().keyReleased(code);
	}

	/** Chooses the item with this text on the current list. */
	static void choose(String text) {
		List list = (List) current();
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(text)) {
				// The item is selected first so that the select command acts on it.
				list.setSelectedIndex(i, true);
				display().commandAction(List.SELECT_COMMAND, list);
				return;
			}
		}
		throw new AssertionError("no item " + text + " in " + items(list));
	}

	/** Presses the command with this label on the current screen. */
	static void command(String label) {
		Vector commands = display().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command c = ((CommandUI) commands.elementAt(i)).getCommand();
			// Labels must match exactly, and the first command with the label is pressed.
			if (c.getLabel().equals(label)) {
				display().commandAction(c, current());
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + current());
	}

	static java.util.List<String> items(List list) {
		java.util.List<String> items = new java.util.ArrayList<String>();
		for (int i = 0; i < list.size(); i++) items.add(list.getString(i));
		return items;
	}

	/** The text of the current form's string items, joined. */
	static String text() {
		Form form = (Form) current();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < form.size(); i++) {
			if (form.get(i) instanceof StringItem) text.append(((StringItem) form.get(i)).getText());
		}
		return text.toString();
	}

	static String t(String key) {
		return Localizer.lookup(key);
	}

	static MainMenu toMenu() {
		GameMIDlet midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		// Called directly rather than by a key, so it works from any screen.
		midlet.showMainMenu();
		await(() -> current() instanceof MainMenu);
		return (MainMenu) current();
	}

	static GameCanvas canvas() {
		return ((GameMIDlet) MIDletBridge.getCurrentMIDlet()).gameCanvas;
	}

	static Player cursor() {
		return (Player) field(canvas(), "cursor");
	}

	/** Starts a new game from the menu and waits until its first three gems are placed. */
	static GameCanvas newGame() {
		GameCanvas old = canvas();
		toMenu();
		choose(t("new_game"));
		// Comparing with the old canvas makes this wait for the new game, not the one still
		// showing.
		await(() -> canvas() != old && current() == canvas() && canvas().turns.state == 0 && GameCanvas.gameMode != 0);
		return canvas();
	}

	/** Moves the cursor with one key and waits until it stands on the given cell. */
	static void move(int key, int col, int row) {
		Player p = cursor();
		key(key);
		await(() -> p.col == col && p.row == row && !p.moving);
	}

	/** Lays out the running game's board (see lay); no gem is pending, and the player is to pick one. */
	static void setBoard(String... rows) {
		GameCanvas c = canvas();
		// Done under the canvas's lock, so code that also locks the canvas never sees the board
		// half laid out.
		synchronized (c) {
			c.gemQueue.clearPending();
			lay(c, rows);
			GameCanvas.gameMode = 1;
			c.turns.state = 0;
			c.dirty = true;
		}
	}

	/**
	 * Lays out Board.grid and its empty cells, one string a row from the top: '.' or a missing cell
	 * is empty, a digit a plain gem of that colour, and B, S, C, X, J a blast, skipper, colour
	 * changer, mixer or joker.
	 */
	static void lay(GameCanvas c, String... rows) {
		// The empty-cell list is rebuilt from scratch, so it holds exactly the cells laid as
		// empty.
		Board.emptyCells.removeAllElements();
		Board.selectedGem = null;
		for (int y = 0; y < 10; y++) {
			for (int x = 0; x < 10; x++) {
				// Rows and cells past the given strings are empty, and the grid is always 10 by
				// 10.
				char ch = y < rows.length && x < rows[y].length() ? rows[y].charAt(x) : '.';
				Board.grid[y][x] = ch == '.' ? null : gem(c, ch, x, y);
				if (ch == '.') Board.emptyCells.addElement(new GridPoint(x, y));
			}
		}
	}

	static Gem gem(GameCanvas c, char ch, int x, int y) {
		boolean plain = Character.isDigit(ch);
		// A plain gem gets kind 6 and its digit as type; a letter gives kind 0 to 4 by its place
		// in "BSCXJ" (J is 4) and type -1; the last argument -1 means no level.
		Gem g = new Gem(c, plain ? 6 : "BSCXJ".indexOf(ch), plain ? ch - '0' : -1, new GridPoint(x, y), -1);
		g.setState(0);
		return g;
	}

	/** Hands the gems at these cells (col, row pairs) to the turn as the ones a level has just placed. */
	static void placed(int... cells) {
		GameCanvas c = canvas();
		synchronized (c) {
			for (int i = 0; i < cells.length; i += 2) {
				// Pairs run col then row, while the grid is indexed row first.
				Gem g = Board.grid[cells[i + 1]][cells[i]];
				g.setState(4);
				c.gemQueue.register(g, true);
			}
			c.turns.state = 2;
		}
	}

	static int gems() {
		int n = 0;
		for (int y = 0; y < 10; y++) {
			for (int x = 0; x < 10; x++) {
				if (Board.grid[y][x] != null) n++;
			}
		}
		return n;
	}

	/** Gives the small font solid glyphs, so that text on score panels made later shows. */
	static void solidSmallFont() {
		// A new mutable image is white, so every glyph of this font draws as a solid block that
		// pixel checks can see.
		Object en = ((Object[]) field(Resources.getFont(1), "renderers"))[0];
		set(en, "image", Image.createImage(116, 12));
	}

	/** The width of the text on the score panel's line "line1Y", "line2Y" or "line3Y"; 0 if none. */
	static int panelText(String line) {
		Image buffer = (Image) field(canvas().status, "buffer");
		// Static fields are read with a null owner.
		int textX = (Integer) field(ScorePanel.class, null, "textX");
		int y = (Integer) field(ScorePanel.class, null, line);
		int w = buffer.getWidth() - textX, h = Resources.getFont(1).charHeight('A');
		int[] rgb = new int[w * h];
		buffer.getRGB(rgb, 0, w, textX, y, w, h);
		int left = w, right = -1;
		for (int i = 0; i < rgb.length; i++) {
			// Alpha is masked off; every pixel not 0x9F93FF counts as text.
			if ((rgb[i] & 0xFFFFFF) != 0x9F93FF) {
				left = Math.min(left, i % w);
				right = Math.max(right, i % w);
			}
		}
		// Text pixels in columns 3 to 40 give 38.
		return right < 0 ? 0 : right - left + 1;
	}

	static int width(String text) {
		return Resources.getFont(1).stringWidth(text);
	}

	static Object field(Object owner, String name) {
		return field(owner.getClass(), owner, name);
	}

	static Object field(Class<?> type, Object owner, String name) {
		try {
			// Only fields declared on that class itself are found, not inherited ones.
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object owner, String name, Object value) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(owner, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
