/*
 * Shows an implicit list of three rows, sound, vibra and hints, each as a label followed by the
 * current on or off text. Selecting a row asks the midlet to show the on/off choice for that
 * setting, and any other command returns to the main menu. The row indexes 0, 1 and 2 are fixed by
 * the order of the append calls, and the update methods and commandAction rely on that order.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The settings list
 * 
 * 
 */
public final class SettingsList extends List implements CommandListener {

	private GameMIDlet midlet = null;
	private String vibraLabel, soundLabel, hintsLabel;

	public SettingsList(GameMIDlet caller) {
		super(Localizer.lookup("settings"), Choice.IMPLICIT);
		midlet = caller;

		String onoff = onOffText(SettingsStore.getSound());
		soundLabel = Localizer.lookup("sound");
		append(soundLabel + "  " + onoff, null);

		onoff = onOffText(SettingsStore.getVibra());
		vibraLabel = Localizer.lookup("vibra");
		append(vibraLabel + "  " + onoff, null);

		onoff = onOffText(SettingsStore.getHints());
		hintsLabel = Localizer.lookup("hints");
		append(hintsLabel + "  " + onoff, null);

		addCommand(new Command(Localizer.lookup("back"), Command.BACK, 1));
		setCommandListener(this);
	}

	/**
	 * Returns the localized "on" or "off" text for a flag.
	 */
	final String onOffText(boolean flag) {
		String onoff;
		if (flag) {
			onoff = Localizer.lookup("on");
		} else {
			onoff = Localizer.lookup("off");
		}
		return onoff;
	}

	/**
	 * Rewrites row 0 after the sound setting changes; the row must stay the first one appended.
	 */
	final void updateSound(boolean flag) {
		String onoff = onOffText(flag);
		set(0, soundLabel + "  " + onoff, null);
	}

	/**
	 * Rewrites row 1, the vibra row.
	 */
	final void updateVibra(boolean flag) {
		String onoff = onOffText(flag);
		set(1, vibraLabel + "  " + onoff, null);
	}

	/**
	 * Rewrites row 2, the hints row.
	 */
	final void updateHints(boolean flag) {
		String onoff = onOffText(flag);
		set(2, hintsLabel + "  " + onoff, null);
	}

	public final void commandAction(Command command, Displayable displayable) {
		// The chosen row opens the on/off list at the flag's current value; the list hands the
		// player's choice to applySetting.
		if (command == SELECT_COMMAND) {
			switch (getSelectedIndex()) {
			case 0:
				midlet.showChoiceList(soundLabel, SettingsStore.getSound());
				break;
			case 1:
				midlet.showChoiceList(vibraLabel, SettingsStore.getVibra());
				break;
			case 2:
				midlet.showChoiceList(hintsLabel, SettingsStore.getHints());
				break;
			}
		} else {
			// The only other command is back, which returns to the main menu.
			midlet.showMainMenu();
		}
	}
}
