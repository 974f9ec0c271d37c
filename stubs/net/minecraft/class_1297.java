// Stand-in for Minecraft's Entity (intermediary class_1297): only what the mod calls.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    protected final UUID uuid;
    protected final String name;
    public class_239 lookTarget = class_3965.missed(); // what method_5745 returns; the stand-in server's `look` line sets it
    public class_1297(UUID uuid, String name) { this.uuid = uuid; this.name = name; }
    public UUID method_5667() { return uuid; }
    public class_2561 method_5477() { return class_2561.method_43470(name); }
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) { return lookTarget; }
}
