/*
 * Keys are translated once, when the component is made, and only from the mod's en_us file. The
 * game translates when the text is shown, in the chosen language, from all resources.
 */
package net.minecraft.network.chat;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.google.gson.Gson;

import net.fabricmc.loader.api.FabricLoader;

/** Stand-in for the game's text: literal, or a key translated by the mod's en_us lang file (the key itself when it has none). */
public final class Component {
    private static Map<String, String> language;

    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public static Component translatable(String key) {
        return new Component(language().getOrDefault(key, key));
    }

    public String getString() {
        return text;
    }

    @SuppressWarnings("unchecked")
    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = Map.of();
            String file = "/assets/" + FabricLoader.getInstance().getModId() + "/lang/en_us.json";
            var in = Component.class.getResourceAsStream(file);
            if (in != null) {
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    language = new Gson().fromJson(reader, Map.class);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return language;
    }
}
