// Stand-in for Minecraft's EntitySelector (intermediary class_2300): a player name or @a/@p/@s/@r/@e, resolved to players.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class class_2300 {
    private final String text;
    public class_2300(String text) { this.text = text; }

    public List<class_3222> resolve(class_2168 source) throws CommandSyntaxException {
        List<class_3222> online = source.method_9211().method_3760().method_14571();
        List<class_3222> found = new ArrayList<>();
        switch (text) {
            case "@a", "@e" -> found.addAll(online);
            // @p gives the source player, not the nearest player, and it finds nobody when there
            // is no source player.
            case "@s", "@p" -> { if (source.method_44023() != null) found.add(source.method_44023()); }
            case "@r" -> { if (!online.isEmpty()) found.add(online.get(new Random().nextInt(online.size()))); }
            default -> { class_3222 p = source.method_9211().method_3760().method_14566(text); if (p != null) found.add(p); }
        }
        if (found.isEmpty()) throw new CommandSyntaxException("No player was found");
        return found;
    }
}
