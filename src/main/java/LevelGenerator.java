/**
 * Manages generating levels.
 * 
 */
public final class LevelGenerator {
    private Board board;
    private GameCanvas game;
    private Gem lastPlaced;

    //flags and fields for level generation
    private boolean typeLocked; //repeat the previous type for the rest of the level
    private boolean typeRepeated;      //previous type already repeated once in this level
    /**
     * Remembered across levels so a kind 1 gem is never placed in two levels in a row.
     */
    private boolean kind1InLastLevel;       //kind 1 placed in the last level
    private boolean kind3InLastLevel;   //kind 3 placed in the last level
    private boolean kind1InLevel;
    private boolean kind3InLevel;    
    protected static boolean kind0Placed;
    protected static boolean kind5Placed;
    
    public static int difficulty;
    private int firstType;           //first type chosen
    public static int maxType=6;    //upper bound for random gem types

    /**
     *  @param c  reference to a GameCanvas context
     *  @param b  reference to a Board context
     */
    public LevelGenerator(GameCanvas c, Board b) {
        board = b;
        game = c;
        typeLocked =false;
        typeRepeated = false;
        kind3InLastLevel = false;
        kind1InLastLevel = false;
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
        int lockPercent = 0;
        int kind1Or3Percent = 0;   // percentage threshold for kind 1 and kind 3 gems
        int specialPercent = 0;  // percentage threshold for the special kinds
        int repeatOncePercent = 0;  // percentage for repeating the previous type once
        int lastType = -1;           //type last chosen in this level
        
        game.status.showText(Localizer.lookup("s1"));  //generating level message
        
        switch (difficulty)  {  
            case 3:
                // With these values rnd runs from 0 to 255: below 12 gives a special gem, 12 to 88
                // gives kind 1 or 3, and the rest gives a plain gem.
                kind1Or3Percent = 35;
                specialPercent = 5;
                repeatOncePercent = 5;
                lockPercent = 4;
                break;
        } 
        
        kind1InLevel = false;
        kind3InLevel = false;
        kind0Placed = false;
        kind5Placed = false;
        
        for (int i = 0; i < 3; i++) { //3 gems per level
            int gemLevel = -1;
            
            int kind = 6;  //gem kind, plain by default
            
            int rnd = RandomUtil.nextBits(8); 
            // Difficulties 2 and 3 keep the range below specialPercent for special gems, while
            // difficulty 1 gives no such exclusion.
            if ( ((difficulty == 2 || difficulty == 3) && (rnd < 255 * kind1Or3Percent / 100) && (rnd > 255 * specialPercent / 100) )
               || ((difficulty == 1) && (rnd < 255 * kind1Or3Percent / 100))
               )

            {
                // The low bit of rnd chooses between kind 1 and kind 3.
                kind = rnd & 1;
                kind = (kind == 1) ? 1 : 3;
                gemType = -1;
                boolean inLastLevel = false;
                switch (kind)  {
                    case 1:
                    inLastLevel = kind1InLastLevel;
                    // Set for the next level only when this level is free to place the kind.
                    kind1InLevel = !kind1InLastLevel;
                    break;
                    case 3:
                    inLastLevel = kind3InLastLevel;
                    kind3InLevel = !kind3InLastLevel;
                    break;
                }
                
                // same kind as in the last level: place a plain gem instead
                if (inLastLevel)
                {
                   kind=6; 
                   // The third argument (lockPercent, 4 here) is the chance of repeating the
                   // previous type for the rest of the level.
                   lastType = gemType = chooseType(lastType, repeatOncePercent, lockPercent);
                }                 
            }
            else if (rnd < 255 * specialPercent / 100)  //special gem
            {
               switch (rnd & 3) {
                   case 0:
                       kind0Placed = true;
                       Gem.sfxPlayed = false;
                       kind = 0;
                       gemType = -1;
                       game.status.showText(Localizer.lookup("m1"));
                       break;
                   case 1:
                       kind = 2;
                       gemType = -1;
                       break;
                   case 2:
                       kind = 4;
                       gemType = -1;
                       break;
                   case 3:
                       kind5Placed = true;
                       kind = 5;
                       game.status.showText(Localizer.lookup("m2"));
                       lastType = gemType = chooseType(lastType, repeatOncePercent, lockPercent);
                       // Gives a level from 0 to 3.
                       gemLevel = RandomUtil.nextBits(2);
                       break;
               }
            }            
            else 
            {
               kind=6;
               lastType = gemType = chooseType(lastType, repeatOncePercent, lockPercent);
            }
            
            // State 8 is set and placing stops once no empty cell is left.
            int emptyCount = Board.emptyCells.size();
            if (emptyCount==0)
            {
               game.turns.state = 8;
               // no empty cell left
               break;
            }
            
            // Pick an index below emptyCount among the empty cells.
            int emptyCellIndex = RandomUtil.nextInt(8, emptyCount);
                        
            // Removes the cell from the empty list, so two gems in one level never share a cell.
            GridPoint randomPositionOnEmptyCell = board.takeEmptyCell(emptyCellIndex);
            lastPlaced = new Gem(game, kind, gemType, randomPositionOnEmptyCell, gemLevel);            
            game.gemQueue.register(lastPlaced, true);     
            Board.grid[randomPositionOnEmptyCell.y][randomPositionOnEmptyCell.x] = lastPlaced; 
        }
        
        // Applied after the loop so checks inside this level still see the previous level's flags.
        kind1InLastLevel = kind1InLevel;
        kind3InLastLevel = kind3InLevel;
        
        //board full after this level
        if (Board.emptyCells.size()==0)
        {
               game.turns.state = 8;
        }    
        
        //reset placement flags
        typeLocked = false;
        typeRepeated = false;
    }
    
    
    /**
     * Chooses the type for a gem, possibly repeating the previous one.
     * @param previousType previous gem type, -1 if none
     * @param repeatOncePercent percentage for repeating the previous type once
     * @param lockPercent percentage for repeating the previous type for the rest of the level
     * @return the chosen type
     */
    private final int chooseType(int previousType, int repeatOncePercent, int lockPercent)
    {
        int answer;
        if (typeLocked)
        {
            // After a lock-in, every later plain gem in the level repeats the same type.
            return previousType; //override last choice
        }         
        if (previousType==-1)
        {
            // A random start type; this also sets the field, so the loop below skips it later.
            firstType = RandomUtil.nextInt(3, maxType);
            return firstType;
        }
        else
        {
           int rnd = RandomUtil.nextBits(8);
            // With lockPercent = 4: rnd below 10 locks the type in, and with repeatOncePercent = 5
            // rnd 10 or 11 repeats it once.
            if (rnd < 255 * lockPercent / 100)
            {
                typeLocked =true;
                return previousType; //override last choice
            }
            if (rnd < 255 * repeatOncePercent / 100 && !typeRepeated)
            {
                typeRepeated = true;
                return previousType; //override last choice
            }            
            answer = RandomUtil.nextInt(3, maxType);
            // skip the first and the previous type
            while (answer==firstType || answer==previousType)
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
