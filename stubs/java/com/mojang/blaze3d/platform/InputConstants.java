package com.mojang.blaze3d.platform;

/** Stand-in for the game's input constants: the kinds of key, and the code of no key. */
public class InputConstants {
    public static final int UNKNOWN = -1;

    /**
     * Only KEYSYM; the game's enum also has SCANCODE and MOUSE.
     */
    public enum Type { KEYSYM }
}
