/**
 * Manages generating levels.
 * 
 */
public final class LevelGenerator {
    private Board board;
    private GameCanvas game;
    private Gem lastPlaced;

    //flags and fields for level generation
    private boolean placementBlocked; //repeat the previous type for the rest of the level
    private boolean extraPlaced;      //previous type already repeated once in this level
    /**
     * Remembered across levels so a kind 1 gem is never placed in two levels in a row.
     */
    private boolean wasBlocked;       //kind 1 placed in the last level
    private boolean prevWasBlocked;   //kind 3 placed in the last level
    private boolean pendingBlocked;
    private boolean pendingWallBlocked;    
    protected static boolean zeroDone;
    protected static boolean specialDone;
    
    public static int difficulty;
    private int lastType;           //type last chosen
    public static int maxType=6;    //upper bound for random gem types

    /**
     *  @param c  reference to a GameCanvas context
     *  @param b  reference to a Board context
     */
    public LevelGenerator(GameCanvas c, Board b) {
        board = b;
        game = c;
        placementBlocked =false;
        extraPlaced = false;
        prevWasBlocked = false;
        wasBlocked = false;
        // Sets maxType as well as difficulty.
        resetDifficulty();
    }
    /**
     * sets difficulty to startup level
     */
    public final void resetDifficulty()
    {           
          difficulty = 3;
          switch (difficulty)
            {
                case 3:
                    maxType = 6;
                      break;                      
             }
    }

    /**
     * Main level generator
     */
    public final void generateLevel() {
        
        int gemType = -1;
        int maxChoice = 0;
        int q1 = 0;   // percentage threshold for kind 1 and kind 3 gems
        int q3T = 0;  // percentage threshold for the special kinds
        int q3F = 0;  // percentage for repeating the previous type once
        int lastType = -1;           //type last chosen in this level
        
        game.status.showText(Localizer.lookup("s1"));  //generating level message
        
        switch (difficulty)  {  
            case 3:
                // With these values rnd runs from 0 to 255: below 12 gives a special gem, 12 to 88
                // gives kind 1 or 3, and the rest gives a plain gem.
                q1 = 35;
                q3T = 5;
                q3F = 5;
                maxChoice = 4;
                break;
        } 
        
        pendingBlocked = false;
        pendingWallBlocked = false;
        zeroDone = false;
        specialDone = false;
        
        for (int i = 0; i < 3; i++) { //3 gems per level
            int gemLevel = -1;
            
            int s = 6;  //gem kind, plain by default
            
            int rnd = RandomUtil.nextBits(8); 
            // Difficulties 2 and 3 keep the range below q3T for special gems, while difficulty 1
            // gives no such exclusion.
            if ( ((difficulty == 2 || difficulty == 3) && (rnd < 255 * q1 / 100) && (rnd > 255 * q3T / 100) )
               || ((difficulty == 1) && (rnd < 255 * q1 / 100))
               )

            {
                // The low bit of rnd chooses between kind 1 and kind 3.
                s = rnd & 1;
                s = (s == 1) ? 1 : 3;
                gemType = -1;
                boolean bBlock = false;
                switch (s)  {
                    case 1:
                    bBlock = wasBlocked;
                    // Set for the next level only when this level is free to place the kind.
                    pendingBlocked = !wasBlocked;
                    break;
                    case 3:
                    bBlock = prevWasBlocked;
                    pendingWallBlocked = !prevWasBlocked;
                    break;
                }
                
                // same kind as in the last level: place a plain gem instead
                if (bBlock)
                {
                   s=6; 
                   // The third argument (maxChoice, 4 here) is the chance of repeating the
                   // previous type for the rest of the level.
                   lastType = gemType = chooseType(lastType, q3F, maxChoice);
                }                 
            }
            else if (rnd < 255 * q3T / 100)  //special gem
            {
               switch (rnd & 3) {
                   case 0:
                       zeroDone = true;
                       Gem.sfxPlayed = false;
                       s = 0;
                       gemType = -1;
                       game.status.showText(Localizer.lookup("m1"));
                       break;
                   case 1:
                       s = 2;
                       gemType = -1;
                       break;
                   case 2:
                       s = 4;
                       gemType = -1;
                       break;
                   case 3:
                       specialDone = true;
                       s = 5;
                       game.status.showText(Localizer.lookup("m2"));
                       lastType = gemType = chooseType(lastType, q3F, maxChoice);
                       // Gives a level from 0 to 3.
                       gemLevel = RandomUtil.nextBits(2);
                       break;
               }
            }            
            else 
            {
               s=6;
               lastType = gemType = chooseType(lastType, q3F, maxChoice);
            }
            
            // State 8 is set and placing stops once no empty cell is left.
            int l = Board.emptyCells.size();
            if (l==0)
            {
               game.turns.state = 8;
               // no empty cell left
               break;
            }
            
            // Pick an index below l among the empty cells.
            int emptyCellIndex = RandomUtil.nextInt(8, l);
                        
            // Removes the cell from the empty list, so two gems in one level never share a cell.
            GridPoint randomPositionOnEmptyCell = board.takeEmptyCell(emptyCellIndex);
            lastPlaced = new Gem(game, s, gemType, randomPositionOnEmptyCell, gemLevel);            
            game.gemQueue.register(lastPlaced, true);     
            Board.grid[randomPositionOnEmptyCell.y][randomPositionOnEmptyCell.x] = lastPlaced; 
        }
        
        // Applied after the loop so checks inside this level still see the previous level's flags.
        wasBlocked = pendingBlocked;
        prevWasBlocked = pendingWallBlocked;
        
        //board full after this level
        if (Board.emptyCells.size()==0)
        {
               game.turns.state = 8;
        }    
        
        //reset placement flags
        placementBlocked = false;
        extraPlaced = false;
    }
    
    
    /**
     * Chooses the type for a gem, possibly repeating the previous one.
     * @param lastSpecial previous gem type, -1 if none
     * @param percent1 percentage for repeating the previous type once
     * @param percent3 percentage for repeating the previous type for the rest of the level
     * @return the chosen type
     */
    private final int chooseType(int lastSpecial, int percent1, int percent3)
    {
        int answer;
        if (placementBlocked)
        {
            // After a lock-in, every later plain gem in the level repeats the same type.
            return lastSpecial; //override last choice
        }         
        if (lastSpecial==-1)
        {
            // A random start type; this also sets the field, so the loop below skips it later.
            lastType = RandomUtil.nextInt(3, maxType);
            return lastType;
        }
        else
        {
           int rnd = RandomUtil.nextBits(8);
            // With percent3 = 4: rnd below 10 locks the type in, and with percent1 = 5 rnd 10 or
            // 11 repeats it once.
            if (rnd < 255 * percent3 / 100)
            {
                placementBlocked =true;
                return lastSpecial; //override last choice
            }
            if (rnd < 255 * percent1 / 100 && !extraPlaced)
            {
                extraPlaced = true;
                return lastSpecial; //override last choice
            }            
            answer = RandomUtil.nextInt(3, maxType);
            // skip the first and the previous type
            while (answer==lastType || answer==lastSpecial)
            {
                // Wraps modulo maxType, so the result can be 0 even though the first draw was at
                // least 3.
                answer++;
                answer =  (answer % maxType);                
            }
            return answer; 
        }
    }
}
