// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222): a player on the stand-in server.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    public final class_3244 field_13987 = new class_3244(this);
    public final int permissionLevel;

    public class_3222(MinecraftServer server, GameProfile profile, int permissionLevel) {
        super(profile);
        this.field_13995 = server;
        this.permissionLevel = permissionLevel;
    }

    @Override protected void print(String line) { field_13995.print(line); }
    public void method_43496(class_2561 text) { method_7353(text, false); }
    public class_2168 method_5671() { return new class_2168(field_13995, this, permissionLevel); }
    public boolean method_5687(int level) { return permissionLevel >= level; }
    /**
     * This stub always returns the overworld, where Minecraft returns the world the player is in.
     */
    public class_3218 method_51469() { return field_13995.overworld; }
}
