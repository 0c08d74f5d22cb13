package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Stand-in for Brigadier's command: what runs when a command line ends at its node. */
public interface Command<S> {
    /**
     * No SINGLE_SUCCESS constant, unlike Brigadier.
     */
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
