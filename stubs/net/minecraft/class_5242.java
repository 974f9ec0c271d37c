// Stand-in for Minecraft's Uuids (intermediary class_5242): only method_27643, here the nil UUID.
package net.minecraft;

import java.util.UUID;

public final class class_5242 {
    public static UUID method_27643() { return new UUID(0L, 0L); }
}
