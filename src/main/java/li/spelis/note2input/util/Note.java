package li.spelis.note2input.util;

import java.util.List;
import java.util.stream.IntStream;

public class Note {
    // Flats, not sharps: /note2input key reads a note as a word, which stops at '#'
    private static final String[] NAMES = {"C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab", "A", "Bb", "B"};
    private static final List<String> SUPPORTED_NOTES = IntStream.rangeClosed(0, 127).mapToObj(Note::midiToNoteName).toList();

    public static String midiToNoteName(double midi) {
        // Nearest semitone: 60.49 is C4, 60.51 is Db4. Floor division keeps negatives right: -1 is
        // B-2.
        int semitone = (int) Math.round(midi);
        return NAMES[Math.floorMod(semitone, 12)] + (Math.floorDiv(semitone, 12) - 1);
    }

    public static List<String> getSupportedNotes() {
        return SUPPORTED_NOTES;
    }
}
