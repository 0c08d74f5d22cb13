/*
 * Runs each job of the mod through the game, the way a player would trigger it. Tests send
 * note2input commands, play tones and tick until the HUD, a key mapping, the speaker file or the
 * settings show the result. savedConfig parses the file on disk, so a check on it proves that a
 * command saved the change and did not only alter the held config; threads counts live threads by
 * exact name. Every test starts from the defaults and silence that reset sets up.
 */
package li.spelis.note2input;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;

import com.google.gson.Gson;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import li.spelis.note2input.config.Config;
import li.spelis.note2input.config.ConfigManager;
import li.spelis.note2input.io.AudioManager;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import standin.Launcher;
import standin.SoundDevice;

/** One test for each job of the mod, run as the game runs it. */
class JobsTest extends InGame {
    private static Config savedConfig() throws IOException {
        return new Gson().fromJson(Files.readString(CONFIG), Config.class);
    }

    private static long threads(String name) {
        // A thread left over from an earlier device would make the count 2.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().equals(name)).count();
    }

    @Test
    void loadsAsMod() throws Exception {
        assertNotNull(key("key.look_left"));
        assertFalse(command("note2input reload").isEmpty());
        assertTrue(Files.isDirectory(Launcher.runDataGenerators()));
    }

    @Test
    void namesTheNoteOnTheHud() throws IOException {
        // reset left silence, so Unknown comes first and the later A3 comes from the tone.
        tickUntil(() -> hudShows("Note: Unknown"));
        play(1, A3);
        tickUntil(() -> hudShows("Note: A3"));
        // Within 0.02, 0.35 is the root mean square of the played sine: 16000 / 32768 divided by
        // the square root of 2.
        assertEquals(0.35, AudioManager.audioInput.getCurrentLoudness(), 0.02);
        tickUntil(() -> hudShows("Note: Unknown"));
    }

    @Test
    void holdsTheKeyMappedToTheNote() throws Exception {
        command("note2input key A3 key.jump");
        play(1, A3);
        tickUntil(() -> key("key.jump").isDown() && hudShows("key.jump"));
        // Once the one-second tone ends, the key is let go.
        tickUntil(() -> !key("key.jump").isDown());
    }

    @Test
    void playsTheMicrophoneOnTheSpeaker() throws IOException {
        long before = Files.size(SPEAKER);
        play(0.5, A3);
        // File.length is used inside the lambda because Files.size throws a checked IOException.
        tickUntil(() -> SPEAKER.toFile().length() > before);
    }

    @Test
    void changesAndSavesSettings() throws Exception {
        assertEquals("[Note2Input] Enabled: false", command("note2input enable false"));
        assertFalse(savedConfig().enable);
        assertEquals("[Note2Input] Gain: 2.5", command("note2input gain 2.5"));
        assertEquals(2.5f, savedConfig().gain);
        assertEquals("[Note2Input] Input threshold: 0.3", command("note2input threshold 0.3"));
        assertEquals(0.3, savedConfig().loudnessThreshold);
        assertEquals("[Note2Input] Feedback threshold: 0.4", command("note2input feedback 0.4"));
        assertEquals(0.4, savedConfig().feedbackThreshold);

        // Values outside the argument ranges fail while parsing, so no command runs and the gain
        // and threshold set above stay.
        assertThrows(CommandSyntaxException.class, () -> command("note2input gain 0.05"));
        assertThrows(CommandSyntaxException.class, () -> command("note2input threshold 1.5"));
        assertEquals(2.5f, ConfigManager.get().gain);
        assertEquals(0.3, ConfigManager.get().loudnessThreshold);
    }

    @Test
    void listsDevices() throws Exception {
        assertEquals("[Note2Input] Inputs: " + SoundDevice.NAME + "\n[Note2Input] Outputs: " + SoundDevice.NAME,
                command("note2input devices"));
    }

    @Test
    void mapsANote() throws Exception {
        assertEquals("[Note2Input] Bb2 -> key.use", command("note2input key Bb2 key.use"));
        assertEquals("key.use", savedConfig().noteToKeyName.get("Bb2"));

        // H is not a note name, so the command answers with feedback rather than an exception and
        // stores nothing.
        assertEquals("[Note2Input] Unknown note: H2", command("note2input key H2 key.use"));
        assertFalse(ConfigManager.get().noteToKeyName.containsKey("H2"));
        assertFalse(savedConfig().noteToKeyName.containsKey("H2"));
    }

    @Test
    void reloadsEditsByHand() throws Exception {
        // Written straight to the file, so only reload brings these values in.
        Files.writeString(CONFIG, "{\"gain\": 3.0, \"noteToKeyName\": {\"C4\": \"key.attack\"}}");
        assertEquals("[Note2Input] Configuration reloaded.", command("note2input reload"));
        assertEquals(3.0f, ConfigManager.get().gain);
        // assertSame, because the lookup must return the game's own mapping object.
        assertSame(key("key.attack"), ConfigManager.getKeyBinding("C4"));
    }

    @Test
    void switchesToTheSelectedDevices() throws Exception {
        play(1, A3);
        tickUntil(() -> hudShows("Note: A3"));
        Files.writeString(CONFIG, "{\"selectedMic\": \"" + SoundDevice.NAME + "\", \"selectedOutput\": \"" + SoundDevice.NAME + "\"}");
        command("note2input reload");
        // A count of one shows that no earlier capture or playback thread with that name is still
        // alive.
        tickUntil(() -> SoundDevice.NAME.equals(AudioManager.audioInput.getActiveDeviceName())
                && SoundDevice.NAME.equals(AudioManager.audioOutput.getActiveDeviceName())
                && threads("Mic-Capture") == 1 && threads("Speaker-Playback") == 1);
    }

    @Test
    void looksAroundWithKeysAndNotes() throws Exception {
        var player = Minecraft.getInstance().player;
        float yaw = player.getYRot();
        Launcher.tick();
        key("key.look_left").setDown(true);
        // Ticking stops once the turn passes 0.5 degrees, and the assertion then caps it at 1
        // degree.
        tickUntil(() -> player.getYRot() < yaw - 0.5f);
        assertEquals(yaw - 0.5f, player.getYRot(), 0.5f, "one degree a second");
        key("key.look_left").setDown(false);

        float pitch = player.getXRot();
        command("note2input key A3 key.look_down");
        play(1, A3);
        tickUntil(() -> player.getXRot() > pitch && hudShows("Look Down"));
    }

    @Test
    void keepsSettings() throws Exception {
        // Comparing Gson output checks the first file against the defaults without needing
        // Config.equals.
        assertEquals(new Gson().toJson(new Config()), new Gson().toJson(new Gson().fromJson(configAtFirstStart, Config.class)));
        command("note2input gain 4");
        ConfigManager.load();
        assertEquals(4f, ConfigManager.get().gain);
    }
}
