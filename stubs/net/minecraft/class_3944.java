// Stand-in for Minecraft's OpenScreenS2CPacket (intermediary class_3944).
package net.minecraft;

public record class_3944(int syncId, class_3917<?> type, class_2561 title) implements class_2596 {}
