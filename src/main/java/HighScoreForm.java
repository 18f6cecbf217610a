/*
 * Asks for a name (at most 8 characters, filled in with the given name) under the score, and on
 * its only command passes the name and score to the midlet. On difficulty 3, a name with any
 * character above 127 goes to showSaveWarning together with this form instead of being saved.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class HighScoreForm extends Form implements CommandListener {

	private TextField nameField = null;
	private GameMIDlet midlet = null;
	private int score;

	public HighScoreForm(GameMIDlet caller, String name, int score) {
		super(Localizer.lookup("congrat"));

		midlet = caller;
		this.score = score;

		String hsText = Localizer.lookup("hs_title");
		append(hsText + "\n" + "   " + score);
		nameField = new TextField(Localizer.lookup("hs_name"), name, 8, TextField.ANY);
		append(nameField);

		addCommand(new Command(Localizer.lookup("save"), Command.CANCEL, 1));
		
		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable screen) {
		// Only on difficulty 3 is the name checked; the loop stops at the first character above
		// 127.
		if (LevelGenerator.difficulty == 3) {
			String newScoreName = nameField.getString();
			int i = 0;
			boolean asciiName = true;
			while ((i < newScoreName.length()) && asciiName) {
				char nameChar = newScoreName.charAt(i);
				i++;
				if (nameChar > 127) {
					asciiName = false;
				}
			}

			if (asciiName) {
				midlet.saveHighScore(newScoreName, score);
			} else {
				midlet.showSaveWarning(newScoreName, score, this);
			}
		} else {
			midlet.saveHighScore(nameField.getString(), score);
		}
	}

}
