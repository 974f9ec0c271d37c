// Stand-in for Brigadier's CommandDispatcher: holds the command tree, walks it to parse and run input.
package com.mojang.brigadier;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();
    private CommandSyntaxException error;
    private int errorAt, reached;
    public RootCommandNode<S> getRoot() { return root; }
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new LinkedHashMap<>();
        error = null; errorAt = -1; reached = 0;
        CommandNode<S> found = find(root, new StringReader(input), source, args);
        if (found == null) throw error != null && errorAt >= reached ? error : new CommandSyntaxException("Unknown or incomplete command: " + input);
        return found.getCommand().run(new CommandContext<>(source, input, args));
    }
    // Depth-first search, literals before arguments, backtracking on failure; returns the node whose command to run.
    private CommandNode<S> find(CommandNode<S> node, StringReader r, S source, Map<String, Object> args) {
        if (!r.canRead()) return null;
        // Real Brigadier considers only the literal matching the next word when one matches, and
        // it follows redirects. This stub falls back to argument children after a matching literal
        // fails and never follows a redirect.
        for (int pass = 0; pass < 2; pass++) for (CommandNode<S> child : node.getChildren()) {
            if ((child instanceof LiteralCommandNode) != (pass == 0) || !child.canUse(source)) continue;
            int start = r.getCursor();
            Object value;
            try {
                value = child.parse(r);
                if (r.canRead() && r.peek() != ' ') throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
            } catch (CommandSyntaxException e) {
                if (!(child instanceof LiteralCommandNode) && start >= errorAt) { error = e; errorAt = start; }
                r.setCursor(start);
                continue;
            }
            reached = Math.max(reached, r.getCursor());
            if (child instanceof ArgumentCommandNode) args.put(child.getName(), value);
            if (!r.canRead()) { if (child.getCommand() != null) return child; }
            else {
                r.skip();
                CommandNode<S> found = find(child, r, source, args);
                if (found != null) return found;
            }
            if (child instanceof ArgumentCommandNode) args.remove(child.getName());
            r.setCursor(start);
        }
        return null;
    }
}
