/*
 * Central controller that owns the Display and switches between screens. The constructor sets up
 * Localizer, the main menu and resources, and startApp shows the intro on first start. loadGame
 * replaces any running GameCanvas after stopping its thread, and onLevelEnd sends a finished level
 * to the high score form or to the main menu. Screens call back in here; for example, ToggleList
 * calls applySetting, which updates the SettingsList created by showOptions.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet {
	private static boolean debug = false;
	/**
	 * Stays null while no game has been loaded; stopGame sets it back to null once its thread has
	 * ended.
	 */
	public GameCanvas gameCanvas = null;
	protected Display display = null;
	
	private MainMenu mainMenu = null;
	private SettingsList optionsScreen = null;
	
	public GameMIDlet(){
		display = Display.getDisplay( this );
		Localizer.init(this, System.getProperty("microedition.locale"));
		mainMenu = new MainMenu( this );
		Resources.loadAll();
	}
	
	protected final void startApp() throws MIDletStateChangeException {
		// The platform also calls startApp when resuming from a pause, so the intro is only shown
		// while nothing has been put on the display yet.
		if ( display.getCurrent() == null ) {
			SoundPlayer.playStartTrack();
			IntroCanvas intro = new IntroCanvas(this);
			intro.start();
			display.setCurrent( intro );
			intro.skip();
		}
	}
	
	protected final void pauseApp(){
	}
	
	protected final void destroyApp( boolean unconditional ) throws MIDletStateChangeException {
		display = null;
		if ( gameCanvas != null ) {
			stopGame();
		}
		Resources.releaseAll();
		notifyDestroyed();
	}
	
	public static final void log( String s ) {
		if ( debug ) System.out.println( s );
	}
	
	/**
	 * The thread is read before stop() and then joined, so the old game loop has finished before
	 * gameCanvas is cleared; an interrupted join is ignored. Callers check gameCanvas for null
	 * first.
	 */
	private final synchronized void stopGame() {
		Thread gameThread = gameCanvas.thread;
		gameCanvas.stop();
		try {
			gameThread.join();
		} catch ( InterruptedException e ) {
		}
		gameCanvas = null;
		System.gc();
	}
	
	/**
	 * A win that beats the stored best for the current difficulty opens the name form and returns
	 * before the main menu is shown. With a best of 120, a score of 150 opens the form but 120
	 * does not, since the test is strictly greater.
	 */
	public final void onLevelEnd( boolean won ) {
		System.gc();
		if ( won ) {
			mainMenu.removeGameInProgressItems();
			int score = TurnController.getScore();
			if ( score > HighScores.getBestScore( LevelGenerator.difficulty ) ) {
				// Get high score name
				HighScoreForm form = new HighScoreForm( this,
					HighScores.getBestName( LevelGenerator.difficulty ), score );
				display.setCurrent( form );
				return;
			}
		}
		mainMenu.addLoadItem();
		display.setCurrent( mainMenu );
	}
	
	public final void loadGame( byte[] savedState ) {
		if ( gameCanvas != null ) {
			stopGame();
		}
		try {
			gameCanvas = new GameCanvas( this, savedState );
			gameCanvas.start();
		} catch ( Error e ) {
			e.printStackTrace();
		}
		display.setCurrent( gameCanvas );
		mainMenu.addGameInProgressItems();
	}
	
	/**
	 * Uses the five-argument InfoScreen, so this page has an extra command that leads to
	 * showCodeScreen.
	 */
	public final void showHighScores() {
		StringBuffer text = new StringBuffer();
		text.append( Localizer.lookup("name") + " " + HighScores.getBestName( 3 ) + "\n" );
		text.append( Localizer.lookup("score") + ": " + HighScores.getBestScore( 3 ) + "\n" );
		InfoScreen info = new InfoScreen( this, Localizer.lookup("high_scores"), text.toString(),
			Localizer.lookup("back"), Localizer.lookup("con") );
		display.setCurrent( info );
	}
	
	public final void showCodeScreen() {
		StringBuffer text = new StringBuffer();
		text.append( Localizer.lookup("name") + " " + HighScores.getBestName( 3 ) + "\n" );
		text.append( Localizer.lookup("score") + ": " + HighScores.getBestScore( 3 ) + "\n" );
		if ( HighScores.initialized ) {
			text.append( Localizer.lookup("code") + " " + HighScores.makeCode( (byte)3 ) + "\n\n" );
		} else {
			text.append( Localizer.lookup("code") + " " +
				HighScores.makeCodeFromInt( 3 ) + "\n\n" );
		}
		text.append( Localizer.lookup("cont") );
		InfoScreen info = new InfoScreen( this, Localizer.lookup("con"), text.toString(),
			Localizer.lookup("back") );
		display.setCurrent( info );
	}
	
	public final void saveHighScore( String newName, int newScore ) {
		HighScores.setBestName( LevelGenerator.difficulty, newName );
		HighScores.setBestScore( LevelGenerator.difficulty, newScore );
		showHighScores();
	}
	
	/**
	 * Asks for confirmation before the best entry is overwritten. OK stores the pair through
	 * saveHighScore, and Back returns to the same HighScoreForm so the typed name is kept. The
	 * commands are told apart by identity, so they are final locals that the anonymous listener
	 * can capture.
	 */
	public final void showSaveWarning(final String name, final int score, final HighScoreForm form) {
		Form f = new Form( Localizer.lookup("warn") );
		f.append( Localizer.lookup("warnt") );
		final Command save = new Command( Localizer.lookup("ok"), Command.OK, 1 );
		final Command back = new Command( Localizer.lookup("back"), Command.CANCEL, 2 );
		f.addCommand( save );
		f.addCommand( back );
		display.setCurrent( f );
		f.setCommandListener(
			new CommandListener() {
				public final void commandAction( Command cmd, Displayable d ) {
					if ( cmd == save ) {
						saveHighScore( name, score );
					} else if ( cmd == back ) {
						 display.setCurrent( form );
					}
				}
			}
		);
	}
	
	public final void resumeGame() {
		display.setCurrent( gameCanvas );
		// dirty must be set before the repaint request so that the first frame after
		// returning redraws the whole screen.
		gameCanvas.dirty = true;
		GameCanvas.requestRepaint();
	}
	
	public final void showOptions() {
		// Built once and then reused, so applySetting updates the same list the user returns to;
		// applySetting relies on this having run first.
		if ( optionsScreen == null ) optionsScreen=new SettingsList( this );
		display.setCurrent( optionsScreen );
	}
	
	public final void showChoiceList( String choice, boolean on ) {
		display.setCurrent( new ToggleList( this, choice, on ) );
	}
	
	/**
	 * choice is the title of the ToggleList, which is a localized label, so it is compared with
	 * the same lookups; a label that matches none of the three changes nothing.
	 */
	public final void applySetting( String choice, boolean setting ) {
		if ( choice.equals( Localizer.lookup("vibra") ) ) {
			SettingsStore.setVibra( setting );
			optionsScreen.updateVibra( setting );
		} else
		if ( choice.equals( Localizer.lookup("sound") ) ) {
			SettingsStore.setSound( setting );
			optionsScreen.updateSound( setting );
		} else
		if ( choice.equals( Localizer.lookup("hints") ) ) {
			SettingsStore.setHints( setting );
			optionsScreen.updateHints( setting );
		}
	}
	
	public final void showInstructions() {
		InfoScreen info = new InfoScreen( this, Localizer.lookup("instructions"),
			Resources.getSprite( 1 ), Localizer.lookup("back") );
		display.setCurrent( info );
	}
	
	public final void showAbout() {
		InfoScreen info = new InfoScreen( this, Localizer.lookup("about"),
			Localizer.lookup("about_text"), Localizer.lookup("back") );
		display.setCurrent( info );
	}

	public final void quit() {
		try {
			destroyApp(true);
		} catch ( MIDletStateChangeException e ) {
			e.printStackTrace();
		}
	}
	
	public final void showMainMenu() {
		display.setCurrent( mainMenu );
	}
	
	/**
	 * Expects gameCanvas to exist already, as created by loadGame; the flags are set and a repaint
	 * is requested before the turn state is switched.
	 */
	public final void startNewGame() {
		GameCanvas.saveDone = true;
		gameCanvas.dirty = true;
		display.setCurrent( gameCanvas );
		GameCanvas.requestRepaint();
		gameCanvas.turns.state = 8;
	}
}
