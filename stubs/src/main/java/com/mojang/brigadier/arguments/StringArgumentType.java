// Stand-in for the command library's StringArgumentType: a single-word or rest-of-line text argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    public boolean isGreedy() {
        return greedy;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String text;
        if (greedy) {
            text = reader.getRemaining();
            reader.setCursor(reader.getString().length());
        } else {
            text = reader.readUnquotedString();
        }
        // Empty text throws here for both kinds, whereas Brigadier's string argument returns the
        // empty string.
        if (text.isEmpty()) {
            throw new CommandSyntaxException("Expected string");
        }
        return text;
    }
}
