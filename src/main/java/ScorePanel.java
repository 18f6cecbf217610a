/*
 * Draws the score panel into an off-screen image at the bottom of the screen, at most 128 pixels
 * wide and centred horizontally. The left column holds the localized score label and the number.
 * The area from textX rightwards holds up to three lines of hint text, drawn only while hints are
 * enabled. Each show method clears its region with the background fill, draws, and calls
 * GameCanvas.requestBoardRepaint; paint then copies the image to the screen. The graphics and
 * fonts are static so that clearText works without an instance, and release clears them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScorePanel {
	private Image buffer = null;
	private static Graphics bufferGraphics = null;
	private static TextRenderer font = null;
	private static TextRenderer smallFont = null;
	public static boolean hintsEnabled;
	
	private int scoreHeight;
	private int smallHeight;
	private int offsetX, offsetY;
	public static int panelHeight, panelWidth;
	private static int textX;
	private static int line1Y, line2Y, line3Y;
	private int left, scoreY;
	
	public ScorePanel( int score ) {
		hintsEnabled = SettingsStore.getHints();
		font = Resources.getFont( 0 );
		smallFont = Resources.getFont( 1 );
		scoreHeight = font.firstCharHeight( Localizer.lookup("score") );
		smallHeight = smallFont.firstCharHeight( Localizer.lookup("score") );

		panelWidth = GameCanvas.screenW;
		if (panelWidth>128) panelWidth=128;
		
		// With small text 7 and score text 12 pixels high, 22 is raised to 26 so that three hint
		// lines fit.
		panelHeight = 1+smallHeight+1+scoreHeight+1;
		if (panelHeight < smallHeight*3+5)
			 panelHeight = smallHeight*3+5;
		buffer = Image.createImage( panelWidth, panelHeight );
		bufferGraphics = buffer.getGraphics();

		offsetX = RandomUtil.halfDifference( GameCanvas.screenW, panelWidth );
		offsetY = GameCanvas.screenH-panelHeight;
		
		// Later fillRect calls clear with the current colour of bufferGraphics, which is set here
		// to the background.
		bufferGraphics.setColor( 0x9F93FF );
		bufferGraphics.fillRect( 0,0,panelWidth,panelHeight );
		
		left=0;
		scoreY=1+smallHeight+1;
		// The score column is as wide as 8888 in the large font, plus 2.
		textX = left+font.stringWidth("8888")+2;
		line1Y = 1;
		// With small text 7 pixels high, the three hint lines start at 1, 9 and 18.
		line2Y = line1Y + smallHeight+1;
		if (line2Y < smallHeight+2) line2Y=smallHeight+2;
		line3Y = line2Y+smallHeight+2;
		
		// Render the labels
		String scoreLabel = Localizer.lookup("score");
		int labelX = RandomUtil.halfDifference( textX-2-left, smallFont.stringWidth( scoreLabel ) );
		smallFont.drawString(bufferGraphics, labelX, 1, scoreLabel );
		
		showScore(score);
	}
	
	public final void showScore( int score ) {
		String scoreStr = Integer.toString( score );
		bufferGraphics.setClip( left,scoreY, textX-left,scoreHeight );
		bufferGraphics.fillRect( left,scoreY, textX-left,scoreHeight );
		font.drawString( bufferGraphics,
			RandomUtil.halfDifference( textX-4-left, font.stringWidth( scoreStr )), scoreY, scoreStr );
		GameCanvas.requestBoardRepaint();
	}
	
	public final void showText( String s ) {
		if (!hintsEnabled) return;
		bufferGraphics.setClip( textX,line1Y, panelWidth-textX,line3Y-line1Y);
		bufferGraphics.fillRect( textX,line1Y, panelWidth-textX,line3Y-line1Y);
		int splitIndex = s.indexOf( "\n" );
		if ( splitIndex == -1 ) {
			// A line that is too wide is cut back to fit, then at the last space before the cut;
			// with no space there it is cut where it fits.
			if ( smallFont.stringWidth( s ) > panelWidth - textX - 2 ) {
				int charIndex = s.length()-1;
				String tmp = s;
				while ( smallFont.stringWidth( tmp ) > panelWidth - textX - 2 ) {
					charIndex--;
					tmp = s.substring( 0, charIndex );
				}
				// cutIndex keeps the length that fits, which is used as the cut when no space is
				// found.
				int cutIndex = charIndex;
				
				tmp = s.substring( charIndex, charIndex+1 );
				while ( !tmp.equals( " " ) ) {
					charIndex--;
					if ( charIndex < 0 ) {
						charIndex = cutIndex-1;
						break;
					}
					tmp = s.substring( charIndex, charIndex+1 );
				}
				// If "Match three g" is the longest prefix of "Match three gems" that fits, the
				// search stops at the space before g, and the lines become "Match three " and
				// "gems".
				charIndex++;
				String line1 = s.substring( 0, charIndex );
				smallFont.drawString( bufferGraphics, textX, line1Y, line1 );
				String line2 = s.substring( charIndex, s.length() );
				smallFont.drawString( bufferGraphics, textX, line2Y, line2 );
			} else {
				smallFont.drawString( bufferGraphics, textX, line1Y, s );
			}
		} else {
			String line1 = s.substring( 0, splitIndex );
			smallFont.drawString( bufferGraphics, textX, line1Y, line1 );
			String line2 = s.substring( splitIndex+1, s.length() );
			smallFont.drawString( bufferGraphics, textX, line2Y, line2 );
		}
		GameCanvas.requestBoardRepaint();
	}
	
	public final void showBottomText( String s ) {
		if (!hintsEnabled) return;
		bufferGraphics.setClip( textX,line3Y, panelWidth-textX,smallHeight );
		bufferGraphics.fillRect( textX,line3Y, panelWidth-textX,smallHeight );
		smallFont.drawString( bufferGraphics, textX, line3Y, s );

		GameCanvas.requestBoardRepaint();
	}
	
	/**
	 * Clears the whole text column at full panel height, including the bottom line; after release,
	 * or before any panel exists, the null check makes it do nothing.
	 */
	public static final void clearText() {
		if ( bufferGraphics != null ) {
			bufferGraphics.setClip( textX,0, panelWidth-textX,panelHeight );
			bufferGraphics.fillRect( textX,0, panelWidth-textX,panelHeight );
			GameCanvas.requestBoardRepaint();
		}
	}
	
	public final void release() {
		buffer = null;
		bufferGraphics = null;
		font = null;
		smallFont = null;
	}

	public final void paint(Graphics g) {
		g.drawImage( buffer, offsetX, offsetY, Graphics.LEFT | Graphics.TOP );
	}
}
