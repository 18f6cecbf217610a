/*
 * Checks start-up: the main menu lists its six entries in a fixed order, and the instructions and
 * about screens open from it and return to it with Back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
	@Test
	public void introGivesWayToTheMainMenu() {
		Host.start();
		// A key that reaches a finished intro after it has handed over leaves the menu in place.
		IntroCanvas intro = new IntroCanvas((GameMIDlet) MIDletBridge.getCurrentMIDlet());
		intro.start();
		intro.skip();
		for (int i = 0; i < 3; i++) intro.keyPressed(Canvas.KEY_NUM0);
		// The menu is shown again through the game, so its items come from the screen in use.
		assertEquals(Arrays.asList(Host.t("new_game"), Host.t("high_scores"), Host.t("settings"),
			Host.t("instructions"), Host.t("con"), Host.t("about")), Host.items(Host.toMenu()));
	}

	@Test
	public void instructionsAndAboutOpenAndGoBack() {
		Host.start();
		Host.toMenu();
		Host.choose(Host.t("instructions"));
		Host.await(() -> Host.t("instructions").equals(Host.current().getTitle()));
		assertTrue(Host.text().startsWith(Host.t("instr_text")));
		// The instructions end with the controls heading, a newline, then their description.
		assertTrue(Host.text().endsWith(Host.t("control") + "\n" + Host.t("controld")));
		Host.command(Host.t("back"));
		Host.await(() -> Host.current() instanceof MainMenu);

		Host.choose(Host.t("about"));
		Host.await(() -> Host.t("about").equals(Host.current().getTitle()));
		assertEquals(Host.t("about_text"), Host.text());
		Host.command(Host.t("back"));
		Host.await(() -> Host.current() instanceof MainMenu);
	}
}
