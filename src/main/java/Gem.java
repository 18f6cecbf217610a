/*
 * Animates one gem through its states: 4 appearing, 2 playing the move sheet backwards before it
 * leaves its cell, 1 playing it forwards at the new cell, 3 being removed, and 0 idle. update
 * advances the timer by one tick and marks the gem's cell for repainting. States 4, 1 and 3
 * unregister the gem from canvas.gemQueue when their animation ends, and state 3 also empties its
 * grid cell and returns it to Board.emptyCells. render picks the sprite sheet, row and frame from
 * state and kind. The three sheets are static, shared by all gems, and fetched again in each
 * constructor.
 */
import javax.microedition.lcdui.Graphics;

public final class Gem {

	private GameCanvas canvas = null;
	protected int col, row;
	protected int targetCol;
	protected int targetRow;
	protected int type;
	protected int kind;
	protected int level;
	/**
	 * Direction bits 1, 2, 4 and 8 set by Board.removeLine to keep a gem out of further runs in
	 * that direction.
	 */
	protected int flags;
	private int state;
	private int timer;
	public static boolean sfxPlayed = true;
	protected static SpriteSheet idleAnim = null;
	protected static SpriteSheet moveAnim = null;
	protected static SpriteSheet pulseAnim = null;

	public Gem(GameCanvas context, int gemKind, int gemType, GridPoint pos, int level) {
		canvas = context;
		kind = gemKind;
		type = gemType;
		col = pos.x;
		row = pos.y;
		this.level = level;
		flags = 0;
		state = 4;
		idleAnim = Resources.getSpriteShared(1);
		moveAnim = Resources.getSpriteShared(2);
		pulseAnim = Resources.getSpriteShared(3);
		timer = 0;
	}

	public final void update() {
		SpriteSheet current = null;
		switch (state) {
		case 4:
			timer++;
			// Appear phase lasts one pass through the move sheet's frameCount ticks, then the gem
			// drops off the queue.
			if (timer >= moveAnim.frameCount) {
				state = 0;
				canvas.gemQueue.unregister(this);
				timer = 0;
			}
			GameCanvas.markCell(col, row);
			break;

		// Counts down from frameCount - 1 set by moveTo, so the board move happens only after that
		// many ticks.
		case 2:
			timer--;
			if (timer < 0) {
				timer = 0;
				// Board.moveGem runs before col and row change, so the old cell is marked and
				// redrawn empty before the new cell is marked.
				Board.moveGem(col, row, targetCol, targetRow);
				GameCanvas.markCell(col, row);
				col = targetCol;
				row = targetRow;
				state = 1;
			}
			GameCanvas.markCell(col, row);
			break;

		case 1:
			current = moveAnim;
			timer++;
			if (timer >= current.frameCount) {
				state = 0;
				canvas.gemQueue.unregister(this);
				timer = 0;
			}
			GameCanvas.markCell(col, row);

			break;

		case 3:
			current = pulseAnim;
			timer++;
			if (timer >= current.frameCount) {
				// sfxPlayed limits the sound and vibration to once per batch; the first gem to
				// finish sets it.
				if (!sfxPlayed) {
					SoundPlayer.playRemoveTrack();
					SoundPlayer.vibrate();
					sfxPlayed = true;
				}
				timer = 0;
				// The cell is freed and given back to emptyCells only once the removal animation
				// has finished.
				Board.grid[row][col] = null;
				Board.emptyCells.addElement(new GridPoint(col, row));
				canvas.gemQueue.unregister(this);
			}
			GameCanvas.markCell(col, row);

			break;

		}
	}

	public final void setState(int state) {
		// The timer resets so each animation starts at frame 0.
		this.state = state;
		timer = 0;
	}

	public final void moveTo(int col, int row) {
		targetCol = col;
		targetRow = row;
		state = 2;
		// Starting at frameCount - 1 makes state 2 show the frames in reverse; for example, with 4
		// frames it shows 3, 2, 1 and 0, and the move happens once the timer drops below 0.
		timer = moveAnim.frameCount - 1;
	}

	public final void render(Graphics g) {
		SpriteSheet current = null;

		switch (state) {
		case 0:
			// Kinds 0 to 4 use row 5 of the idle sheet with frame = kind, kind 5 uses row level +
			// 1 with frame = type, and kind 6 uses row 0 with frame = type.
			switch (kind) {
			case 0:
				idleAnim.setState(5);
				idleAnim.setFrame(0);
				break;
			case 1:
				idleAnim.setState(5);
				idleAnim.setFrame(1);
				break;
			case 2:
				idleAnim.setState(5);
				idleAnim.setFrame(2);
				break;
			case 3:
				idleAnim.setState(5);
				idleAnim.setFrame(3);
				break;
			case 4:
				idleAnim.setState(5);
				idleAnim.setFrame(4);
				break;
			case 5:
				idleAnim.setState(level + 1);
				idleAnim.setFrame(type);
				break;
			case 6:
				idleAnim.setState(0);
				idleAnim.setFrame(type);
				break;
			default:
				break;
			}
			idleAnim.draw(g, Board.cellX(col) + 1, Board.cellY(row) + 1);
			break;

		case 4:
		case 1:
			current = moveAnim;
			switch (kind) {
			case 5:
			case 6:
				current.setState(type);
				break;

			default:
				current.setState(4);
				break;
			}
			// timer % frameCount keeps the frame in range even when the timer has passed the last
			// frame.
			current.setFrame(timer % current.frameCount);
			current.draw(g, Board.cellX(col) + 1, Board.cellY(row) + 1);

			break;

		case 2:
			current = moveAnim;
			switch (kind) {
			case 5:
			case 6:
				current.setState(type);
				break;

			default:
				current.setState(4);
				break;
			}
			current.setFrame(timer % current.frameCount);
			current.draw(g, Board.cellX(col) + 1, Board.cellY(row) + 1);

			break;

		case 3:
			current = pulseAnim;
			current.setFrame(timer % current.frameCount);
			current.draw(g, Board.cellX(col) + 1, Board.cellY(row) + 1);

			break;

		}
	}

}
