import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends FullCanvas in order to display an intro.
 * 
 */
public final class IntroCanvas extends FullCanvas {
	
	/**
	 * Set once every frame has been shown.
	 */
	private boolean lastFrameShown;
	/**
	 * Set once the user has asked to leave; the intro closes only when both this and lastFrameShown
	 * are set.
	 */
	private boolean skipPressed;

	private final GameMIDlet midlet;
	private Image[] frames;
	protected static Image background = null;
	
	private Timer timer;
	private int frameIndex;
	
	public IntroCanvas(GameMIDlet midlet) {
		
		lastFrameShown = false;
		skipPressed = false;
		this.midlet = midlet;
        frames = new Image[2];
		timer = null;
		frameIndex = 0;
		
		for (int i = 0; i < frames.length; i++) {
			frames[i] = Resources.loadImage("intro_" + (i + 1));
        }
       
	}
	
	/**
	 * Shows the next intro frame and schedules the one after it.
	 */
	public final void advance() {
		
		// Cancels the pending auto-advance so a key press and the timer never both move the frame
		// on.
		if (timer != null) {
			timer.cancel();
		}
		
		if (frameIndex < frames.length) {
			frameIndex++;
			timer = new Timer();
			TimerTask task = new TimerTask() {
				public final void run() {
					advance();
				}
			};
			
			// The first frame stays up for 3 seconds and the later ones for 10.
			timer.schedule(task, (frameIndex == 1)? 3000 : 10000);
			repaint();
			// Forces the new frame to be painted right away rather than waiting for the queued
			// repaint.
			serviceRepaints();
        } else {
        	// Past the last frame the index stays at frames.length, so paint keeps showing the
        	// final image.
        	lastFrameShown = true;
        	if (skipPressed) {
        		dispose();
        	}
        }
	}
	
	/**
	 * Begins the cycling through the intro frames.
	 */
	public final void start() {
		// Only the first call has an effect; later calls would otherwise restart the timer.
		if (frameIndex == 0) {
			advance();
		}
	}
	
	/**
	 * Dispose the intro images and proceed to the main menu.
	 */
	private final void dispose() {
		
		// A key that reaches the intro after it has handed over runs this again, with no timer left.
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
        midlet.showMainMenu();
        
        // Dispose the intro frames
        for (int i = 0; i < frames.length; i++) {
        	frames[i] = null;
        }
        System.gc();
	}
	
	/**
	 * Allows the intro to be left; leaves it right away if all frames were shown.
	 */
	public final void skip() {
		skipPressed = true;
    	if (lastFrameShown) {
    		dispose();
    	}
	}
	
	/**
	 * Paints the current intro frame centered on a black background.
	 */
    public synchronized final void paint(Graphics g) {
    	
    	// frameIndex starts at 1 for the first frame, so paint relies on start having been called
    	// before the canvas is drawn.
    	Image image = frames[frameIndex - 1];
    	int w = image.getWidth();
    	int h = image.getHeight();
    	
    	int cw = getWidth();
    	int ch = getHeight();
    	
    	g.setColor(0x00000000);
    	g.fillRect(0, 0, cw, ch);
    	g.drawImage(image, RandomUtil.halfDifference(cw, w), RandomUtil.halfDifference(ch, h), Graphics.TOP | Graphics.LEFT);
    }

	public final void keyPressed(int key) {
    	// Before the end, a key press jumps straight to the next frame.
    	if (!lastFrameShown) {
    		advance();
    	} else if (skipPressed) {
    		dispose();
    	}
	}
}
