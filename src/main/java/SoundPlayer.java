import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

/**
 * This class is used for managing all sounds and vibrations inside the game.
 */
public final class SoundPlayer {

    private static Sound sound = null;
    private static int priority = 0;

    private SoundPlayer() {
    }

    /**
     * Stops playing the current sound and stops vibration.
     *
     */
    public static final void stopAll() {
        if (sound != null) {
            sound.stop();
        }

        DeviceControl.stopVibra();
    }

    /**
     * Plays a given sound with the specified priority.
     *
     * @param soundPriority
     * @param soundData     
     */
    private static final void playSound(int soundPriority, byte[] soundData) {
        // The sound setting mutes all tones when off; vibration follows the vibra setting instead.
        if (SettingsStore.getSound() == false) {
            return;
        }
         try {
            // state 0: a sound is currently playing
            if (sound == null || sound.getState() != 0) {
                // no sound is playing, simply play the new sound
                sound = new Sound(soundData, Sound.FORMAT_TONE);
                // The sound is played once.
                sound.setGain(128);
                sound.play(1);

                priority = soundPriority;

            } else if (soundPriority >= priority) {
                // stop current sound before playing again in case of high priorities
                sound.stop();
                sound.init(soundData, Sound.FORMAT_TONE);
                sound.play(1);

                priority = soundPriority;
            }
        } catch (Exception e) {
            // reset priority to keep the system consistent
            priority = 0;
        }
    }

    /**
     * Plays sound with lower priority.
     */
    public static final void playStartTrack() {
        // Priority 2 can be interrupted by priority 3 tracks, but a playing 3 cannot be
        // interrupted by a 2.
        playSound(2, startSong);
    }

    /**
     * Plays sound with high priority.
     */
    public static final void playHighScoreTrack() {
        playSound(3, highScoreSong);
    }

    /**
     * Plays sound with high priority.
     */
    public static final void playGameOverTrack() {
        playSound(3, gameOverSong);
    }

    /**
     * Plays sound with lower priority.
     */
    public static final void playRemoveTrack() {
        playSound(2, removeSong);
    }

    /**
     * Starts system vibration for short time.
     */
    public static final void vibrate() {
        if (SettingsStore.getVibra() == true) {
            try {
                // This vibrates for 300 ms; any device exception is ignored, so vibration is best
                // effort.
                DeviceControl.startVibra(100, 300);
            } catch (Exception e) {
            }
        }
    }
    /**
     * Tone sequences in Sound.FORMAT_TONE; they are passed directly to the Sound constructor or
     * init.
     */
    private static final byte[] startSong = {
        2, 74, 58, 64, 4, (byte) 1, 43, 34, 69, (byte) 136, 42, (byte) 195, (byte) 136, 42, (byte) 194, 8, 48, (byte) 194, 12, 56, (byte) 130, 12, 42, (byte) 196, (byte) 145, (byte) 129, 8, 17, 97, 6, 32, (byte) 171, 8, 32, (byte) 195, 8, 48, (byte) 210, 8, 48, (byte) 171, 14, 32, (byte) 131, 10, (byte) 192, (byte) 131, 8, 65, 36, (byte) 216, (byte) 131,
        (byte) 140, 48, (byte) 196, (byte) 149, 65, 6, 32, (byte) 195, 18, 77, 4, 24, (byte) 131, 12, 56, (byte) 196, (byte) 147, 106, 14, 48, (byte) 131, 14, 48, (byte) 131, 18, 85, 4, 24, (byte) 131, 12, 73, 52, 16, 98, 12, 49, 36, 80, 65, (byte) 136, 49, 18, 12, 33, 67, 76,
        73, 22, 16, 98, 13, 49, 37, 88, (byte) 131, 76, 33, 68, (byte) 152, 98, 13, 49, 37, (byte) 152, (byte) 131, 76, 73, 88, (byte) 160, (byte) 211, 72, 65, 36, 88, (byte) 131, 76, 32, (byte) 196, (byte) 147, 98, 13, 48, (byte) 211, 8, 81, 38, 34, (byte) 131, 76, 73, 104,
        (byte) 160, (byte) 211, 72, 65, 36, (byte) 216, 65, (byte) 132, (byte) 216, 66, 8, 46, (byte) 195, 76, 46, (byte) 194, (byte) 241, 52, (byte) 194, (byte) 172, 48, (byte) 194, (byte) 173, 33, 3, 12, 32, (byte) 195, 16, 33, 66, 112, 32, (byte) 194, 20, 33, 66, 112, 33, 66,
        20, 39, 2, 12, 33, 68, (byte) 145, (byte) 137, 6, 16, (byte) 162, 12, 16, 0,};
    private static final byte[] gameOverSong = {
        2, 74, 58, 64, 4, 0, 41, 30, 85, (byte) 132, 24, (byte) 131, 81, 33, 4, (byte) 145, (byte) 137, 10, 32, (byte) 196, 8, 64, (byte) 133, 11, 20, (byte) 133, 9, (byte) 192, (byte) 180, 8, 64, (byte) 133, 12, 48, 0,
    };
    private static final byte[] highScoreSong = {
        2, 74, 58, 64, 4, 0, 107, 32, 97, (byte) 164, 32, 69, (byte) 134, 24, 65, (byte) 132, 88, 65, (byte) 133, (byte) 162, 65, (byte) 132, 40, 105, (byte) 132, 24, 69, (byte) 133, 98, 65, (byte) 132, 40, 97, (byte) 132, 24, 70, 4, 40,
        (byte) 131, (byte) 136, 73, 54, (byte) 144, (byte) 161, 10, 21, (byte) 129, 104, (byte) 144, (byte) 161, 10, 24, 97, 86, 24, 97, 6, 17, (byte) 137, 6, 16, (byte) 161, 104, (byte) 144, 97, 10, 26, 97, 6, 17, (byte) 129,
        10, 28, 97, (byte) 134, 28, 97, 6, 19, (byte) 169, 8, 40, (byte) 137, 0, 0,};

    private static final byte[] removeSong = {
        2, 74, 58, 64, 4, 0, 13, 36, (byte) 130, 80, 41, 2, (byte) 208, 39, 16, 0
    };
}
