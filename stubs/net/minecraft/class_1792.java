// Stand-in for Minecraft's Item (intermediary class_1792): its id and max stack size.
package net.minecraft;

public class class_1792 {
    private final class_2960 id;
    private final int maxCount;
    class_1792(class_2960 id, int maxCount) { this.id = id; this.maxCount = maxCount; }
    public int method_7882() { return maxCount; }
    @Override public String toString() { return id.toString(); }
}
