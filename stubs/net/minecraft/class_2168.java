// Stand-in for Minecraft's ServerCommandSource (intermediary class_2168): who runs a command, with what level.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    public final int level;
    public class_2168(MinecraftServer server, class_3222 player, int level) { this.server = server; this.player = player; this.level = level; }
    public class_3222 method_44023() { return player; }
    public MinecraftServer method_9211() { return server; }
    public boolean method_9259(int level) { return this.level >= level; } // hasPermissionLevel
    /**
     * Unlike Minecraft's, this stub has no silent or feedback check, so the text always goes to
     * the player or the console line.
     */
    public void method_45068(class_2561 text) {
        if (player != null) player.method_43496(text); else server.print("[console] " + text.getString());
    }
}
