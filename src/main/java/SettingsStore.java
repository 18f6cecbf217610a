import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 *  Handles the settings in a separate database using a RecordStore.
 * 
 */
public final class SettingsStore {
    
    private static final byte[] defaultRecords = new byte[3];
    private static RecordStore store = null;
    
    static {
        // The byte values are ASCII 'T' and 'F', used as true and false; records store one of
        // them.
        defaultRecords[0] = 84;  // T
        defaultRecords[1] = 70;  // F
        // Starting difficulty, and also the buffer that writeSetting fills with a new difficulty.
        defaultRecords[2] = 3;  // difficulty
    }
    
    /**
     * Handles the opening of the database (RecordStore).
     */
    private static final void openStore() throws RecordStoreException {
        if (store == null) store = RecordStore.openRecordStore("Settings", true);
        // Makes a new store with records 1 to 3 set to 'T' and record 4 set to the difficulty, so
        // every id read later exists.
        if (store.getNumRecords() == 0) {
            // Only one byte is copied from offset 0, so each flag record holds the single byte
            // 'T'.
            store.addRecord(defaultRecords, 0, 1);
            store.addRecord(defaultRecords, 0, 1);
            store.addRecord(defaultRecords, 0, 1);
            store.addRecord(defaultRecords, 2, 1);  //difficulty
        }
    }
    
    /**
     * Closes the database.
     */
    private static final void closeStore() throws RecordStoreException {
        if (store == null) return;
        store.closeRecordStore();
        store = null;
    }
    
    /**
     * Reads and returns the vibra setting.
     * 
     * @return boolean
     */
    public static final boolean getVibra() {
        try {
        	// True only when the stored byte is 'T'; any read error counts as false.
        	return readSetting(1) == (defaultRecords[0]);
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Reads and returns the sound setting.
     * 
     * @return boolean
     */
    public static final boolean getSound() {
        try {
            return readSetting(2) == (defaultRecords[0]);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads and returns the hints setting.
     * 
     * @return boolean
     */
    public static final boolean getHints() {
        try {
            return readSetting(3) == (defaultRecords[0]);
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Updates the vibra setting.
     * 
     * @param b boolean
     */
    public static final void setVibra(boolean b) {
        try {
            writeSetting(1, b, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Updates the sound setting.
     * 
     * @param b boolean
     */
    public static final void setSound(boolean b) {
        try {
            writeSetting(2, b, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the hints setting and the score panel with it.
     * 
     * @param b boolean
     */
    public static final void setHints(boolean b) {
        try {
        	// The panel is updated before the write, so it changes even if saving fails.
        	ScorePanel.hintsEnabled = b;
        	if(!ScorePanel.hintsEnabled){
        		ScorePanel.clearText();
        	}
            writeSetting(3, b, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    
    
    /**
     * Update the difficulty setting
     * 
     * @param b int difficulty
     */
    public static final void setDifficulty(int b) {
        try {
            // Record 4 holds the difficulty; the boolean argument is ignored for this id.
            writeSetting(4, false, b);
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("Can't set the difficulty level :(...");
        }
    }   
    
    /**
     * Writes a value to a record store that can be later retrieved through 
     * readSetting.
     * 
     * @param id 
     * @param b 
     */
    private static final void writeSetting(int id, boolean b, int difficulty) throws RecordStoreException {
        
        // Opening first means the default records exist before setRecord is used.
        openStore();
        
        // Validate input
        if (id == 1 || id == 2 || id == 3 || id == 4) {
        } else {
            // The store is closed before throwing so the static handle stays null between calls.
            closeStore();
            throw new IllegalArgumentException("SettingsStore.setValue - invalid id: " + id);
        }

        
        if (id == 4)
        {
            // The shared buffer is changed, so any store built later starts with this difficulty.
            defaultRecords[2] = (byte) difficulty;  //save difficulty
            store.setRecord(id, defaultRecords, 2, 1);  
        } else if (b) {
            // true writes 'T' from offset 0, false writes 'F' from offset 1.
            store.setRecord(id, defaultRecords, 0, 1);
        } else {
            store.setRecord(id, defaultRecords, 1, 1);
        }
        
        closeStore();
    }
    
    /**
     * Reads the record value from the record store.
     * 
     * @param id 
     * @return the record value
     */
    private static final int readSetting(int id) throws RecordStoreException {
        
        int b;
        byte[] stored;
        
        openStore();
        
        // Validate input
        if (id == 1 || id == 2 || id == 3 || id == 4) {
        } else {
            closeStore();
            throw new IllegalArgumentException("SettingsStore.getValue - invalid id: " + id);
        }
        
        // 1 is returned when the record is not exactly one byte, which matches neither 'T' nor
        // 'F'.
        b = 1;
        stored = store.getRecord(id);
        if (stored != null && stored.length == 1) {
            b = stored[0];
        }
        
        closeStore();
        return b;
    }
}
