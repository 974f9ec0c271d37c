// Stand-in for Fabric Loader's FabricLoader: which mods are loaded.
package net.fabricmc.loader.api;

import java.util.HashSet;
import java.util.Set;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    public final Set<String> loadedMods = new HashSet<>(); // the stand-in server fills it at start
    public static FabricLoader getInstance() { return INSTANCE; }
    public boolean isModLoaded(String id) { return loadedMods.contains(id); }
}
