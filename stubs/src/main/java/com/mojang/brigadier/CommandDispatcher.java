// Stand-in for the command library's CommandDispatcher: parses and runs typed commands.
package com.mojang.brigadier;

import com.mojang.brigadier.ParseResults.ParsedNode;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    public static final String UNKNOWN_COMMAND = "Unknown or incomplete command";

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /**
     * Runs only the command of the last matched node and returns its result. This stub has no
     * redirect modifiers or forks, so a redirect never turns into several runs, as a forked
     * redirect can in Brigadier.
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getReader().canRead()) {
            if (!parse.getExceptions().isEmpty()) {
                throw parse.getExceptions().values().iterator().next();
            }
            throw new CommandSyntaxException(UNKNOWN_COMMAND);
        }
        CommandContext<S> context = parse.getContext();
        if (context.getCommand() == null) {
            throw new CommandSyntaxException(UNKNOWN_COMMAND);
        }
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, new StringReader(command), source, new LinkedHashMap<>(), null, new ArrayList<>());
    }

    /**
     * Returns the first branch that consumes all the input, or else the branch that read furthest.
     * Brigadier instead gathers every branch and ranks them, preferring one that consumed all the
     * input and had no parse errors.
     */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args,
                                       Command<S> command, List<ParsedNode<S>> path) {
        int start = reader.getCursor();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        if (reader.canRead()) {
            for (CommandNode<S> child : visibleChildren(node, source)) {
                StringReader childReader = new StringReader(reader);
                Map<String, Object> childArgs = new LinkedHashMap<>(args);
                try {
                    if (!child.parse(childReader, childArgs)) {
                        continue;
                    }
                } catch (CommandSyntaxException e) {
                    errors.put(child, e);
                    continue;
                }
                int end = childReader.getCursor();
                if (childReader.canRead()) {
                    childReader.skip(); // the separating space
                }
                List<ParsedNode<S>> childPath = new ArrayList<>(path);
                childPath.add(new ParsedNode<>(child, start, end));
                ParseResults<S> result = parseNodes(follow(child), childReader, source, childArgs,
                        child.getCommand(), childPath);
                if (!result.getReader().canRead()) {
                    return result;
                }
                if (best == null || result.getReader().getCursor() > best.getReader().getCursor()) {
                    best = result;
                }
            }
        }
        if (best != null) {
            return best;
        }
        CommandContext<S> context = new CommandContext<>(source, reader.getString(), args, command);
        return new ParseResults<>(context, new StringReader(reader), errors, path);
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        List<ParsedNode<S>> nodes = parse.getNodes();
        int start = parse.getReader().getCursor();
        int parentIndex = nodes.size() - 1;
        if (parentIndex >= 0 && nodes.get(parentIndex).end() == input.length()) {
            // the last word is still being typed: complete it from its parent
            start = nodes.get(parentIndex).start();
            parentIndex--;
        }
        CommandNode<S> parent = parentIndex >= 0 ? follow(nodes.get(parentIndex).node()) : root;
        String partial = input.substring(start).toLowerCase(Locale.ROOT);
        CommandContext<S> context = parse.getContext();

        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : visibleChildren(parent, context.getSource())) {
            SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
            try {
                if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    futures.add(argument.getCustomSuggestions() != null
                            ? argument.getCustomSuggestions().getSuggestions(context, builder)
                            : argument.getType().listSuggestions(context, builder));
                } else {
                    futures.add(builder.suggest(child.getName()).buildFuture());
                }
            } catch (CommandSyntaxException e) {
                // a failing provider simply offers nothing
            }
        }
        final int from = start;
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0])).thenApply(v -> {
            Map<String, Suggestion> merged = new LinkedHashMap<>();
            for (CompletableFuture<Suggestions> future : futures) {
                for (Suggestion s : future.join().getList()) {
                    // Every suggestion, including those from custom providers and argument types,
                    // is kept only if it starts with the typed word, ignoring case, and is moved
                    // to begin at that word. Brigadier does no such filtering here and keeps each
                    // suggestion's own range.
                    if (s.getText().toLowerCase(Locale.ROOT).startsWith(partial)) {
                        merged.putIfAbsent(s.getText(), new Suggestion(from, s.getText()));
                    }
                }
            }
            List<Suggestion> list = new ArrayList<>(merged.values());
            list.sort((a, b) -> a.getText().compareToIgnoreCase(b.getText()));
            return new Suggestions(list);
        });
    }

    private CommandNode<S> follow(CommandNode<S> node) {
        return node.getRedirect() != null ? node.getRedirect() : node;
    }

    /** Children the source may use, literals first. */
    private List<CommandNode<S>> visibleChildren(CommandNode<S> node, S source) {
        List<CommandNode<S>> literals = new ArrayList<>();
        List<CommandNode<S>> others = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.canUse(source)) {
                (child instanceof LiteralCommandNode ? literals : others).add(child);
            }
        }
        literals.addAll(others);
        return literals;
    }
}
