/*
 * Holds the mod's settings as public mutable fields with defaults. Note names map to key binding
 * names.
 */
package li.spelis.note2input.config;

import java.util.HashMap;
import java.util.Map;

public class Config {
    public double loudnessThreshold = 0.02;
    public double feedbackThreshold = 0.02;
    public String selectedMic = "";
    public String selectedOutput = "";
    public boolean enable = true;
    public float gain = 1F;
    public Map<String, String> noteToKeyName = new HashMap<>();
}
