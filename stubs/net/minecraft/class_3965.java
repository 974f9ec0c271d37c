// Stand-in for Minecraft's BlockHitResult (intermediary class_3965): a hit type and the block position.
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2338 pos;
    public class_3965(class_240 type, class_2338 pos) { super(type); this.pos = pos; }
    public static class_3965 missed() { return new class_3965(class_240.field_1333, new class_2338(0, 0, 0)); }
    public class_2338 method_17777() { return pos; }
}
