// Stand-in for Minecraft's SoundEvent (intermediary class_3414): a sound id.
package net.minecraft;

public final class class_3414 {
    private final class_2960 id;
    class_3414(class_2960 id) { this.id = id; }
    public class_2960 getId() { return id; }
    @Override public String toString() { return id.toString(); }
}
