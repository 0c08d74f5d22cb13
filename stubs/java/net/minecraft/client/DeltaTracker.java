package net.minecraft.client;

/** Stand-in for the game's frame timer, which HUD elements are handed. */
public interface DeltaTracker {
}
