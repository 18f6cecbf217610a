/*
 * Draws and measures text across up to three bitmap fonts. Each character uses the first font that
 * contains it, or the first font added when none does. renderer remembers the last font used, so
 * drawChar only searches again when a character is missing from it.
 */
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
	private BitmapFont[] renderers = new BitmapFont[3];
	private int count = 0;
	private BitmapFont renderer = null;

	public final void add( BitmapFont r ) {
		// Fonts after the third are ignored.
		if ( count < renderers.length ) {
			renderers[count++] = r;
			renderer = renderers[0];
		}
	}
	
	public final int charWidth( char c ) {
		return renderers[findRenderer(c)].advance(c);
	}

	public final int charHeight( char c ) {
		return renderers[findRenderer(c)].getHeight(c);
	}
	
	public final int stringWidth( String s ) {
		int result = 0;
		int i = 0;
		for (int l = s.length(); l-- > 0; ) {
			result += charWidth( s.charAt(i++) );
		}
		return result;
	}

	/**
	 * Uses the height of the first character only; an empty string makes charAt throw.
	 */
	public final int firstCharHeight( String s ) {
		return charHeight( s.charAt(0) );
	}

	private final int findRenderer( char c ) {
		for ( int i=0; i < count; ++i ) {
			if ( renderers[i].contains(c) ) {
				return i;
			}
		}
		return 0;
	}

	private final void selectRenderer( char s ) {
		for ( int i = 0; i < count; ++i ) {
			if ( renderers[i].contains(s) ) {
				renderer = renderers[i];
				return;
			}
		}
		renderer = renderers[ 0 ];
	}
	
	private final void drawChar( Graphics g, int x, int y, char c ) {
		if ( !renderer.contains( c ) ) {
			selectRenderer( c );
		}
		renderer.drawChar( g, x, y, c );
	}
	
	public final void drawString( Graphics g, int x, int y, String s ) {
		int l = s.length();
		// Each glyph sets its own clip, so the caller's clip is kept here and put back after.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		// x advances by each character's width, taken from the font that contains that character.
		for ( int i = 0; i < l; ++i ) {
			drawChar( g, x, y, s.charAt( i ) );
			x += charWidth( s.charAt( i ) );
		}
		g.setClip( clipX, clipY, clipW, clipH );
	}
}
