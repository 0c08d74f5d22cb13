package li.spelis.note2input.util;

public class MiscUtil {
    /**
     * Maps -60..-30 dB onto 0..1, clamping values outside; -45 dB gives 0.5.
     */
    public static float normalizeDb(double db) {
        double min = -60;   // adjust lower bound for your dB range
        double max = -30;   // adjust upper bound for your dB range
        // Clamp the dB value to the valid range
        db = Math.clamp(db, min, max);
        // Normalize to a value between 0 and 1
        return (float)((db - min) / (max - min));
    }
}
