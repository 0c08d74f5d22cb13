package net.minecraft.client;

import java.util.stream.Stream;

import com.mojang.blaze3d.platform.InputConstants;

/** Stand-in for the game's options: its key mappings, the game's own first, then those that mods register. */
public class Options {
    /**
     * Only eight of the game's key mappings are here.
     */
    public KeyMapping[] keyMappings = Stream.of("key.forward", "key.left", "key.back", "key.right",
                    "key.jump", "key.sneak", "key.attack", "key.use")
            .map(name -> new KeyMapping(name, InputConstants.Type.KEYSYM, InputConstants.UNKNOWN, KeyMapping.Category.MOVEMENT))
            .toArray(KeyMapping[]::new);
}
