package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in for Fabric Loader: reads the mod's fabric.mod.json from the class path, creates its entrypoints, and names
 * the game folder (the system property gameDir, run/ by default) and its config/ folder.
 */
public final class FabricLoader {
    private static FabricLoader instance;

    private final JsonObject mod;

    private FabricLoader() {
        try (Reader reader = new InputStreamReader(FabricLoader.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized FabricLoader getInstance() {
        if (instance == null) instance = new FabricLoader();
        return instance;
    }

    public String getModId() {
        return mod.get("id").getAsString();
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        JsonArray classNames = mod.getAsJsonObject("entrypoints").getAsJsonArray(key);
        if (classNames == null) return entrypoints;
        for (JsonElement className : classNames) {
            try {
                // Only plain class-name entries from this one fabric.mod.json are made; Fabric
                // Loader also accepts entries that name an adapter, and it gathers entrypoints
                // from every loaded mod.
                entrypoints.add(type.cast(Class.forName(className.getAsString()).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create entrypoint " + className, e);
            }
        }
        return entrypoints;
    }

    public Path getGameDir() {
        return Path.of(System.getProperty("gameDir", "run"));
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }
}
