// Stand-in for Minecraft's DataComponentTypes (intermediary class_9334): the component keys the mod sets.
package net.minecraft;

/**
 * Only seven of Minecraft's many data component types are defined here.
 */
public final class class_9334 {
    public static final class_9331<class_2561> field_49631 = new class_9331<>("minecraft:custom_name");
    public static final class_9331<class_9290> field_49632 = new class_9331<>("minecraft:lore");
    public static final class_9331<class_9280> field_49637 = new class_9331<>("minecraft:custom_model_data");
    public static final class_9331<Boolean> field_49641 = new class_9331<>("minecraft:enchantment_glint_override");
    public static final class_9331<class_3902> field_49638 = new class_9331<>("minecraft:hide_additional_tooltip");
    public static final class_9331<class_3902> field_50074 = new class_9331<>("minecraft:hide_tooltip");
    public static final class_9331<class_9296> field_49617 = new class_9331<>("minecraft:profile");
}
