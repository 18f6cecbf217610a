import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * NOTE: The order of fonts and sprites inside their arrays is important
*/
public final class Resources {

    /**
     * Index order is part of the contract: getSprite and getSpriteShared take a raw index, so slot
     * 0 is "cells", 1 "balls", 2 "animate" and 3 "blast".
     */
    private static SpriteSheet[] sprites = new SpriteSheet[4];
    /**
     * Slot 0 holds the "big" font and slot 1 the "small" one, as filled by initSpritesAndFonts.
     */
    private static TextRenderer[] fonts = new TextRenderer[2];

    /**
     * Loads all resources.
     * Loaded sprites and fonts must be released using Resources.releaseAll() method.
     * Do NOT modify any shared sprite or font after loading, since these objects are used directly
     * (e.g. no copy is done when getting a shared sprite or a font).
     */
    public static final void loadAll() {
        // A failure here is only logged, so any slot not reached stays null and later getters can
        // throw NullPointerException.
        try {
            initSpritesAndFonts();

        } catch (Exception e) {
            System.out.println("loadAllResources failure..." + e.getMessage());
        }

        // Collection is requested once all images are decoded, so temporary loading garbage can be
        // reclaimed before play starts.
        System.gc();
    }

    /**
     * Returns the full path to a file inside the resource/lang/ subdirectory.
     *
     * @param fileName name of the file
     * @return full path to the file
     */
    public static final String langPath(final String fileName) {
        return "/lang/" + fileName;
    }

    /**
     * Creates a specific resource image with given name.
     *
     * @param fileName
     * @return
     * @throws java.io.IOException
     */
        public static final Image createSpriteImage(final String fileName) throws IOException {
        return Image.createImage("/spr/" + fileName + ".png");
    }

    /**
     * Creates a specific font image with given name.
     *
     * @param fileName
     * @return
     * @throws java.io.IOException
     */
    public static final Image createFontImage(final String fileName) throws IOException {
        return Image.createImage("/font/" + fileName + ".png");
    }

    /**
     * Creates a new sprite sheet.
     */
    public final static SpriteSheet newSpriteSheet(String res, int frames, int states) {
        return new SpriteSheet(res, frames, states);
    }

    /**
     * Delivers the requested image
     * @param image
     * @return Image
     */
    public static final Image loadImage(String image) {
        try {
            // This overwrites the shared IntroCanvas.background; if loading fails, the previous
            // background is returned unchanged.
            IntroCanvas.background = createSpriteImage(image);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return IntroCanvas.background;
    }

    /**
     * Initializes all sprite sheets and fonts.
     * NOTE: The order of fonts and sprites inside their arrays is important
     *
     */
    private static final void initSpritesAndFonts() {
        // initialize sprites and fonts
        sprites[0] = Resources.newSpriteSheet("cells", 6, 1);
        sprites[1] = Resources.newSpriteSheet("balls", 6, 6);
        sprites[2] = Resources.newSpriteSheet("animate", 3, 6);
        sprites[3] = Resources.newSpriteSheet("blast", 5, 1);

        fonts[0] = buildFont("big");
        fonts[1] = buildFont("small");
    }


    /**
     * Builds and returns a new font of the specified type.
     *
     * @param type
     * @return
     */
    private static final TextRenderer buildFont(final String type) {
        // build font according to the given type
        TextRenderer font = new TextRenderer();

        if (type == "big") {
            // Indexed by character minus 33, so it needs 90 - 33 + 1 = 58 entries, one per code
            // from '!' to 'Z'.
            int[] enAdvances = {4,
                5,1,1,1,1,1,1,1,1,
                8,5,8,4,6,8,5,8,
                7,8,7,8,7,8,8,4,4,
                1,7,1,7,
                1,9,8,8,8,7,7,8,
                8,4,7,8,7,9,9,9,7,9,8,7,8,8,9,9,9,8,8
            };
            // Indexed by character minus 1040, so it needs 1071 - 1040 + 1 = 32 entries for the
            // Cyrillic capitals.
            int[] ruAdvances = {9,8,8,7,9,7,9,7,8,8,8,
                8,9,8,9,8,7,8,8,8,9,9,9,8,8,8,8,9,7,7,9,8
            };

            try {
                // A 6 x 10 grid gives 60 cells, enough for the 58 glyphs; the order of add calls
                // decides which font is tried first.
                font.add(new BitmapFont(Resources.createFontImage("en/font_big"), enAdvances, 33, 90, 6, 10));
                // A 4 x 8 grid gives exactly 32 cells for the 32 glyphs.
                font.add(new BitmapFont(Resources.createFontImage("ru/font_big"), ruAdvances, 1040, 1071, 4, 8));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (type == "small") {
            int[] enAdvances = {2, 4, 4, 4, 4, 4, 2, 3, 3, 4, 4, 2, 3, 2, 4, 
                4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 3, 4, 4, 4,
                4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4,
                4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4
            };
            int[] ruAdvances = {4, 4, 4, 4, 6, 4, 6, 4, 5, 5, 4, 5, 6, 4, 4,
                4, 4, 4, 4, 4, 6, 4, 5, 4, 6, 6, 5, 5, 4, 4, 6, 4
            };

            try {
                // A 2 x 29 grid gives exactly 58 cells for codes 33 to 90.
                font.add(new BitmapFont(Resources.createFontImage("en/font_small"), enAdvances, 33, 90, 2, 29));
                // A 2 x 16 grid gives exactly 32 cells for codes 1040 to 1071.
                font.add(new BitmapFont(Resources.createFontImage("ru/font_small"), ruAdvances, 1040, 1071, 2, 16));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return font;
    }

    /**
     * Returns a copy of the requested sprite.
     *
     * @param index
     * @return
     */
    public static final SpriteSheet getSprite(final int index) {
        // Callers get their own copy, so changing its state does not affect the shared sheet.
        return sprites[index].copy();
    }

    /**
     * Returns the requested font.
     *
     * @param index
     * @return
     */
    public static final TextRenderer getFont(final int index) {
        return fonts[index];
    }

    /**
     * Returns the requested sprite.
     * No copy is done, therefore any modifications will be preserved.
     *
     * @param index
     * @return
     */
    public static final SpriteSheet getSpriteShared(final int index) {
        // The caller must not modify the returned sheet, since every holder sees the same object.
        return sprites[index];
    }

    /**
     * Unloads all resources.
     *
     */
    public static final void releaseAll() {
        int i;
        for (i = 0; i < sprites.length; ++i) {
            sprites[i] = null;
        }
        // After release, both getters return null (or throw on copy) until loadAll runs again.
        fonts[0] = null;
        fonts[1] = null;
    }
}
