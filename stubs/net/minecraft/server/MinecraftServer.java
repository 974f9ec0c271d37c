// Stand-in for Minecraft's MinecraftServer: players, user cache, commands, the overworld and the output lines.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3312;
import net.minecraft.class_3324;

public class MinecraftServer {
    private final class_3324 playerManager = new class_3324();
    private final class_3312 userCache = new class_3312();
    private final class_2170 commandManager;
    public final class_3218 overworld = new class_3218();
    public final List<String> printed = new ArrayList<>(); // lines printed since the stand-in server last cleared it

    public MinecraftServer(class_2170 commandManager) { this.commandManager = commandManager; }
    public class_3324 method_3760() { return playerManager; }
    public class_3312 method_3793() { return userCache; }
    public class_2170 method_3734() { return commandManager; }
    public class_2168 method_3739() { return new class_2168(this, null, 4); }
    public void print(String line) { printed.add(line); System.out.println(line); }
}
