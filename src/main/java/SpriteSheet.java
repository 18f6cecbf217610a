/*
 * Wraps an image laid out as a grid, with one column per frame and one row per state, and draws a
 * single cell of it. setState and setFrame pick the cell and reject out-of-range values with
 * NumberFormatException.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
	private Image image = null;
	public int frameCount;
	public int stateCount;
	public int cellWidth;
	public int cellHeight;
	public int state;
	public int frame;
	
	public SpriteSheet(String imageName, int frameCount, int stateCount) {
		try {
			image = Resources.createSpriteImage(imageName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		init(frameCount, stateCount);
	}

	public SpriteSheet(Image image, int frameCount, int stateCount) {
		this.image = image;
		init(frameCount, stateCount);
	}

	private final void init(int frameCount, int stateCount) {
		this.frameCount = frameCount;
		this.stateCount = stateCount;

		// For example, a 60x40 image with 6 frames and 4 states gives cells of 10x10.
		cellWidth = this.image.getWidth() / frameCount;
		cellHeight = this.image.getHeight() / stateCount;

		resetFrame();
		setState(0);
	}

	/**
	 * The copy shares the image but keeps its own state and frame.
	 */
	public final SpriteSheet copy() {
		return new SpriteSheet(getImage(), this.frameCount, this.stateCount);
	}

	public final Image getImage() {
		return image;
	}

	public final void resetFrame() {
		frame = 0;
	}

	public final void setFrame(int frame) throws NumberFormatException {
		if (frame < 0 || frame > this.frameCount - 1)
			throw new NumberFormatException("Image number out of range: " + frame);

		this.frame = frame;
	}

	public final void setState(int state) throws NumberFormatException {
		if (state < 0 || state > this.stateCount - 1)
			throw new NumberFormatException("State number out of range: " + state);

		this.state = state;
	}

	/**
	 * With 10x10 cells, frame 2 and state 1 drawn at (30,40), the image is placed at (10,30) and
	 * the clip shows only that cell. The clip is then reset to the whole screen, so a caller
	 * needing its own clip must set it again, as TextRenderer does.
	 */
	public final void draw(Graphics g, int x, int y) {
		g.clipRect(x, y, cellWidth, cellHeight);
		g.drawImage(this.image, x - (cellWidth * this.frame), y - (cellHeight * this.state), Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, GameCanvas.screenW, GameCanvas.screenH);
	}
}
