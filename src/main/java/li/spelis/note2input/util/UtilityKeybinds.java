/*
 * Registers four look bindings on the arrow keys under the movement category, then turns the
 * player's view by a given step for each held key. The static fields stay null until register
 * runs, so applyLookInput must only be called after it.
 */
package li.spelis.note2input.util;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import org.lwjgl.glfw.GLFW;

public class UtilityKeybinds {
    public static KeyMapping lookLeftKey, lookRightKey, lookUpKey, lookDownKey;
    public static void register() {
        lookLeftKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.look_left", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT, KeyMapping.Category.MOVEMENT));
        lookRightKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.look_right", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_RIGHT, KeyMapping.Category.MOVEMENT));
        lookUpKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.look_up", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_UP, KeyMapping.Category.MOVEMENT));
        lookDownKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.look_down", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_DOWN, KeyMapping.Category.MOVEMENT));
    }
    /**
     * Each held key adds its own step, so opposite keys held together cancel out; with degrees 5
     * and only left held, a yaw of 90 becomes 85.
     */
    public static void applyLookInput(Minecraft client, float degrees) {
        // Nothing to rotate while no player exists.
        if (client.player == null) { return; }
        if (lookLeftKey.isDown()) {
            client.player.setYRot(client.player.getYRot() - degrees);
        }
        if (lookRightKey.isDown()) {
            client.player.setYRot(client.player.getYRot() + degrees);
        }
        // Lower pitch values look upward in Minecraft, so up subtracts.
        if (lookUpKey.isDown()) {
            client.player.setXRot(client.player.getXRot() - degrees);
        }
        if (lookDownKey.isDown()) {
            client.player.setXRot(client.player.getXRot() + degrees);
        }
    }
}
