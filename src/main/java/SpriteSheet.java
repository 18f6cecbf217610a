import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames are laid out as a grid of columns by frame and rows by state, and draw shifts the whole
 * image so that only the selected cell shows through the clip.
 */
public final class SpriteSheet {
	private Image image = null;
	public int frameWidth;
	public int frameHeight;
	public int rowSize;
	public int colSize;
	public int state;
	public int frame;
	
	public SpriteSheet(String imageName, int frameWidth, int frameHeight) {
		try {
			image = Resources.createSpriteImage(imageName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		init(frameWidth, frameHeight);
	}

	public SpriteSheet(Image image, int frameWidth, int frameHeight) {
		this.image = image;
		init(frameWidth, frameHeight);
	}

	private final void init(int frameWidth, int frameHeight) {
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;

		// rowSize and colSize are the pixel width and height of one cell: for example, a 60x40
		// image with 6 columns and 4 rows gives cells of 10x10.
		rowSize = this.image.getWidth() / frameWidth;
		colSize = this.image.getHeight() / frameHeight;

		resetFrame();
		setState(0);
	}

	public final SpriteSheet copy() {
		return new SpriteSheet(getImage(), this.frameWidth, this.frameHeight);
	}

	public final Image getImage() {
		return image;
	}

	public final void resetFrame() {
		frame = 0;
	}

	public final void setFrame(int frame) throws NumberFormatException {
		// The frame index is checked against the frameWidth argument, which counts frames per row,
		// not pixels.
		if (frame < 0 || frame > this.frameWidth - 1)
			throw new NumberFormatException("Image number out of range: " + frame);

		this.frame = frame;
	}

	public final void setState(int state) throws NumberFormatException {
		if (state < 0 || state > this.frameHeight - 1)
			throw new NumberFormatException("State number out of range: " + state);

		this.state = state;
	}

	public final void draw(Graphics g, int x, int y) {
		// clipRect intersects with the existing clip, so one cell is drawn; afterwards the clip is
		// reset to the full screen.
		g.clipRect(x, y, rowSize, colSize);
		g.drawImage(this.image, x - (rowSize * this.frame), y - (colSize * this.state), Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, GameCanvas.screenW, GameCanvas.screenH);
	}
}
