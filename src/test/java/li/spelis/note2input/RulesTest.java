/*
 * Covers note naming, defaults and unbound notes, and the release of a held key when the note
 * changes, the mod is disabled or the player is gone. It also checks that the speaker keeps its
 * own threshold.
 */
package li.spelis.note2input;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import li.spelis.note2input.config.ConfigManager;
import li.spelis.note2input.util.Note;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;

/** The rules that the jobs rest on. */
class RulesTest extends InGame {
    @Test
    void namesNotesByTheNearestSemitoneWithFlats() {
        assertEquals("C4", Note.midiToNoteName(60.49));
        // 60.49 rounds to 60, which is C4. 60.51 rounds to 61, which is 1 mod 12, Db, in octave 61
        // div 12 minus 1, which is 4.
        assertEquals("Db4", Note.midiToNoteName(60.51));
        assertEquals("B3", Note.midiToNoteName(59));
        assertEquals("C-1", Note.midiToNoteName(0));
        // 127 is 7 mod 12, which is G, and 127 div 12 minus 1 gives octave 9.
        assertEquals("G9", Note.midiToNoteName(127));
        assertTrue(Note.getSupportedNotes().contains("Bb2"));
        assertFalse(Note.getSupportedNotes().contains("A#2"));
        // Ab9 would be MIDI 128, past the 0 to 127 range.
        assertFalse(Note.getSupportedNotes().contains("Ab9"));
    }

    @Test
    void configDefaultsAndUnboundNotes() throws Exception {
        assertFalse(Files.exists(CONFIG));
        assertEquals(0.02, ConfigManager.get().loudnessThreshold);
        assertTrue(ConfigManager.get().enable);
        assertNull(ConfigManager.getKeyBinding("A3"));
        command("note2input key A3 key.nothing");
        assertNull(ConfigManager.getKeyBinding("A3"));
    }

    @Test
    void anotherNoteReleasesTheKey() throws Exception {
        command("note2input key A3 key.jump");
        command("note2input key C4 key.sneak");
        play(1, A3, C4);
        tickUntil(() -> key("key.jump").isDown());
        tickUntil(() -> key("key.sneak").isDown() && !key("key.jump").isDown());
    }

    @Test
    void disablingOrLosingThePlayerReleasesTheKey() throws Exception {
        command("note2input key A3 key.jump");
        // Three seconds keep A3 sounding through the disable and the re-enable.
        play(3, A3);
        tickUntil(() -> key("key.jump").isDown());
        command("note2input enable false");
        tickUntil(() -> !key("key.jump").isDown());

        command("note2input enable true");
        tickUntil(() -> key("key.jump").isDown());
        var player = Minecraft.getInstance().player;
        Minecraft.getInstance().player = null;
        try {
            tickUntil(() -> !key("key.jump").isDown());
        } finally {
            // Restored so that later tests have a player.
            Minecraft.getInstance().player = player;
        }
    }

    @Test
    void speakerFollowsTheFeedbackThresholdNotTheInputThreshold() throws Exception {
        // A feedback threshold of 1 lies above the tone's level of about 0.35, so the input names
        // the note but the speaker gets nothing.
        command("note2input feedback 1");
        long before = Files.size(SPEAKER);
        play(0.5, A3);
        tickUntil(() -> hudShows("Note: A3"));
        tickUntil(() -> hudShows("Note: Unknown"));
        assertEquals(before, Files.size(SPEAKER));
    }
}
