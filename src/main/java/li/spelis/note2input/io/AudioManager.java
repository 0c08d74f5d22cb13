/*
 * Shares one input instance and one output instance, and starts output first so early echo writes
 * are not dropped.
 */
package li.spelis.note2input.io;

public class AudioManager {

    public static final AudioInput audioInput = AudioInput.getInstance();
    public static final AudioOutput audioOutput = AudioOutput.getInstance();

    public static void startAll() {
        audioOutput.start();
        audioInput.start();
    }
}
