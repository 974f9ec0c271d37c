// Stand-in for Minecraft's SoundCategory (intermediary class_3419).
package net.minecraft;

public enum class_3419 {
    field_15250("master"), PLAYERS("players"), BLOCKS("blocks");
    private final String name;
    class_3419(String name) { this.name = name; }
    @Override public String toString() { return name; }
}
