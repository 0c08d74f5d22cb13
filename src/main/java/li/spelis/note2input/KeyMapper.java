/*
 * Turns detected notes into held key presses. After every client tick it reads pitch, validity and
 * loudness, looks up the binding configured for the note name, and keeps at most one binding
 * pressed at a time. When the note changes, the old binding is released before the new one is
 * pressed. If the mod is disabled, there is no player or there is no audio input, whatever is held
 * is released.
 */
package li.spelis.note2input;

import li.spelis.note2input.config.ConfigManager;
import li.spelis.note2input.io.AudioManager;
import li.spelis.note2input.util.Note;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public class KeyMapper {
    private final Minecraft client = Minecraft.getInstance();
    /**
     * The binding this class last pressed and has not yet released, or null.
     */
    private KeyMapping activeBinding = null;

    public void register() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> update());
    }

    private void update() {
        if (!ConfigManager.get().enable) {
            releaseActive();
            return;
        }

        if (client.player == null || AudioManager.audioInput == null) {
            releaseActive();
            return;
        }

        double midi = AudioManager.audioInput.getCurrentMidi();
        boolean midiValid = AudioManager.audioInput.getCurrentMidiValidity();
        double loudness = AudioManager.audioInput.getCurrentLoudness();

        KeyMapping newBinding = null;

        // All three conditions must hold; otherwise newBinding stays null, which releases any held
        // key.
        if (midi > 0 && loudness > ConfigManager.get().loudnessThreshold && midiValid) {
            String note = Note.midiToNoteName(midi);
            // May return null for a note with no mapping, which is treated the same as silence.
            newBinding = ConfigManager.getKeyBinding(note);
        }

        handleBindingChange(newBinding);
    }

    private void handleBindingChange(KeyMapping newBinding) {
        // Returning early on an unchanged binding avoids repeating setDown calls every tick while
        // a note is sustained.
        if (newBinding == activeBinding) return;

        if (activeBinding != null) {
            activeBinding.setDown(false);
        }

        activeBinding = newBinding;

        if (activeBinding != null) {
            activeBinding.setDown(true);
        }
    }

    private void releaseActive() {
        if (activeBinding != null) {
            activeBinding.setDown(false);
            activeBinding = null;
        }
    }

    public KeyMapping getActiveBinding() {
        return activeBinding;
    }
}
