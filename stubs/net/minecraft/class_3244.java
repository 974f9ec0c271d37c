// Stand-in for Minecraft's ServerPlayNetworkHandler (intermediary class_3244): prints the packets a player gets;
// an open-screen packet for the open screen retitles it.
package net.minecraft;

public class class_3244 {
    public final class_3222 field_14140;
    public class_3244(class_3222 player) { field_14140 = player; }
    public void method_14364(class_2596 packet) {
        if (!(packet instanceof class_3944 p)) return;
        field_14140.field_13995.print("[title " + field_14140.method_5477().getString() + "] " + p.title().getString());
        // The client reopens the open screen under the new title.
        if (p.syncId() == field_14140.field_7512.field_7763) field_14140.screenTitle = p.title();
    }
}
