// The stand-in server: loads the mod's main entrypoint, fires the Fabric events and runs script lines.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;
import net.minecraft.server.MinecraftServer;
import org.pokesplash.gts.api.economy.GtsEconomy;
import org.pokesplash.gts.api.economy.GtsEconomyProvider;

/**
 * Events fire only through plain loops over their listeners, and fewer fire than on a Fabric
 * server: no server-starting, server-stopping, start-tick, player-init or disconnect events, so
 * listeners on those never run.
 */
public class StandInServer {
    private final Set<String> extraMods;
    private MinecraftServer server;
    private boolean stopped;

    public StandInServer(Set<String> extraMods) { this.extraMods = extraMods; }

    public MinecraftServer server() { return server; }
    public class_3222 player(String name) { return server.method_3760().method_14566(name); }

    public void start() {
        Event.ALL.forEach(Event::clear);
        try (var in = Thread.currentThread().getContextClassLoader().getResourceAsStream("fabric.mod.json")) {
            JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // The loaded-mod list holds just the fixed ids, the mod's own id and the ids given as
            // arguments, and only the main entrypoints of that one fabric.mod.json run, unlike
            // Fabric Loader, which loads every mod it finds.
            FabricLoader.getInstance().loadedMods.clear();
            FabricLoader.getInstance().loadedMods.addAll(List.of("minecraft", "fabricloader", "fabric-api", mod.get("id").getAsString()));
            FabricLoader.getInstance().loadedMods.addAll(extraMods);
            for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray("main"))
                ((ModInitializer) Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        startWorld();
    }

    // A server for one world, its commands registered and its start fired; an integrated server does this for every world it opens.
    private void startWorld() {
        CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
        server = new MinecraftServer(new class_2170(dispatcher));
        stopped = false;
        for (CommandRegistrationCallback l : CommandRegistrationCallback.EVENT.listeners) l.register(dispatcher, new class_7157() {}, class_2170.class_5364.field_25420);
        for (ServerLifecycleEvents.ServerStarted l : ServerLifecycleEvents.SERVER_STARTED.listeners) l.onServerStarted(server);
    }

    public List<String> run(String line) {
        server.printed.clear();
        try {
            if (!exec(line.trim())) server.print("[error] unknown line: " + line);
        } catch (Throwable e) {
            server.print("[error] " + e);
            Arrays.stream(e.getStackTrace()).limit(5).forEach(s -> server.print("[error]   at " + s));
        }
        return new ArrayList<>(server.printed);
    }

    // Runs one line; false if the line is not one the server knows.
    private boolean exec(String line) {
        if (line.isEmpty()) return true;
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "join" -> {
                if (w.length > 3 || w.length == 3 && !w[2].equals("op")) return false;
                GameProfile profile = new GameProfile(offlineUuid(w[1]), w[1]);
                class_3222 p = new class_3222(server, profile, w.length == 3 ? 4 : 0);
                server.method_3760().players.add(p);
                server.method_3793().add(profile);
                for (ServerPlayConnectionEvents.Join l : ServerPlayConnectionEvents.JOIN.listeners) l.onPlayReady(p.field_13987, new PacketSender() {}, server);
            }
            // Leaving closes the player's screen and removes the player but fires no disconnect
            // event, unlike a Fabric server.
            case "leave" -> { class_3222 p = need(w[1]); p.method_7346(); server.method_3760().players.remove(p); }
            case "as" -> server.method_3734().method_44252(need(w[1]).method_5671(), line.split("\\s+", 3)[2]);
            case "console" -> server.method_3734().method_44252(server.method_3739(), line.split("\\s+", 2)[1]);
            case "tick" -> {
                // Each tick runs only the end-of-server-tick listeners, so worlds, entities and
                // players do not advance.
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--)
                    for (ServerTickEvents.EndTick l : ServerTickEvents.END_SERVER_TICK.listeners) l.onEndTick(server);
            }
            case "stop" -> {
                if (stopped) return true;
                stopped = true;
                for (ServerLifecycleEvents.ServerStopped l : ServerLifecycleEvents.SERVER_STOPPED.listeners) l.onServerStopped(server);
            }
            case "newworld" -> { exec("stop"); startWorld(); }
            case "give" -> {
                class_1799 stack = new class_1799(class_7923.field_41178.method_10223(class_2960.method_60654(w[2])), w.length > 3 ? Integer.parseInt(w[3]) : 1);
                if (w.length > 4) stack.method_57379(class_9334.field_49637, new class_9280(Integer.parseInt(w[4])));
                need(w[1]).method_31548().method_7398(stack);
            }
            case "inv" -> {
                List<class_1799> slots = need(w[1]).method_31548().field_7547;
                boolean empty = true;
                for (int i = 0; i < slots.size(); i++) {
                    class_1799 s = slots.get(i);
                    if (s.method_7960()) continue;
                    empty = false;
                    class_9280 cmd = s.method_57824(class_9334.field_49637);
                    server.print("[inv " + w[1] + "] " + i + " " + s.method_7909() + " x" + s.method_7947() + " name=" + customName(s) + " cmd=" + (cmd == null ? 0 : cmd.comp_2382()));
                }
                if (empty) server.print("[inv " + w[1] + "] empty");
            }
            case "look" -> need(w[1]).lookTarget = w[2].equals("none") ? class_3965.missed() : new class_3965(class_239.class_240.field_1332, pos(w));
            case "use" -> {
                class_3222 p = need(w[1]);
                class_1269 result = class_1269.field_5811;
                for (UseBlockCallback l : UseBlockCallback.EVENT.listeners) {
                    result = l.interact(p, p.method_51469(), class_1268.field_5808, new class_3965(class_239.class_240.field_1332, pos(w)));
                    if (result != class_1269.field_5811) break;
                }
                server.print("[use " + w[1] + "] " + result);
            }
            case "attack" -> {
                class_3222 p = need(w[1]);
                class_1269 result = class_1269.field_5811;
                for (AttackBlockCallback l : AttackBlockCallback.EVENT.listeners) {
                    result = l.interact(p, p.method_51469(), class_1268.field_5808, pos(w), class_2350.field_11036);
                    if (result != class_1269.field_5811) break;
                }
                server.print("[attack " + w[1] + "] " + result);
            }
            case "click" -> {
                class_3222 p = need(w[1]);
                int slot = Integer.parseInt(w[2]);
                switch (w.length > 3 ? w[3] : "left") {
                    case "left" -> p.field_7512.method_7593(slot, 0, class_1713.field_7790, p);
                    case "right" -> p.field_7512.method_7593(slot, 1, class_1713.field_7790, p);
                    case "shift" -> p.field_7512.method_7593(slot, 0, class_1713.field_7794, p);
                    case "hotbar" -> p.field_7512.method_7593(slot, Integer.parseInt(w[4]), class_1713.field_7791, p);
                    default -> { return false; }
                }
            }
            case "screen" -> screenLines(need(w[1])).forEach(server::print);
            case "close" -> need(w[1]).method_7346();
            case "gts" -> {
                GtsEconomy eco = GtsEconomyProvider.getHighestEconomy();
                if (eco == null) throw new IllegalStateException("no GTS economy was given");
                UUID id = offlineUuid(w[2]);
                switch (w[1]) {
                    case "balance" -> server.print("[gts] balance " + w[2] + " " + eco.balance(id));
                    case "add" -> server.print("[gts] add " + w[2] + " " + w[3] + " " + eco.add(id, Double.parseDouble(w[3])));
                    case "remove" -> server.print("[gts] remove " + w[2] + " " + w[3] + " " + eco.remove(id, Double.parseDouble(w[3])));
                    default -> { return false; }
                }
            }
            default -> { return false; }
        }
        return true;
    }

    private class_3222 need(String name) {
        class_3222 p = player(name);
        if (p == null) throw new IllegalArgumentException("no online player " + name);
        return p;
    }

    private static class_2338 pos(String[] w) { return new class_2338(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])); }

    public static UUID offlineUuid(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    private static String customName(class_1799 s) {
        class_2561 name = s.method_57824(class_9334.field_49631);
        return name == null ? "" : name.getString();
    }

    // The open screen as printed: its title, then each filled slot of the container part.
    public static List<String> screenLines(class_1657 p) {
        String who = p.method_5477().getString();
        if (p.field_7512 == p.playerScreenHandler) return List.of("[screen " + who + "] none");
        List<String> out = new ArrayList<>(List.of("[screen " + who + "] " + p.screenTitle.getString()));
        List<class_1735> slots = p.field_7512.field_7761;
        for (int i = 0; i < slots.size(); i++) {
            class_1799 s = slots.get(i).method_7677();
            if (slots.get(i).inventory == p.method_31548() || s.method_7960()) continue;
            class_9290 lore = s.method_57824(class_9334.field_49632);
            String loreText = lore == null ? "" : String.join(" | ", lore.getLines().stream().map(class_2561::getString).toList());
            out.add("[slot " + i + "] " + s.method_7909() + " x" + s.method_7947() + " name=" + customName(s) + " lore=" + loreText);
        }
        return out;
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer(Set.of(args));
        s.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) s.run(line);
        s.run("stop");
        System.exit(0);
    }
}
