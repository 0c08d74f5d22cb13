/*
 * Holds one Config in a static volatile field: get loads it on first use, load replaces it with a
 * fresh read of note2input.json in the loader's config folder (or with defaults when that file is
 * missing), and save writes the held object back as pretty-printed JSON, creating the folder
 * first. I/O errors are rethrown as UncheckedIOException. getKeyBinding turns a note name into the
 * game's key mapping through the config's note-to-name map.
 */
package li.spelis.note2input.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public class ConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static volatile Config config;

    private static Path getConfigPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("note2input.json");
    }

    public static Config get() {
        if (config == null) load();
        return config;
    }

    public static void load() {
        Path path = getConfigPath();
        try {
            config = Files.exists(path) ? GSON.fromJson(Files.readString(path), Config.class) : new Config();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void save() {
        Path path = getConfigPath();
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(get()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void initializeDefaults() {
        if (!Files.exists(getConfigPath())) save();
    }

    public static KeyMapping getKeyBinding(String note) {
        String keyName = get().noteToKeyName.get(note);
        // A note with no entry gives null, and so does a name that no key mapping has.
        if (keyName == null) return null;
        for (KeyMapping mapping : Minecraft.getInstance().options.keyMappings) {
            if (mapping.getName().equals(keyName)) return mapping;
        }
        return null;
    }
}
