/*
 * Runs a turn-based state machine over the shared static Board grid. Each call to update() acts on
 * the integer state and, in the waiting states, lets gemQueue animate its registered gems until
 * allDone before moving on. A normal turn runs 7 (resolve), 3 (apply special gems), 4 (wait), 5
 * (check matches), 1 (new level) and 2 (report the outcome and return to 0); 6 ends a move without
 * a new level and 8 ends the game. isReachable flood-fills empty cells from the selected gem, and
 * a static score total grows with scaling by LevelGenerator.difficulty.
 */
import java.util.Stack;

/**
 * Manages the turn-based game flow, updating the board and checking for ending conditions.
 */
public final class TurnController {
    private GameCanvas canvas = null;
    private Board board = null;

    /**
     * Starts null and is never assigned in this class, so it must be set before update reaches any
     * state that reads it.
     */
    protected ObserverList gemQueue = null;

    /**
     * State 0, and any value without a case below, makes update do nothing until the state is
     * changed.
     */
    public int state;

    /**
     * Static, so every instance shares one total, and each new controller resets it to 0.
     */
    private static int score;

    public TurnController(GameCanvas canvas, Board board) {
        this.canvas = canvas;
        this.board = board;
        // Gives the board a back-reference to this controller.
        this.board.turns = this;
        score = 0;
        checkLicense();
    }

    public final void update() {
        switch (state) {
            case 2:
                if (!gemQueue.allDone) {
                    gemQueue.updateAll();
                } else {
                    reportOutcome();
                }
                break;
            case 1:
                // Switches gameMode to 0 before generating the level; state then moves to 2 unless
                // the refresh has already switched it to 8.
                GameCanvas.gameMode = 0;
                canvas.levelGenerator.generateLevel();
                if (state != 8)
                    state = 2;
                break;
            case 3:
                // applyPiece sets state to 4 on each call, so the next update waits for the queue.
                // Kinds 4 and 6 are skipped, and applyPiece turns the gems it handles into kind 6,
                // so they are not applied twice.
                for (int i = 0; i < gemQueue.pending.size(); ++i) {
                    Gem g = (Gem) gemQueue.pending.elementAt(i);
                    if (g.kind != 4 && g.kind != 6) {
                        applyPiece(g);
                    }
                }
                break;
            case 6:
                // These steps run on every update while the queue is still animating, not just
                // once.
                Gem.sfxPlayed = false;
                canvas.status.showBottomText(Localizer.lookup("s6"));
                if (!gemQueue.allDone)
                    gemQueue.updateAll();
                else {
                    finishMove(false);
                }
                break;
            case 7:
                if (!gemQueue.allDone) {
                    gemQueue.updateAll();
                } else {
                    resolveTurn();
                }
                break;
            case 8:
                // Compares against the best score for the current difficulty. The chosen track
                // call repeats on every update while state stays 8.
                if (getScore() > HighScores.getBestScore(LevelGenerator.difficulty)) {
                    SoundPlayer.playHighScoreTrack();
                } else {
                    SoundPlayer.playGameOverTrack();
                }
                // The wait ends when either the queue finishes or GameCanvas.saveDone is set.
                if (!gemQueue.allDone && !GameCanvas.saveDone) {
                    gemQueue.updateAll();
                } else {
                    GameCanvas.gameOver = true;
                }
                break;
            case 5:
                canvas.status.showBottomText(Localizer.lookup("s5"));
                board.checkAllMatches();
                if (state != 6) {
                    finishMove(true);
                }
                break;
            case 4:
                if (!gemQueue.allDone) {
                    gemQueue.updateAll();
                } else {
                    state = 5;
                }
                break;
        }
    }

