/*
 * Form used for text pages in three variants: a plain page with Back, a page with an extra command
 * that opens the code screen, and the instructions page. The instructions page pairs a small icon
 * from a sprite sheet with each item's localized name and description. commandAction sends the
 * code command to showCodeScreen and every other command back to the main menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

public final class InfoScreen extends Form implements CommandListener {
	private GameMIDlet midlet = null;
	/**
	 * Set only by the two-command constructor; while it is null no command equals it, so every
	 * command returns to the main menu.
	 */
	private Command codeCommand = null;
	
	public InfoScreen( GameMIDlet midlet, String title, String text, String backStr ) {
		super( title );
		this.midlet = midlet;
		append( text );
		addCommand( new Command( backStr, Command.BACK, 1 ) );
		setCommandListener( this );
	}
	
	/**
	 * The back command has type BACK and the code command has type SCREEN. commandAction tells
	 * them apart only by comparing against codeCommand.
	 */
	public InfoScreen( GameMIDlet midlet, String title, String text, String backStr, String codeStr ) {
		super( title );
		this.midlet = midlet;
		append( text );
		addCommand( new Command( backStr, Command.BACK, 1 ) );
		codeCommand = new Command( codeStr, Command.SCREEN, 2 );
		addCommand( codeCommand );
		setCommandListener( this );
	}
	
	/**
	 * Each item takes its icon from a (state, frame) pair of the sheet.
	 */
	public InfoScreen( GameMIDlet midlet, String title, SpriteSheet sSheet, String backStr ) {
		super( title );
		this.midlet = midlet;
		append( Localizer.lookup("instr_text") + "\n" );
		
		// Blasting gem
		append( renderFrame( sSheet, 5, 0 ) );
		append( Localizer.lookup("it_blast") );
		append( Localizer.lookup("it_bd") + "\n" );
		
		// Color changer
		append( renderFrame( sSheet, 5, 2 ) );
		append( Localizer.lookup("it_color") );
		append( Localizer.lookup("it_cd") + "\n" );
		
		// Joker gem
		append( renderFrame( sSheet, 5, 4 ) );
		append( Localizer.lookup("it_jocker") );
		append( Localizer.lookup("it_jd") + "\n" );
		
		// Gem multiplier
		append( renderFrame( sSheet, 4, 2 ) );
		append( Localizer.lookup("it_mult") );
		append( Localizer.lookup("it_multd") + "\n" );
		
		// Gem skipper
		append( renderFrame( sSheet, 5, 1 ) );
		append( Localizer.lookup("it_skip") );
		append( Localizer.lookup("it_skipd") + "\n" );
		
		// Gem mixer
		append( renderFrame( sSheet, 5, 3 ) );
		append( Localizer.lookup("it_mixer") );
		append( Localizer.lookup("it_mixd") + "\n" );
		
		// Control:
		append( Localizer.lookup("control") + "\n" );
		append( Localizer.lookup("controld") );
		
		addCommand( new Command( backStr, Command.BACK, 1 ) );
		setCommandListener( this );
	}
	
	/**
	 * Draws one cell of the sheet into a mutable 10x10 image and returns an immutable copy of it
	 * for the form. The sheet is left on the state and frame just drawn.
	 */
	private final Image renderFrame( SpriteSheet sSheet, int state, int frame ) {
		Image img = Image.createImage( 10,10 );
		img.getGraphics().setClip( 0,0,10,10 );
		sSheet.setState( state );
		sSheet.setFrame( frame );
		sSheet.draw( img.getGraphics(), 0,0 );
		return Image.createImage( img );
	}
	
	public final void commandAction( Command command, Displayable d ) {
		if ( command == codeCommand ) {
			midlet.showCodeScreen();
		} else {
			midlet.showMainMenu();
		}
	}
}
