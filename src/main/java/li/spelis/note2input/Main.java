/*
 * Mod entry point that starts the audio devices, registers the utility keybinds, note-to-key tick
 * handler and HUD element, and then fills in default configuration. Its own tick handler compares
 * each device's active name against the configured one and restarts that device when they differ.
 * This lets a device change in the config take effect on the next tick.
 */
package li.spelis.note2input;

import li.spelis.note2input.config.ConfigManager;
import li.spelis.note2input.io.AudioManager;
import li.spelis.note2input.util.UtilityKeybinds;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public class Main implements ModInitializer {
    public static final String MOD_ID = "note2input";
    private final HudRenderer hudRenderer = new HudRenderer();
    /**
     * Static so that HudRenderer can reach the same instance through getKeyMapper.
     */
    private static final KeyMapper keyMapper = new KeyMapper();

    @Override
    public void onInitialize() {
        ClientTickEvents.END_CLIENT_TICK.register(this::tick);
        AudioManager.startAll();
        UtilityKeybinds.register();
        keyMapper.register();
        // The HUD is drawn just before the vanilla hotbar.
        HudElementRegistry.attachElementBefore(
                VanillaHudElements.HOTBAR,
                Identifier.fromNamespaceAndPath(MOD_ID, "hud"),
                hudRenderer::render
        );
        ConfigManager.initializeDefaults();
    }

    private void tick(Minecraft client) {
        // This comparison runs every tick, so a mismatch keeps triggering restarts until the
        // active name equals the configured one.
        if(!AudioManager.audioInput.getActiveDeviceName().equals(ConfigManager.get().selectedMic)) AudioManager.audioInput.restart();
        if(!AudioManager.audioOutput.getActiveDeviceName().equals(ConfigManager.get().selectedOutput)) AudioManager.audioOutput.restart();
    }

    public static KeyMapper getKeyMapper() {
        return keyMapper;
    }
}