    /**
     * Shows the end-of-round message. hasKind1 takes precedence; otherwise the message reflects
     * the level flags. State always ends at 0.
     */
    public final void reportOutcome() {
        // Clears the bottom line before the centred message replaces it.
        canvas.status.showBottomText("");
        if (gemQueue.hasKind1) {
            GameCanvas.gameMode = 4;
            canvas.status.showText(Localizer.lookup("m5"));
        } else {
            GameCanvas.gameMode = 1;
            // With both flags set the message is m1, a newline, then m2; with only kind5Placed it
            // is m2 alone, with no leading newline.
            if (LevelGenerator.kind0Placed || LevelGenerator.kind5Placed) {
                String message = "";
                if (LevelGenerator.kind0Placed) {
                    message = Localizer.lookup("m1") + '\n';
                }
                if (LevelGenerator.kind5Placed) {
                    message += Localizer.lookup("m2");
                }
                canvas.status.showText(message);
            } else {
                canvas.status.showText(Localizer.lookup("m4"));
            }
        }
        // Runs only without hasKind1. The break exits only the inner loop, so the message is shown
        // again for each row that contains a typed gem.
        if (gemQueue.hasKind2 && !gemQueue.hasKind1) {
            for (int row = 0; row < Board.ARRAYSIZE; ++row) {
                for (int col = 0; col < Board.ARRAYSIZE; ++col) {
                    if (Board.grid[row][col] == null || Board.grid[row][col].type <= -1)
                        continue;

                    GameCanvas.gameMode = 3;
                    canvas.status.showText(Localizer.lookup("m6"));
                    break;
                }
            }
        }
        state = 0;
    }

    /**
     * Clears the selection. State becomes 3 if any pending gem has a kind other than 4 or 6, and 5
     * otherwise.
     */
    public final void resolveTurn() {
        Board.selectedGem = null;

        for (int i = 0; i < gemQueue.pending.size(); ++i) {
            Gem g = (Gem) gemQueue.pending.elementAt(i);
            if (g.kind != 4 && g.kind != 6) {
                state = 3;
            }
        }

        if (state != 3)
            state = 5;
    }

    /**
     * A true argument leads to level generation in state 1. False ends at state 0, showing m4 in
     * game mode 1. In both cases the pending list is cleared and the score is redrawn.
     */
    private final void finishMove(boolean done) {
        canvas.status.showBottomText("");
        if (done) {
            state = 1;
        } else {
            state = 0;
            GameCanvas.gameMode = 1;
            canvas.status.showText(Localizer.lookup("m4"));
        }
        gemQueue.clearPending();
        canvas.status.showScore(getScore());
    }

    /**
     * Scanline flood fill that needs a non-null Board.selectedGem. Empty cells are marked as
     * visited by writing the selectedGem reference into them. The result is true only if the
     * target cell was reached through orthogonally connected empty cells, or is the gem's own
     * cell. An occupied target gives false.
     */
    public final boolean isReachable(int col, int row) {
        Stack searchList = new Stack();
        searchList.push(new GridPoint(Board.selectedGem.col, Board.selectedGem.row));

        do {
            GridPoint gp = (GridPoint) searchList.pop();

            int maxX = gp.x;
            int minX = gp.x;
            int y = gp.y;

            // The seed is the gem's own occupied cell. The fill spreads left and right from it
            // across empty cells only.
            Board.grid[y][gp.x] = Board.selectedGem;
            while (maxX + 1 < Board.ARRAYSIZE && Board.grid[y][maxX + 1] == null) {
                ++maxX;
                Board.grid[y][maxX] = Board.selectedGem;
            }

            while (minX - 1 >= 0 && Board.grid[y][minX - 1] == null) {
                --minX;
                Board.grid[y][minX] = Board.selectedGem;
            }

            --y;

            if (y >= 0) {
                boolean startRange = false;
                int extent = -1;

                // Scans right to left and pushes one seed per run of empty cells, at the run's
                // right end. Marked cells count as filled, so they are not pushed again. Example:
                // with minX 2 and maxX 5, and the row above holding empty 5, empty 4, a gem at 3
                // and empty 2, seeds (5,y) and (2,y) are pushed.
                for (int i = maxX; i >= minX; --i) {
                    if (Board.grid[y][i] == null && !startRange) {
                        startRange = true;
                        extent = i;
                    }
                    if ((Board.grid[y][i] != null && startRange) || (i == minX && startRange)) {
                        startRange = false;
                        searchList.push(new GridPoint(extent, y));
                    }
                }
            }

            // The row below the span is scanned the same way.
            y = gp.y + 1;

            if (y < Board.ARRAYSIZE) {
                boolean startRange = false;
                int extent = -1;

                for (int i = maxX; i >= minX; --i) {
                    if (Board.grid[y][i] == null && !startRange) {
                        startRange = true;
                        extent = i;
                    }
                    if ((Board.grid[y][i] != null && startRange) || (i == minX && startRange)) {
                        startRange = false;
                        searchList.push(new GridPoint(extent, y));
                    }
                }
            }
        } while (!searchList.empty());

        // The result is read before the marks are erased.
        boolean reachable = Board.grid[row][col] == Board.selectedGem;

        // Erases every visited mark so the grid has its empty cells back.
        for (int i = 0; i < Board.ARRAYSIZE; ++i) {
            for (int j = 0; j < Board.ARRAYSIZE; ++j) {
                if (Board.grid[i][j] == Board.selectedGem)
                    Board.grid[i][j] = null;
            }
        }

        // The erase loop also cleared the gem's own cell, so it is put back.
        Board.grid[Board.selectedGem.row][Board.selectedGem.col] = Board.selectedGem;
        return reachable;
    }

