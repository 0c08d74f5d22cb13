package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Stand-in for Brigadier's double argument: a decimal number between a minimum and a maximum. */
public final class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;
    private final double maximum;

    private DoubleArgumentType(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(String word) throws CommandSyntaxException {
        return inRange("Double", readNumber(word), minimum, maximum);
    }

    /** A plain decimal number: digits, one point, an optional minus; no exponent, NaN or infinity. */
    static double readNumber(String word) throws CommandSyntaxException {
        // This pattern rejects a trailing point such as 1., which Brigadier's number reader
        // accepts through Double.parseDouble.
        if (!word.matches("-?[0-9]*\\.?[0-9]+")) throw new CommandSyntaxException("Invalid number '" + word + "'");
        return Double.parseDouble(word);
    }

    static <N extends Comparable<N>> N inRange(String kind, N value, N minimum, N maximum) throws CommandSyntaxException {
        if (value.compareTo(minimum) < 0) throw new CommandSyntaxException(kind + " must not be less than " + minimum + ", found " + value);
        if (value.compareTo(maximum) > 0) throw new CommandSyntaxException(kind + " must not be more than " + maximum + ", found " + value);
        return value;
    }
}
