// Stand-in for Minecraft's EntityArgumentType (intermediary class_2186): one word read into a player selector.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;

public class class_2186 implements ArgumentType<class_2300> {
    public static class_2186 method_9305() { return new class_2186(); }
    /**
     * Both methods give the same argument type in this stub, while Minecraft's single-player
     * variant rejects multi-target selectors when parsing.
     */
    public static class_2186 method_9308() { return new class_2186(); }

    @Override public class_2300 parse(StringReader reader) throws CommandSyntaxException {
        String at = reader.canRead() && reader.peek() == '@' ? String.valueOf(reader.read()) : "";
        String word = reader.readUnquotedString();
        if (word.isEmpty()) throw new CommandSyntaxException("Invalid name or UUID");
        return new class_2300(at + word);
    }

    public static Collection<class_3222> method_9312(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, class_2300.class).resolve(context.getSource());
    }

    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        List<class_3222> found = context.getArgument(name, class_2300.class).resolve(context.getSource());
        if (found.size() > 1) throw new CommandSyntaxException("No player was found");
        return found.get(0);
    }
}
