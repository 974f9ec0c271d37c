// Stand-in for Minecraft's ServerPlayNetworkHandler (intermediary class_3244): prints the packets a player gets.
package net.minecraft;

public class class_3244 {
    public final class_3222 field_14140;
    public class_3244(class_3222 player) { field_14140 = player; }
    public void method_14364(class_2596 packet) {
        if (packet instanceof class_3944 p) field_14140.field_13995.print("[title " + field_14140.method_5477().getString() + "] " + p.title().getString());
    }
}
