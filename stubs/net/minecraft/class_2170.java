// Stand-in for Minecraft's CommandManager (intermediary class_2170): builders and running a command line.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2170 {
    public final CommandDispatcher<class_2168> dispatcher;
    public class_2170(CommandDispatcher<class_2168> dispatcher) { this.dispatcher = dispatcher; }
    public static LiteralArgumentBuilder<class_2168> method_9247(String name) { return LiteralArgumentBuilder.literal(name); }
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) { return RequiredArgumentBuilder.argument(name, type); }

    public void method_44252(class_2168 source, String command) {
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            // The syntax error comes back as plain text, without the red styling and input context
            // that Minecraft adds.
            source.method_45068(class_2561.method_43470(e.getMessage()));
        }
    }

    public enum class_5364 { field_25419, field_25420, field_25421 } // ALL, DEDICATED, INTEGRATED
}