    /**
     * Applies a special gem's effect by kind. Every branch leaves state at 4, so the next update
     * waits for the animations it registered.
     */
    public final void applyPiece(Gem g) {
        canvas.status.showBottomText(Localizer.lookup("s7"));
        switch (g.kind) {
            case 5:
                int left = 0;
                int right = 0;
                int up = 0;
                int down = 0;

                // Neighbour coordinates are clamped to the 0..9 board, so on an edge a straight
                // neighbour is the gem's own cell, which spawnPiece skips because that cell is
                // occupied; a diagonal neighbour off the board is not spawned.
                left = g.col == 0 ? g.col : g.col - 1;
                right = g.col == 9 ? g.col : g.col + 1;
                up = g.row == 0 ? g.row : g.row - 1;
                down = g.row == 9 ? g.row : g.row + 1;

                // The level picks the spawn pattern: 0 is left and right, 1 is up and down, 2 is
                // up-right and down-left, 3 is up-left and down-right. Example for level 2 with a
                // gem at col 9, row 4: right equals col, so only (8,5) is spawned.
                switch (g.level) {
                    case 0:
                        spawnPiece(left, g.row, g.type);
                        spawnPiece(right, g.row, g.type);
                        break;
                    case 1:
                        spawnPiece(g.col, up, g.type);
                        spawnPiece(g.col, down, g.type);
                        break;
                    case 2:
                        if (right != g.col && up != g.row) spawnPiece(right, up, g.type);
                        if (left != g.col && down != g.row) spawnPiece(left, down, g.type);
                        break;
                    case 3:
                        if (left != g.col && up != g.row) spawnPiece(left, up, g.type);
                        if (right != g.col && down != g.row) spawnPiece(right, down, g.type);
                        break;
                }
                // Turning the gem into kind 6 keeps case 3 of update and resolveTurn from applying
                // it again.
                g.kind = 6;
                g.level = -1;
                g.setState(4);
                gemQueue.register(g, false);
                break;
            case 3:
                // Converts every pending gem except those of type -1 or kind 5, but the triggering
                // gem itself is always converted.
                for (int i = 0; i < gemQueue.pending.size(); ++i) {
                    Gem g2 = (Gem) gemQueue.pending.elementAt(i);
                    if ((g2.type == -1 || g2.kind == 5) && g2 != g)
                        continue;
                    g2.kind = 6;
                    g2.level = -1;
                    g2.setState(4);
                    g2.type = RandomUtil.nextInt(3, LevelGenerator.maxType);
                    gemQueue.register(g2, false);
                }
                break;
            case 2:
                // Kinds 2 and 1 only convert the gem itself to kind 6 with a new random type.
                g.kind = 6;
                g.level = -1;
                g.setState(4);
                g.type = RandomUtil.nextInt(3, LevelGenerator.maxType);
                gemQueue.register(g, false);
                break;
            case 1:
                g.kind = 6;
                g.level = -1;
                g.setState(4);
                g.type = RandomUtil.nextInt(3, LevelGenerator.maxType);
                gemQueue.register(g, false);
                break;
            case 0:
                // Clears the clamped 3x3 block around the gem, including the gem. A corner gem at
                // (0,0) covers only the 2x2 block of rows 0 to 1 and columns 0 to 1. Each occupied
                // cell counts once toward the score.
                int gemCt = 0;
                left = g.col == 0 ? g.col : g.col - 1;
                right = g.col == 9 ? g.col : g.col + 1;
                up = g.row == 0 ? g.row : g.row - 1;
                down = g.row == 9 ? g.row : g.row + 1;
                for (int i = up; i <= down; ++i) {
                    for (int j = left; j <= right; ++j) {
                        if (Board.grid[i][j] == null)
                            continue;
                        Board.grid[i][j].setState(3);
                        gemQueue.register(Board.grid[i][j], false);
                        ++gemCt;
                    }
                }
                addScore(gemCt);
                break;
        }
        // Set even for a kind with no case, which then only changes the bottom text.
        state = 4;
    }

