// Stand-in for Minecraft's Items (intermediary class_1802): the items of the stand-in registry.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = get("air"); // AIR
    public static final class_1792 PAPER = get("paper"), GOLD_NUGGET = get("gold_nugget"), GOLD_INGOT = get("gold_ingot"),
        IRON_NUGGET = get("iron_nugget"), EMERALD = get("emerald"), DIAMOND = get("diamond"), ARROW = get("arrow"),
        BARRIER = get("barrier"), COMPASS = get("compass"), CLOCK = get("clock"), HOPPER = get("hopper"), STONE = get("stone"),
        DIRT = get("dirt"), PLAYER_HEAD = get("player_head"), BLACK_STAINED_GLASS_PANE = get("black_stained_glass_pane"),
        GRAY_STAINED_GLASS_PANE = get("gray_stained_glass_pane"), BOOK = get("book"), CHEST = get("chest"), SUNFLOWER = get("sunflower");

    /**
     * In this stub each field only looks its item up in the registry, where Minecraft's Items
     * registers it.
     */
    private static class_1792 get(String path) { return class_7923.field_41178.method_10223(class_2960.method_60655("minecraft", path)); }
}
