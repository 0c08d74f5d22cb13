package net.minecraft.client.gui;

/** Stand-in for the game's font: an AWT font of the game's text height. */
public class Font {
    final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9);
}
