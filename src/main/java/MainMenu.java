import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 *  Main menu for the game.
 * 
 */
public final class MainMenu extends List implements CommandListener {
    
    /**
     * Static, so shown-item state is shared by every MainMenu instance.
     */
    protected static boolean continueShown = false;
    protected static boolean loadShown = false;
    
    private GameMIDlet midlet;
    
    public MainMenu(GameMIDlet midlet) {

        // Uses the MIDlet-Name application property as the title.
        super(midlet.getAppProperty("MIDlet-Name"), List.IMPLICIT);
        
        this.midlet = midlet;
                                
        this.append(Localizer.lookup("new_game"), null);
        
        if (SaveGame.hasSave()) {
            this.append(Localizer.lookup("load_game"), null);
            loadShown = true;
        }
        
        this.append(Localizer.lookup("high_scores"), null);
        this.append(Localizer.lookup("settings"), null);
        this.append(Localizer.lookup("instructions"), null);
        this.append(Localizer.lookup("con"), null);
        this.append(Localizer.lookup("about"), null);
        
        this.addCommand(new Command(Localizer.lookup("exit"), Command.EXIT, 1));
        this.setCommandListener(this);
    }
    
    /**
     *  During gameplay, the caller may want to add 
     *  menu items so that the user can either pause game or save the game.
     * 
     */
    public final void addGameInProgressItems() {
        
        if (!continueShown) {  // checks flag
            // Positions assume the menu order without these items: new game, then load if present,
            // high scores and so on.
            this.insert(0, Localizer.lookup("continue"), null);
            this.insert(1, Localizer.lookup("finish"), null);
            // Index 3 counts the two items just inserted, so save comes after new game and the
            // load entry when there is one.
            this.insert(3, Localizer.lookup("save_game"), null);
            continueShown = true; // flag
        }
    }
    
    /**
     *  When the user chooses to successfully exit or save the game
     *  the game in progress items no longer need to be visible.
     * 
     */
    public final void removeGameInProgressItems() {
        if (continueShown) { // checks flag
            // Removing index 0 twice takes out continue and finish, after which save sits at index
            // 1.
            this.delete(0);
            this.delete(0);
            this.delete(1);
            continueShown = false; // flag
        }
    }
    
    /**
     *  A 'Load Game' button can appear at the menu when a game was saved.
     * 
     */
    public final void addLoadItem() {
        if (!SaveGame.hasSave()) {
            return;
        }
        if (!loadShown) {  // checks flag
            // Index 4 follows new game and save game while the in-game items are shown; without
            // them, index 1 is right after new game.
            this.insert(continueShown ? 4 : 1, Localizer.lookup("load_game"), null);
            loadShown = true; // flag
        }
    }
    
    public final void commandAction(Command command, Displayable d) {
        
        if (command == List.SELECT_COMMAND) {
            
            // Items are matched by their localized text, so two items with the same text would run
            // the first matching action.
            String selected = this.getString(this.getSelectedIndex());
            
            if (selected.equals(Localizer.lookup("new_game"))) {
                // A null record starts a fresh game.
                midlet.loadGame(null);
                return;
            }
            
            if (selected.equals(Localizer.lookup("continue"))) {
                midlet.resumeGame();
                return;
            }
            
            if (selected.equals(Localizer.lookup("finish"))) {
                midlet.startNewGame();
                return;
            }
            
            if (selected.equals(Localizer.lookup("save_game"))) {
                // The saved notice shows only when the record was written.
                GameCanvas.showSaved = SaveGame.saveGame(midlet.gameCanvas);
                midlet.resumeGame();
                return;
            }
            
            if (selected.equals(Localizer.lookup("load_game"))) {
                // loadRecord gives null when no save exists, which acts like a new game.
                midlet.loadGame(SaveGame.loadRecord());
                return;
            }
            
            if (selected.equals(Localizer.lookup("high_scores"))) {
                midlet.showHighScores();
                return;
            }
            
            if (selected.equals(Localizer.lookup("settings"))) {
                midlet.showOptions();
                return;
            }
            
            if (selected.equals(Localizer.lookup("instructions"))) {
                midlet.showInstructions();
                return;
            }
            
            if (selected.equals(Localizer.lookup("con"))) {
                midlet.showCodeScreen();
                return;
            }
            
            if (selected.equals(Localizer.lookup("about"))) {
                midlet.showAbout();
                return;
            }
          
        } else {
            // Exit the game
            midlet.quit();
        }
    }
}
