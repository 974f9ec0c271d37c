// Stand-in for Minecraft's World (intermediary class_1937): the client flag and its registry key.
package net.minecraft;

public class class_1937 {
    public boolean field_9236; // isClient
    private final class_5321<class_1937> key;
    public class_1937(class_5321<class_1937> key) { this.key = key; }
    public class_5321<class_1937> method_27983() { return key; }
}
