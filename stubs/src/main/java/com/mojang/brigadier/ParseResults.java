// Stand-in for the command library's ParseResults: how far a typed command was parsed, and what was found.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ParseResults<S> {
    /** A matched node and the [start, end) range of input it consumed. */
    public record ParsedNode<S>(CommandNode<S> node, int start, int end) {
    }

    private final CommandContext<S> context;
    private final StringReader reader;
    private final Map<CommandNode<S>, CommandSyntaxException> exceptions;
    private final List<ParsedNode<S>> nodes;

    public ParseResults(CommandContext<S> context, StringReader reader,
                        Map<CommandNode<S>, CommandSyntaxException> exceptions, List<ParsedNode<S>> nodes) {
        this.context = context;
        this.reader = reader;
        this.exceptions = Collections.unmodifiableMap(exceptions);
        this.nodes = Collections.unmodifiableList(nodes);
    }

    /** Source, input, parsed arguments and the command of the last matched node. */
    public CommandContext<S> getContext() {
        // The library returns a CommandContextBuilder here; this stub returns a built
        // CommandContext.
        return context;
    }

    /** Reader positioned where parsing stopped; canRead() is true if input was left unparsed. */
    public StringReader getReader() {
        return reader;
    }

    /** Argument parse failures at the point where parsing stopped. */
    public Map<CommandNode<S>, CommandSyntaxException> getExceptions() {
        return exceptions;
    }

    public List<ParsedNode<S>> getNodes() {
        return nodes;
    }
}
