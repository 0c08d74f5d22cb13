package com.mojang.brigadier.exceptions;

/** Stand-in for Brigadier's error: a command line that does not parse, with the reason. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
