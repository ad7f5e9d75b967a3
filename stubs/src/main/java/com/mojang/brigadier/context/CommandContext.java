// Stand-in for the command library's CommandContext: the source and parsed arguments of one command run.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;
    private final Command<S> command;

    public CommandContext(S source, String input, Map<String, Object> arguments, Command<S> command) {
        this.source = source;
        this.input = input;
        this.arguments = new LinkedHashMap<>(arguments);
        this.command = command;
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    public Command<S> getCommand() {
        return command;
    }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        if (!arguments.containsKey(name)) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        Object value = arguments.get(name);
        // A primitive class such as int.class is cast here without any check. Brigadier maps it to
        // its wrapper class and still checks the value's type.
        if (clazz.isPrimitive() || clazz.isInstance(value)) {
            return (V) value;
        }
        throw new IllegalArgumentException("Argument '" + name + "' is defined as "
                + (value == null ? "null" : value.getClass().getSimpleName()) + ", not " + clazz.getSimpleName());
    }
}
