package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Stand-in for Brigadier's argument type: parses one word of a command line. */
public interface ArgumentType<T> {
    /**
     * Takes a whole word; Brigadier's reads from a StringReader.
     */
    T parse(String word) throws CommandSyntaxException;
}
