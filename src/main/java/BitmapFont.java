import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements a simple bitmap font.
 * Takes as input a PNG image where the character map is described from top to bottom, left to right.
 * E.g. '!' should be the first character at row 0, column 0, '"' the second at row 0, column 1 and so on.
*/
public final class BitmapFont {

    private Image image;        // font image
    private int[] advances;     // advances, depending on the character set
    private int firstChar;      // first char code
    private int lastChar;       // last char code
    private int columns;        // number of columns in the bitmap
    private int cellWidth;      // width of one character
    private int cellHeight;     // height of one character
    int glyphIndex;             //index of the glyph in the set
    int row;                    //the row of the character in the char set
    int column;                 //the column of the character in the char set

    /**
     * Constructs a bitmap font with the given parameters.
     *
     * @param image
     * @param advances
     * @param firstChar
     * @param lastChar
     * @param rows
     * @param columns
     */
    public BitmapFont(Image image, int[] advances, int firstChar, int lastChar, int rows, int columns) {
        this.image = image;
        this.firstChar = firstChar;
        this.lastChar = lastChar;
        this.columns = columns;
        this.advances = advances;

        // Integer division: the image width and height should be exact multiples of columns and
        // rows, or the glyphs drift.
        cellWidth = image.getWidth() / columns;
        cellHeight = image.getHeight() / rows;
    }

    /**
     * Tests whether the specified character is contained in the bitmap font or not.
     *
     * @param character
     * @return
     */
    public final boolean contains(char character) {
        return (character >= firstChar && character <= lastChar);
    }

    /**
     * Returns how much the X coordinate should be moved after the character is drawn.
     *
     * @param character
     * @return
     */
    public final int advance(char character) {
        if (character >= firstChar && character <= lastChar) {
            return advances[character - firstChar];
        } else {
            // Characters outside the range take half a cell of spacing; for example, an 8-pixel
            // cell gives 4.
            return cellWidth >>> 1;
        }
    }

    /**
     * Returns the specific character's height in pixels.
     *
     * @param character
     * @return
     */
    public final int getHeight(char character) {
        return cellHeight;
    }

    /**
     * Draws the specified character at the given position.
     *
     * @param graphics
     * @param x
     * @param y
     * @param character
     */
    public final void drawChar(Graphics graphics, int x, int y, char character) {
        if (character < firstChar || character > lastChar) {
            return;
        }
        // convert to zero-based value
        glyphIndex = character - firstChar;
        // With 10 columns, glyph index 12 is at row 1, column 2.
        row = glyphIndex / columns;
        column = glyphIndex % columns;
        // The clip limits drawing to one glyph's advance width, so that the whole sheet can be
        // drawn shifted and only this cell shows.
        graphics.setClip(x, y, advance(character), getHeight(character));
        graphics.drawImage(image, x - column * cellWidth, y - row * cellHeight, Graphics.TOP | Graphics.LEFT);
    }
}
