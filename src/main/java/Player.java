/*
 * Moves a sprite one board cell at a time and draws it between cells while it moves. A control
 * value starts a step in that direction, and each update shifts the drawing offset by 3 pixels. At
 * 9 pixels the offset resets and col or row advances by one, so one cell takes three updates. A
 * step off an edge wraps at once to the opposite side. Each update passes the cells around the
 * sprite to GameCanvas.markCell.
 */
import javax.microedition.lcdui.Graphics;

public final class Player {
	public int col;
	public int row;
	
	private int offsetX, offsetY;
	private int baseX, baseY;
	protected int direction;
	
	private int stepTimer, frameIndex;
	private SpriteSheet sprite=null;
	public boolean moving;
	
	public Player( GameCanvas canvas, int startCol, int startRow ) {
		sprite = Resources.getSprite( 0 );
		frameIndex = 0;
		
		// Calculate base location
		baseX = RandomUtil.halfDifference( GameCanvas.screenW, Board.ARRAYSIZE*Board.CELLSIZE+1 );
		baseY = RandomUtil.halfDifference( GameCanvas.screenH-ScorePanel.panelHeight, Board.ARRAYSIZE*Board.CELLSIZE+1 );
		if ( baseX < 0 ) baseX = 0;
		if ( baseY < 0 ) baseY = 0;
		
		col = startCol; row = startRow;
		offsetX=0;
		offsetY=0;
		direction = -1;
		moving = false;
		stepTimer = 1;
	}
	
	public final void update( int control ) {
		if ( control != -1 ) {
			direction = control;
			control = -1;
			moving = true;
		}
		
		if ( moving ) {
			switch ( direction ) {
			case 0:
				if ( row > 0 ) {
					offsetY -= 3;
				} else {
					GameCanvas.markCell( col, 0 );
					row = 9;
					offsetX=0; offsetY=0;
					moving = false;
				}
				break;
			case 1:
				if ( col < 9 ) {
					offsetX += 3;
				} else {
					GameCanvas.markCell( 9, row );
					col = 0;
					offsetX=0; offsetY=0;
					moving = false;
				}
				break;
			case 2:
				if ( row < 9 ) {
					offsetY += 3;
				} else {
					GameCanvas.markCell( col, 9 );
					row = 0;
					offsetX=0; offsetY=0;
					moving = false;
				}
				break;
			case 3:
				if ( col > 0 ) {
					offsetX -= 3;
				} else {
					GameCanvas.markCell( 0, row );
					col = 9;
					offsetX=0; offsetY=0;
					moving = false;
				}
				break;
			}
			
			// Moving with direction 0 from row 5, offsetY goes -3, -6, then -9. At -9 the offset
			// resets, moving ends and control is set, so the switch below makes row 4.
			if ( Math.abs(offsetX) >= 9 ||
				Math.abs(offsetY) >= 9 ) {
				offsetX=0; offsetY=0;
				moving = false;
				control = direction;
			}
		}
		
		switch ( control ) {
		case 0:
			if ( row > 0 ) {
				row--;
			} else {
				row = 10;
			}
			break;
		case 1:
			if ( col < 9 ) {
				col++;
			} else {
				col = -1;
			}
			break;
		case 2:
			if ( row < 9 ) {
				row++;
			} else {
				row = -1;
			}
			break;
		case 3:
			if ( col > 0 ) {
				col--;
			} else {
				col = 10;
			}
			break;
		}
		
		for ( int tmpCol=col-1; tmpCol<=col+1; ++tmpCol ) {
			for ( int tmpRow=row-1; tmpRow<=row+1; ++tmpRow ) {
				GameCanvas.markCell( tmpCol, tmpRow );
			}
		}
		
		// stepTimer runs 1, then 0, then reloads, so frameIndex grows on every second update.
		if ( stepTimer-- <= 0 ) {
			frameIndex++;
			stepTimer = 1;
		}
	}
	
	public final void render( Graphics g ) {
		// Frames 0 and 1 are skipped, so the walk animation cycles through frames 2 up to
		// frameCount-1.
		sprite.setFrame( frameIndex%(sprite.frameCount-2)+2 );
		sprite.draw( g, (col*Board.CELLSIZE)+offsetX+baseX, (row*Board.CELLSIZE)+offsetY+baseY );
	}
}
