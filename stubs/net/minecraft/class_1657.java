// Stand-in for Minecraft's PlayerEntity (intermediary class_1657): inventory, screens, messages and sounds.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import standin.StandInServer;

public abstract class class_1657 extends class_1297 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();
    public final class_1703 playerScreenHandler; // the player's own inventory, current while no screen is open
    public class_1703 field_7512;
    public class_2561 screenTitle;
    private int syncId;

    protected class_1657(GameProfile profile) {
        super(profile.getId(), profile.getName());
        this.profile = profile;
        playerScreenHandler = new InventoryHandler(inventory);
        field_7512 = playerScreenHandler;
    }

    protected abstract void print(String line);

    public GameProfile method_7334() { return profile; }
    public class_1661 method_31548() { return inventory; }
    public void method_7353(class_2561 text, boolean actionBar) { print((actionBar ? "[actionbar " : "[to ") + name + "] " + text.getString()); }
    /**
     * The category argument is not used, and the sound is printed for this player instead of being
     * sent as a packet.
     */
    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) { print("[sound " + name + "] " + sound.getId() + " " + volume + " " + pitch); }

    public OptionalInt method_17355(class_3908 factory) {
        if (field_7512 != playerScreenHandler) method_7346();
        // The id counts up with no wrap, unlike Minecraft's server player, which cycles it back to
        // 1 after 100.
        int id = ++syncId;
        class_1703 handler = factory.createMenu(id, inventory, this);
        if (handler == null) return OptionalInt.empty();
        field_7512 = handler;
        screenTitle = factory.getDisplayName();
        StandInServer.screenLines(this).forEach(this::print);
        return OptionalInt.of(id);
    }

    public void method_7346() {
        if (field_7512 != playerScreenHandler) {
            print("[closed " + name + "]");
            field_7512.method_7595(this);
        }
        field_7512 = playerScreenHandler;
    }

    // The handler for the 36 inventory slots (0-8 hotbar).
    static class InventoryHandler extends class_1703 {
        InventoryHandler(class_1661 inventory) {
            super(null, 0);
            for (int i = 0; i < 36; i++) method_7621(new class_1735(inventory, i, 0, 0));
        }
        @Override public class_1799 method_7601(class_1657 player, int slot) { return class_1799.field_8037; }
        @Override public boolean method_7597(class_1657 player) { return true; }
    }
}
