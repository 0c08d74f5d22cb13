/*
 * Draws a heads-up panel on each render call showing the detected note, the key binding currently
 * held, a loudness bar with a threshold marker, and a decaying peak strip. Pitch and loudness come
 * from AudioManager.audioInput, and the held binding comes from the shared KeyMapper. Each call
 * also advances look input by the real time elapsed since the previous call. The instance fields
 * carry state from frame to frame, so the same HudRenderer must be reused for every call.
 */
package li.spelis.note2input;

import li.spelis.note2input.config.Config;
import li.spelis.note2input.config.ConfigManager;
import li.spelis.note2input.io.AudioManager;
import li.spelis.note2input.util.MiscUtil;
import li.spelis.note2input.util.Note;
import li.spelis.note2input.util.UtilityKeybinds;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class HudRenderer {
    private float smoothedAlpha = 0f;
    /**
     * Peak-hold level in loudness units, shown as the thin strip at the bottom of the panel.
     */
    private float attackIndicator = 0f;
    /**
     * Starts at construction time, so the first frame's delta covers the whole gap since then.
     */
    private long lastTime  = System.nanoTime();
    void render(GuiGraphicsExtractor drawContext, DeltaTracker tickCounter) {
        Config config = ConfigManager.get();
        if(!config.enable) return;
        var client = Minecraft.getInstance();

        double midi   = AudioManager.audioInput.getCurrentMidi();
        double loudness = AudioManager.audioInput.getCurrentLoudness();

        // Converts linear loudness to decibels, for example 0.1 gives -20 dB; a loudness of 0
        // gives negative infinity.
        double db = 20.0 * Math.log10(loudness);

        float targetAlpha = MiscUtil.normalizeDb(db);

        smoothedAlpha = smoothedAlpha * 0.85f + targetAlpha * 0.15f;

        // Jumps up at once to any louder value and otherwise loses 10% per frame, for example 0.5,
        // 0.45, 0.405 after silence begins.
        attackIndicator = Math.max((float) loudness, attackIndicator * 0.9f);

        long now = System.nanoTime();
        // Nanoseconds to seconds, so a 50 ms gap gives 0.05.
        float deltaSeconds = (now - lastTime) / 1_000_000_000f;
        lastTime = now;

        UtilityKeybinds.applyLookInput(client, deltaSeconds);

        int x = 10, y = 10, width = 160, height = 39;

        // The dark background extends 4 px left of and above the text origin.
        drawContext.fill(x - 4, y - 4, x + width, y + height, 0x88000000);

        // "Unknown" is shown whenever the pitch reading is flagged invalid, whatever the MIDI
        // value is.
        String noteName = AudioManager.audioInput.getCurrentMidiValidity() ? Note.midiToNoteName(midi) : "Unknown";

        int noteColor = getNoteColor(noteName, AudioManager.audioInput.getCurrentMidiValidity());

        drawContext.text(client.font, "Note: " + noteName, x, y, noteColor, true);

        KeyMapping currentKey = Main.getKeyMapper().getActiveBinding();

        if(currentKey != null) {
            drawContext.text(client.font, Component.translatable(currentKey.getName()), x, y + 11, 0xFFaaaaaa, false);
        }

        drawLoudnessBar(drawContext, x, y + 25, loudness);

        // Maps the peak level to the same 140 px scale as the loudness bar and draws it as a 2 px
        // line near the panel's bottom edge.
        int attackWidth = (int)(140f * attackIndicator);
        drawContext.fill(x, y + height - 6, x + attackWidth, y + height - 4, 0xAAFFFF00);
    }

    /**
     * Colors by the first character of the note name, so any name beginning with 'C' is red.
     * Invalid readings return white before the name is read.
     */
    private int getNoteColor(String noteName, boolean noteValid) {
        if(!noteValid) return 0xFFFFFFFF;

        return switch(noteName.charAt(0)) {
            case 'C' -> 0xFFFF5555;
            case 'D' -> 0xFFFFAA00;
            case 'E' -> 0xFFFFFF55;
            case 'F' -> 0xFF55FF55;
            case 'G' -> 0xFF55FFFF;
            case 'A' -> 0xFF5555FF;
            case 'B' -> 0xFFFF55FF;
            default -> 0xFFFFFFFF;
        };
    }

    private void drawLoudnessBar(GuiGraphicsExtractor ctx, int x, int y, double loudness) {
        Config config = ConfigManager.get();
        int barWidth = 140;
        int barHeight = 6;

        // Clamping keeps loud input from drawing the fill past the 140 px track.
        double normalized = Math.clamp(loudness, 0.0, 1.0);
        int filled = (int)(normalized * barWidth);

        double threshold = Math.clamp(config.loudnessThreshold, 0.0, 1.0);
        int threshX = x + (int)(barWidth * threshold);

        ctx.fill(x, y, x + barWidth, y + barHeight, 0xFF333333);

        int barColor;
        // Runs from green through yellow to red. At 0.25, r is 127 and g is 255. At 0.75, r is 255
        // and g is 127.
        if (normalized <= 0.5) {
            int g = 255;
            int r = (int)(normalized * 2 * 255);
            barColor = 0xFF000000 | (r << 16) | (g << 8);
        } else {
            int r = 255;
            int g = (int)((1.0 - normalized) * 2 * 255);
            barColor = 0xFF000000 | (r << 16) | (g << 8);
        }

        ctx.fill(x, y, x + filled, y + barHeight, barColor);

        int thresholdColor = 0xFFFFFFFF;
        // A 1 px white marker at the configured threshold, clamped to the bar's range.
        ctx.fill(threshX, y, threshX + 1, y + barHeight, thresholdColor);

        // With a threshold of 0.02 and a level of 0.51, the excess ratio is 0.49 / 0.98 = 0.5,
        // which gives an alpha of 60. When both values are 1.0 the ratio is NaN, and the int cast
        // turns it into 0.
        if (normalized >= threshold) {
            // Yellow overlay whose opacity grows with how far the level exceeds the threshold
            int highlightAlpha = (int)(Math.min(1.0, (normalized - threshold) / (1.0 - threshold)) * 120);
            ctx.fill(x, y, x + filled, y + barHeight, (highlightAlpha << 24) | 0x00FFFF00);
        }
    }
}
