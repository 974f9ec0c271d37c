// Stand-in for Minecraft's UserCache (intermediary class_3312): every profile that joined, kept in usercache.json
// in the server folder as the host keeps it, so it outlives a restart.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public class class_3312 {
    private static final Path FILE = Path.of("usercache.json");
    private final List<GameProfile> profiles = new ArrayList<>();

    public class_3312() {
        try {
            if (Files.exists(FILE)) for (var e : JsonParser.parseString(Files.readString(FILE)).getAsJsonArray())
                profiles.add(new GameProfile(UUID.fromString(e.getAsJsonObject().get("uuid").getAsString()), e.getAsJsonObject().get("name").getAsString()));
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void add(GameProfile profile) {
        profiles.removeIf(p -> p.getId().equals(profile.getId()));
        profiles.add(profile);
        JsonArray out = new JsonArray();
        for (GameProfile p : profiles) {
            JsonObject o = new JsonObject();
            // Entries carry no expiry date in this stub, unlike Minecraft's cache, which also
            // writes expiresOn.
            o.addProperty("name", p.getName());
            o.addProperty("uuid", p.getId().toString());
            out.add(o);
        }
        try { Files.writeString(FILE, new Gson().toJson(out)); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /**
     * A name that is not cached gives empty in this stub, while Minecraft's cache can also look it
     * up through the profile service.
     */
    public Optional<GameProfile> method_14515(String name) { return profiles.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst(); }
    public Optional<GameProfile> method_14512(UUID uuid) { return profiles.stream().filter(p -> p.getId().equals(uuid)).findFirst(); }
}
