// Stand-in for Minecraft's Registries (intermediary class_7923): a fixed list of items and sounds.
package net.minecraft;

/**
 * Only these twenty items, each with a stack size of 64, and five sounds exist here, and other
 * item ids give air, whereas Minecraft's registries hold every vanilla entry.
 */
public final class class_7923 {
    public static final class_7922<class_1792> field_41178 = new class_7922<>(class_2960.method_60654("minecraft:air"));
    public static final class_2378<class_3414> field_41172 = new class_2378<>();
    static {
        for (String p : new String[]{"air", "paper", "gold_nugget", "gold_ingot", "iron_nugget", "emerald", "diamond", "arrow",
                "barrier", "compass", "clock", "hopper", "stone", "dirt", "player_head", "black_stained_glass_pane",
                "gray_stained_glass_pane", "book", "chest", "sunflower"}) {
            class_2960 id = class_2960.method_60655("minecraft", p);
            field_41178.entries.put(id, new class_1792(id, 64));
        }
        for (String p : new String[]{"ui.button.click", "entity.experience_orb.pickup", "block.note_block.bass",
                "block.note_block.pling", "entity.player.levelup"}) {
            class_2960 id = class_2960.method_60655("minecraft", p);
            field_41172.entries.put(id, new class_3414(id));
        }
    }
}
