/*
 * Moves the client between two servers, hub and kingdoms, whose destinations must be in ALLOWED
 * and may be replaced together from a config file. A hop to kingdoms starts when the player steps
 * into a portal region in the hub dimension, and a hop back starts when the server sends action 1
 * with status 1 on the travel channel. pending blocks another hop until joined clears it,
 * notBefore imposes a 5 second wait, and armed needs the player to leave the portal first. Each
 * state change is written to a status JSON in the config folder.
 */
package org.obvero.kingdoms;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_639;
import net.minecraft.class_641;
import net.minecraft.class_642;

public final class KingdomsTravel {
    static final class_2960 CHANNEL = new class_2960("circle_kingdoms", "travel_v1");
    static final java.util.Set<String> ALLOWED = java.util.Set.of("203.0.113.10:25565", "203.0.113.10:25569", "127.0.0.1:25580", "127.0.0.1:25578");
    static String hub = "203.0.113.10:25565", kingdoms = "203.0.113.10:25569", pending = "", error = "";
    static boolean armed; static long notBefore; static int hops;

    /**
     * Lowercased current server entry, or empty when there is none, so comparisons with hub and
     * kingdoms fail.
     */
    static String address() { class_642 s = class_310.method_1551().method_1558(); return s == null ? "" : s.field_3761.toLowerCase(java.util.Locale.ROOT); }

    static void init() {
        Path cfg = FabricLoader.getInstance().getConfigDir().resolve("circle-kingdoms-network.json");
        if (Files.exists(cfg)) try {
            var o = com.google.gson.JsonParser.parseString(Files.readString(cfg)).getAsJsonObject();
            String h = o.get("hub").getAsString(), k = o.get("kingdoms").getAsString();
            // Either value outside ALLOWED rejects both, keeping the defaults and setting error.
            if (!ALLOWED.contains(h) || !ALLOWED.contains(k)) throw new IllegalArgumentException("Unapproved destination");
            hub = h; kingdoms = k;
        } catch (Exception e) { error = "Network configuration invalid"; }
        ClientPlayNetworking.registerGlobalReceiver(CHANNEL, (client, handler, buffer, sender) -> {
            // Payloads other than exactly two ints are ignored.
            if (buffer.readableBytes() != 8) return; int action = buffer.readInt(), status = buffer.readInt();
            client.execute(() -> { if (action == 1 && status == 1 && address().equals(kingdoms)) hop("hub"); });
        });
    }
    static void joined() { pending = ""; armed = false; save("joined"); }
    static void tick() {
        class_310 client = class_310.method_1551(); if (client.field_1724 == null || client.field_1687 == null || !address().equals(hub)) return;
        if (!client.field_1687.method_27983().method_29177().toString().equals("nordia:hub")) return;
        double x = client.field_1724.method_23317(), y = client.field_1724.method_23318(), z = client.field_1724.method_23321();
        // A slab 13 blocks wide on x, 2.2 deep on z, from y 63 up to 67.
        boolean portal = Math.abs(x - 2048) < 6.5 && Math.abs(z - 2096) < 1.1 && y >= 63 && y < 67;
        // The portal only fires after the player has been outside it at least once.
        if (!portal) { armed = true; return; }
        if (armed && pending.isEmpty() && client.field_1755 == null && System.nanoTime() >= notBefore) { armed = false; hop("kingdoms"); }
    }
    static void hop(String destination) {
        String current = address(); String target = destination.equals("hub") ? hub : destination.equals("kingdoms") ? kingdoms : "";
        if (target.isEmpty() || !ALLOWED.contains(target) || !pending.isEmpty() || System.nanoTime() < notBefore) return;
        // Only hub to kingdoms and kingdoms to hub are allowed, each from the matching current
        // server.
        if (destination.equals("hub") && !current.equals(kingdoms) || destination.equals("kingdoms") && !current.equals(hub)) return;
        // State is claimed before the connection work is queued, so any tick or packet arriving
        // meanwhile is turned away by pending.
        pending = target; armed = false; notBefore = System.nanoTime() + 5_000_000_000L; hops++; save("transferring");
        class_310 client = class_310.method_1551();
        // With no saved entry for the target a temporary one is made; an exception frees pending
        // and records the exception class name.
        client.execute(() -> { try { if (client.field_1687 != null) client.field_1687.method_8525(); client.method_18099(); var parent = new class_500(new class_442(false)); var list = new class_641(client); list.method_2981(); var entry = list.method_44295(target); if (entry == null) entry = new class_642(destination.equals("hub") ? "Общее лобби NORDIA" : "Королевства Circle", target, false); class_412.method_36877(parent, client, class_639.method_2950(target), entry, false); } catch (Exception e) { pending = ""; error = e.getClass().getSimpleName(); save("failed"); } });
    }
    /**
     * Temporary file plus move keeps the status file whole; all failures are ignored.
     */
    static void save(String state) { try { var p = FabricLoader.getInstance().getConfigDir().resolve("circle-kingdoms-travel-status.json"); var t = p.resolveSibling("circle-kingdoms-travel-status.next"); Files.writeString(t, new com.google.gson.Gson().toJson(Map.of("state", state, "address", address(), "pending", pending, "hops", hops, "error", error))); Files.move(t, p, java.nio.file.StandardCopyOption.REPLACE_EXISTING); } catch (Exception ignore) {} }
}
