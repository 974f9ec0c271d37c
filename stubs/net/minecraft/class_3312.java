// Stand-in for Minecraft's UserCache (intermediary class_3312): every profile that joined this run.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public class class_3312 {
    private final List<GameProfile> profiles = new ArrayList<>();
    public void add(GameProfile profile) { profiles.remove(profile); profiles.add(profile); }
    public Optional<GameProfile> method_14515(String name) { return profiles.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst(); }
    public Optional<GameProfile> method_14512(UUID uuid) { return profiles.stream().filter(p -> p.getId().equals(uuid)).findFirst(); }
}
