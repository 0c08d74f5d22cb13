/*
 * Launches the game once for all test classes and gives each test a fresh start. start wipes the
 * game folder, launches the game and keeps the config text the mod first wrote; reset deletes the
 * config file, reloads defaults and silences the microphone. Tests then act through command, which
 * gathers feedback lines, through play, which writes a WAV and restarts audio input with the mic
 * system property pointing at it, and through tickUntil, which runs ticks and keeps the last HUD
 * frame for hudShows.
 */
package li.spelis.note2input;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import li.spelis.note2input.config.ConfigManager;
import li.spelis.note2input.io.AudioManager;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import standin.Launcher;

/** Tests in the stand-in game, with the mod started once and sound played into the stand-in microphone. */
abstract class InGame {
    /**
     * In hertz, 220 is A3 and 261.63 is C4.
     */
    static final double A3 = 220, C4 = 261.63;
    static final Path DIR = FabricLoader.getInstance().getGameDir();
    static final Path CONFIG = DIR.resolve("config/note2input.json");
    static final Path SPEAKER = Path.of(System.getProperty("speaker"));
    static String configAtFirstStart;
    static GuiGraphicsExtractor frame;
    private static int tones;

    @BeforeAll
    static synchronized void start() throws IOException {
        // JUnit runs this before each subclass; once configAtFirstStart is set, the game counts as
        // already launched.
        if (configAtFirstStart != null) return;
        if (Files.exists(DIR)) {
            try (var files = Files.walk(DIR)) {
                // Reverse order lists files before their folders, so each folder is already empty
                // when it is deleted.
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
        Files.createDirectories(DIR);
        Launcher.start();
        configAtFirstStart = Files.readString(CONFIG);
    }

    /** Back to the default settings, with silence at the microphone. */
    @BeforeEach
    void reset() throws IOException {
        Files.deleteIfExists(CONFIG);
        ConfigManager.load();
        // With no frequencies the WAV holds no samples, which is the silence.
        play(0);
    }

    static String command(String command) throws CommandSyntaxException {
        List<String> feedback = new ArrayList<>();
        // The lambda serves as the command source; when no feedback is sent the result is an empty
        // string.
        Launcher.DISPATCHER.execute(command, message -> feedback.add(message.getString()));
        return String.join("\n", feedback);
    }

    static KeyMapping key(String name) {
        for (KeyMapping mapping : Minecraft.getInstance().options.keyMappings) {
            if (mapping.getName().equals(name)) return mapping;
        }
        throw new IllegalArgumentException(name);
    }

    /** Plays sine tones of these frequencies one after another, each for the given seconds, then silence. */
    static void play(double seconds, double... frequencies) throws IOException {
        // At 48000 samples a second, 0.5 seconds gives 24000 samples per tone, and each sample
        // takes two bytes.
        int samplesPerTone = (int) (48000 * seconds);
        byte[] pcm = new byte[2 * samplesPerTone * frequencies.length];
        for (int i = 0; i < pcm.length / 2; i++) {
            // i / samplesPerTone picks the tone: with 48000 samples per tone, sample 50000 plays
            // the second frequency. An amplitude of 16000 is about half the 16-bit range.
            short sample = (short) (16000 * Math.sin(2 * Math.PI * frequencies[i / samplesPerTone] * i / 48000));
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        // tones grows with each call, so no call overwrites an earlier file.
        Path wav = DIR.resolve("tone" + tones++ + ".wav");
        AudioFormat format = new AudioFormat(48000, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2), AudioFileFormat.Type.WAVE, wav.toFile());
        System.setProperty("mic", wav.toString());
        AudioManager.audioInput.restart();
    }

    /** Runs game ticks until the condition holds; fails after ten seconds. */
    static void tickUntil(BooleanSupplier condition) {
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < deadline) {
            frame = Launcher.tick();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }

    static boolean hudShows(String text) {
        return frame.getTexts().contains(text);
    }
}
