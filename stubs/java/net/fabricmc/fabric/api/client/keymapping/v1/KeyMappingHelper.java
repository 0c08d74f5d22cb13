package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

/** Stand-in for Fabric's key mapping registration: adds the mapping to the game's options. */
public final class KeyMappingHelper {
    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        Options options = Minecraft.getInstance().options;
        // Repeats are added; Fabric rejects them.
        options.keyMappings = Arrays.copyOf(options.keyMappings, options.keyMappings.length + 1);
        options.keyMappings[options.keyMappings.length - 1] = keyMapping;
        return keyMapping;
    }
}
