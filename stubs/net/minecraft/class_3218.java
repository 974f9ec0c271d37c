// Stand-in for Minecraft's ServerWorld (intermediary class_3218): the stand-in server has only the overworld.
package net.minecraft;

public class class_3218 extends class_1937 {
    public class_3218() { super(new class_5321<>(class_2960.method_60655("minecraft", "overworld"))); }
}
