package com.nokia.mid.sound;

/**
 * Stand-in for the phone's Nokia UI API (device code that no registry serves): the speaker is a
 * device, so a sound only keeps its state, 0 while playing, between play and stop.
 */
public class Sound {

	public static final int FORMAT_TONE = 1;

	private static final int PLAYING = 0;
	private static final int STOPPED = 1;

	private int state = STOPPED;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public void init(byte[] data, int type) {
		state = STOPPED;
	}

	public int getState() {
		return state;
	}

	/**
	 * Ignores gain, which Nokia's sets as volume.
	 */
	public void setGain(int gain) {
	}

	public void play(int loop) {
		state = PLAYING;
	}

	public void stop() {
		state = STOPPED;
	}
}
