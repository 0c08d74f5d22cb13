package com.mojang.brigadier.builder;

import java.util.Map;

/** Stand-in for Brigadier's literal node: matches one fixed word. */
public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    public boolean parse(String word, Map<String, Object> arguments) {
        return word.equals(literal);
    }
}
