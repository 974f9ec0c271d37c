// Stand-in for Minecraft's BlockPos (intermediary class_2338): an immutable x y z.
package net.minecraft;

public final class class_2338 {
    private final int x, y, z;
    public class_2338(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }
    public int method_10263() { return x; }
    public int method_10264() { return y; }
    public int method_10260() { return z; }
    public class_2338 method_10062() { return this; }
    @Override public boolean equals(Object o) { return o instanceof class_2338 p && p.x == x && p.y == y && p.z == z; }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    /**
     * Prints "1 2 3", while Minecraft's BlockPos prints a helper form such as BlockPos{x=1, y=2,
     * z=3}.
     */
    @Override public String toString() { return x + " " + y + " " + z; }
}
