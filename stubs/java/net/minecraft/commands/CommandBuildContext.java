package net.minecraft.commands;

/** Stand-in for the registries that the game hands to command registration; this mod uses none. */
public interface CommandBuildContext {
}
