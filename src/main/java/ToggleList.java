/*
 * Two-item On/Off list for one setting, whose title is that setting's localized label. Choosing an
 * item passes the title and the choice to applySetting, and both choosing and Back return to the
 * options screen.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class ToggleList extends List implements CommandListener {
	private GameMIDlet midlet;
	
	ToggleList( GameMIDlet midlet, String choice, boolean on ) {
		super( choice, Choice.IMPLICIT );
		this.midlet = midlet;
		
		append( Localizer.lookup("on"), null );
		append( Localizer.lookup("off"), null );
		if ( on ) {
			setSelectedIndex( 0, true );
		} else {
			setSelectedIndex( 1, true );
		}
		addCommand( new Command( Localizer.lookup("back"), Command.BACK, 1 ) );
		setCommandListener( this );
	}
	
	public final void commandAction( Command command, Displayable d ) {
		if ( command == List.SELECT_COMMAND ) {
			boolean on = getSelectedIndex()==0;
			// Choosing Off stops all sounds, whichever setting this list is for.
			if ( !on ) SoundPlayer.stopAll();
			midlet.applySetting( getTitle(), on );
		}
		midlet.showOptions();
	}
}
