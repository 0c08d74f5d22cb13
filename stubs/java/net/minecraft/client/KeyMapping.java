package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/** Stand-in for a game action bound to a key: its name, and whether it is held down. */
public class KeyMapping {
    public enum Category { MOVEMENT }

    private final String name;
    /**
     * Key type, code and category are ignored here, where the game keeps them.
     */
    private boolean down;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }
}
