/*
 * Reaches the main menu, presses the exit command, then checks that the MIDlet is gone and font 0
 * is released.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitEndsTheMidlet() {
		Host.start();
		Host.toMenu();
		Host.command(Host.t("exit"));
		Host.await(() -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet));
		assertEquals(null, Resources.getFont(0));
	}
}