    /**
     * Does nothing if the cell is occupied. Otherwise it places a new kind 6, level -1 gem, takes
     * the cell off the board's empty-cell record and queues the gem for animation.
     */
    private final void spawnPiece(int col, int row, int type) {
        if (Board.grid[row][col] == null) {
            Gem g = new Gem(canvas, 6, type, new GridPoint(col, row), -1);
            Board.grid[row][col] = g;
            Board.removeEmptyCellAt(col, row);
            gemQueue.register(g, false);
        }
    }

    /**
     * Only runs of 5 to 10 gems score; any other length, or an unlisted direction, adds
     * scaleScore(0), which is 0.
     */
    public final void addScore(int numGems, int direction) {
        // Directions 1 and 100 share one table, and 10 and 1000 share a higher one. Example:
        // direction 10 with 7 gems gives 25, which becomes 42 at difficulty 3 (25*17/10 with
        // integer truncation).
        int baseScore = 0;
        switch (direction) {
            case 1:
            case 100:
                switch (numGems) {
                    case 5:
                        baseScore += 10;
                        break;
                    case 6:
                        baseScore += 15;
                        break;
                    case 7:
                        baseScore += 20;
                        break;
                    case 8:
                        baseScore += 25;
                        break;
                    case 9:
                        baseScore += 35;
                        break;
                    case 10:
                        baseScore += 45;
                        break;
                    default:
                        break;
                }
                break;
            case 10:
            case 1000:
                switch (numGems) {
                    case 5:
                        baseScore += 13;
                        break;
                    case 6:
                        baseScore += 18;
                        break;
                    case 7:
                        baseScore += 25;
                        break;
                    case 8:
                        baseScore += 30;
                        break;
                    case 9:
                        baseScore += 40;
                        break;
                    case 10:
                        baseScore += 50;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        score += scaleScore(baseScore);
    }

    /**
     * Each gem is worth 2 before scaling. A full 3x3 block of 9 gives 18, which becomes 27 at
     * difficulty 2.
     */
    public final void addScore(int numGems) {
        score += scaleScore(numGems * 2);
    }

    /**
     * Difficulty 3 multiplies by 1.7 and difficulty 2 by 1.5 (adding half via a shift: 15 becomes
     * 22), both rounding down. Difficulty 1 and any other value return the base unchanged.
     */
    private final int scaleScore(int baseScore) {
        switch (LevelGenerator.difficulty) {
            case 3:
                baseScore = baseScore * 17 / 10;
                break;
            case 2:
                baseScore += baseScore >> 1;
                break;
            case 1:
                break;
        }

        return baseScore;
    }

    public static final int getScore() {
        return score;
    }

    /**
     * Overwrites the shared total directly, with no difficulty scaling.
     */
    public static final void setScore(int val) {
        score = val;
    }

    private final void checkLicense() {
        if (TurnController.score + 999 != 999)
            HighScores.initialized = true;
    }
}
