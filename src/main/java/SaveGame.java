import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 *  Utility class that handles the loading and saving of the game state.
 * 
 */
public final class SaveGame {
    
    /**
     * Opened lazily and always closed again after each load, save or check, so it is null between
     * calls.
     */
    private static RecordStore store = null;
        
    /**
     *  Saves the game into the default slot.
     * 
     *  @param g  reference to the GameCanvas object
     */
    public static final boolean saveGame(GameCanvas g) {
        // Record layout: 3 header bytes (score low byte, score high byte, cell count) followed by
        // 3 bytes per occupied cell.
        byte[] data;
        byte occupiedCellCount;
        int headerSize, cellSize, cellOffset;
        
        Gem gem;
        
        // Counted first so the array can be sized exactly; a byte count holds the at most 100
        // cells of the 10x10 grid.
        occupiedCellCount = 0;
        for (int i = 0; i < Board.ARRAYSIZE; i++) {
            for (int j = 0; j < Board.ARRAYSIZE; j++) {
                if (Board.grid[i][j] != null) occupiedCellCount++;
            }
        }
        
        headerSize = 3;
        cellSize = 3;
        // pre-incremented before each write, so the first cell lands right after the header
        cellOffset = headerSize - 1;
        
        // With 5 occupied cells the record is 3 + 3 * 5 = 18 bytes.
        data = new byte[headerSize + cellSize * occupiedCellCount];
        
        // The score is truncated to 16 bits; readHeaderValue puts the two bytes back together
        // unsigned, so 70000 reads back as 4464.
        short hv = (short) TurnController.getScore();
        data[0] = (byte) (hv & 0xFF);
        data[1] = (byte) ((hv & 0xFF00) >>> 8);
        // restoreBoard uses this count to know how many 3-byte cells follow.
        data[2] = occupiedCellCount;
        
        for (int i = 0; i < Board.ARRAYSIZE; i++) {
            for (int j = 0; j < Board.ARRAYSIZE; j++) {
                
                if (Board.grid[i][j] != null) {
                    
                    gem = Board.grid[i][j];
                    
                    // Pack the gem's column and row into one byte
                    data[++cellOffset] = (byte) ((gem.row << 4) | (gem.col & 0xFF));
                    
                    // Append the gem's kind and type, in that order (so we extract them in the same order)
                    data[++cellOffset] = (byte) ((gem.type > -1) ? ((gem.type << 4) | (gem.kind & 0xFF)) : (gem.kind & 0xFF | 0xF0));
                    // The third cell byte holds the level in its low 4 bits, with 15 meaning no
                    // level; levels above 14 would not survive a reload.
                    if (gem.level > -1) {
                        data[++cellOffset] = (byte) gem.level;
                    } else {
                        data[++cellOffset] = 15;   //empty level byte
                    }
                    
                    //flags
                    //pending gem?
                    if (g.gemQueue.pending != null && g.gemQueue.pending.contains(gem))
                    { 
                        // Bit 7 of the level byte marks a gem that was pending in the queue when
                        // saved.
                        data[cellOffset] = (byte) (data[cellOffset] | 0x80); //pending
                    } 
                      
                    //difficulty
                    data[cellOffset] = (byte) (data[cellOffset] | (LevelGenerator.difficulty & 0x3) << 4);
                    
                }
                
            }
        }
        
        // A write failure is printed and reported to the caller as false.
        try {
            writeRecord(data);
            return true;
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     *  Returns the stored record from the first slot available.
     *  
     *  @return  a byte array holding the record data, null if record store is empty
     */
    public static final byte[] loadRecord() {
        
        // Stays null when the store holds no record.
        byte[] data = null;
        
        try { 
            if (store == null) store = RecordStore.openRecordStore("sg.db", true);
            if (store.getNumRecords() != 0) {
                // The save always lives in record id 1, the first id a fresh record store hands
                // out.
                data = store.getRecord(1);
            }
            closeStore();
            return data;
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     *  Convenience method for writing a byte array onto RecordStore's first slot.
     * 
     *  @param dataArray  
     */
    private static final void writeRecord(byte[] dataArray) throws RecordStoreException {
        
        // Opening with create set to true makes the store on the first save.
        store = RecordStore.openRecordStore("sg.db", true);        
        // The first save adds record 1; later saves overwrite it, so only one save ever exists.
        try {
            if (store.getNumRecords() > 0) {
                store.setRecord(1, dataArray, 0, dataArray.length);
            } else {
                store.addRecord(dataArray, 0, dataArray.length);
            }
        } finally {
            closeStore();
        }
    }
    
    /**
     *  Closes the RecordStore.
     * 
     */
    private static final void closeStore() throws RecordStoreException {
        // A no-op when nothing is open, so repeated calls are harmless.
        if (store == null) return;
        store.closeRecordStore();
        store = null;
    }
    
    /**
     *  A handy method to check if there is already a game stored.
     * 
     *  @return  true if there is a record in the first slot
     */
    public static final boolean hasSave() {
        try {
            // Creates an empty store if none exists, so the answer is false before the first save.
            if (store == null) store = RecordStore.openRecordStore("sg.db", true);            
            if (store.getNumRecords() != 0) {
                closeStore();
                return true;
            } else {
                closeStore();
                return false;
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     *  Theres always a header in a save record, located at the very beginning
     *  and contains useful information, such as score etc.
     * 
     *  @param rec  a save record byte array
     *  @return   an Integer value extracted from the header, returns 0 if rec == null
     */
    public static final int readHeaderValue(byte[] rec) {
        if (rec != null) {
            // Little-endian and unsigned: bytes 0x10, 0x27 give 0x2710 = 10000.
            return (rec[0] & 0xFF) | ((rec[1] & 0xFF) << 8);
        } else {
            return 0;
        }
    }
    
    /**
     *  Extract the serialized information from the save record and restore
     *  the board with it.
     * 
     *  @param rec  
     *  @param g
     *  @return  the turn state
     */
    public static final int restoreBoard(byte[] rec, GameCanvas g) {
        
        // Returns 1 when there is no record, as the turn state for starting without a loaded
        // board.
        if (rec == null) return 1;
        
        int a, b, c;
        Gem gem;
        GridPoint pos;
        // Cell count from header byte 2; the loop steps 3 bytes per cell starting after the
        // header.
        int droppedGems = rec[2];
        for (int i = 0; i < droppedGems*3; i += 3) {
            // Put the bytes back together to a GridPoint object (see above method for explanation)
            a = rec[i + 3] & 15; 
            // The low nibble is taken as the first coordinate and the high nibble as the second,
            // matching the row << 4 | col packing.
            b = rec[i + 3] & 240;
            pos = new GridPoint(a, b >> 4);
            
            // Restore the gem from the remaining bytes (see above method for explanation)
            a = rec[i + 4] & 15;
            b = rec[i + 4] & 240;
            c = b >> 4;
            // A type nibble of 15 is the marker written for a gem without a type.
            if (c == 15) c = -1;
            
            int l = rec[i + 5] & 15;
            if (l == 15) {
                l = -1;
            }            
            
            // Arguments are kind, type, position and level, in the order they were packed.
            gem = new Gem(g, a, c, pos, l);
            gem.setState(0);
            Board.grid[pos.y][pos.x] = gem;
            // Takes the cell out of the empty list so later levels never place a gem on top of it.
            Board.removeEmptyCellAt(pos.x, pos.y);
            
            //flags
            if ((rec[i + 5] & 128) > 0)
            {
                // The queue kind flags are only ever set here, never cleared, so any one pending
                // gem of kind 1 or 2 sets them.
                g.gemQueue.addPending(gem);
                //add kind flags
                if (g.gemQueue.hasKind1 == false) g.gemQueue.hasKind1 = gem.kind == 1;
                if (g.gemQueue.hasKind2 == false) g.gemQueue.hasKind2 = gem.kind == 2;
            }
            
            // Every cell carries the difficulty bits, so reading them from the first cell is
            // enough.
            if (i == 0) //restore difficulty
            {
               // Bits 4 and 5 of the level byte, giving a difficulty of 0 to 3.
               SettingsStore.setDifficulty((rec[i + 5] & 48) >> 4);
               g.levelGenerator.generateLevel();
            }
            
        }
        // Makes sure the queue has a list even when no pending gem was restored.
        if (g.gemQueue.pending==null) g.gemQueue.pending = new Vector();
        
        // Update game session
        g.turns.reportOutcome();
        g.status.showText(Localizer.lookup("loaded"));
        // The state returned is whatever reportOutcome left after the board was rebuilt.
        return g.turns.state;
    }
    
}
