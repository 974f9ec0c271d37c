// Stand-in for fabric-permissions-api's Permissions: no permission store, so it falls back to the op level.
package me.lucko.fabric.api.permissions.v0;

import net.minecraft.class_1297;
import net.minecraft.class_3222;

public final class Permissions {
    public static boolean check(class_1297 entity, String permission, int defaultRequiredLevel) {
        return entity instanceof class_3222 player && player.method_5687(defaultRequiredLevel);
    }
}
