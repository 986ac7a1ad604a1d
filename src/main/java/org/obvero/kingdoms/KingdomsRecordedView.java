/*
 * Records the unit snapshots the client receives during a flagged battle, along with the local
 * player's pose and gear, into a binary file, and plays such a file back when a replay path is
 * given as a system property. In recording mode, record is called for each snapshot. It polls a
 * session flag, then calls start to launch a writer thread, and passes Frame objects to that
 * thread through a bounded queue until finish enqueues END. The file is an 8-byte MAGIC followed
 * by packets, each a big-endian int length plus UTF-8 JSON: one header, then the frames, then an
 * end packet. In replay mode, tick reads packets 400 ms behind real time and feeds units to
 * KingdomsStageClient.accept. It also stores the hero pose, which tickActor and renderHero turn
 * into a class_745 drawn each frame.
 */
package org.obvero.kingdoms;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_745;
import net.minecraft.class_746;
import net.minecraft.class_761;
import net.minecraft.class_7923;

public final class KingdomsRecordedView {
    static final Path WORKSPACE = Path.of("C:/CodexWorkspaces/youtube-codex/minecraft/circle-kingdoms");
    static final Path FLAG = WORKSPACE.resolve("private/replay-record-session.json");
    /**
     * Written first as a raw long; tick checks it before reading any packet, and a mismatch ends
     * playback.
     */
    static final long MAGIC = 4849064296490414130L;
    static final Gson GSON = new Gson();
    /**
     * Holds normalized battle IDs already tried in this process; start adds to it first, so a
     * battle is attempted at most once, even if writing fails.
     */
    static final Set<String> attempted = new HashSet<>();
    /**
     * Hands frames from record's caller to the writer thread; with 120 slots, a stalled writer
     * makes offer fail, which marks the recording failed instead of blocking the caller.
     */
    static final ArrayBlockingQueue<Object> queue = new ArrayBlockingQueue<>(120);
    /**
     * Sentinel compared by identity; on it the writer stops taking and writes the end packet.
     */
    static final Object END = new Object();
    /**
     * Volatile because the writer thread reads failed for its end packet and status file while
     * record and finish change it.
     */
    static volatile boolean recording, failed;
    /**
     * poll is the nanoTime before which record skips rereading the flag; started is the nanoTime
     * that each frame's elapsed ms counts from.
     */
    static long poll, started;
    static Thread writer;
    static String battle = "";
    static Path output;
    /**
     * When set, only the replay side runs: record returns at once, while tick, renderHero and
     * isHero become active.
     */
    static final String REPLAY = System.getProperty("circle.kingdoms.replayFile");
    /**
     * Opened lazily by tick and kept open until playback ends; its file pointer always sits at the
     * start of the next unread packet.
     */
    static RandomAccessFile reader;
    /**
     * pending is a packet read but not yet due; hero and previousHero are the two latest frame
     * poses, blended by lerp and angle.
     */
    static JsonObject pending, hero, previousHero;
    static long playStart;
    /**
     * Once true, tick does nothing more, whether set by the end packet or by any error.
     */
    static boolean ended;
    /**
     * A name-based UUID from a fixed string, so it is the same in every run; renderHero gives it
     * to the actor so isHero can recognise it.
     */
    static final UUID HERO_UUID = UUID.nameUUIDFromBytes("circle-kingdoms-recorded-hero".getBytes(StandardCharsets.UTF_8));
    static class_745 actor;
    static long actorSwing;
    public static boolean isHero(class_1309 entity) { return REPLAY != null && HERO_UUID.equals(entity.method_5667()); }

    /**
     * ms counts from started, tick is the value passed to record, and hero is the map built by
     * hero(class_746).
     */
    record Frame(long ms, long tick, KingdomsStageClient.View[] units, Map<String, Object> hero) {}

    /**
     * The keys written here are the ones tick, lerp, angle and renderHero read back, so renaming
     * one breaks playback.
     */
    static Map<String, Object> hero(class_746 p) {
        var value = new LinkedHashMap<String, Object>();
        value.put("x", p.method_23317()); value.put("y", p.method_23318()); value.put("z", p.method_23321()); value.put("yaw", p.method_36454()); value.put("pitch", p.method_36455()); value.put("body_yaw", p.field_6283); value.put("head_yaw", p.field_6241); value.put("hp", p.method_6032()); value.put("blocking", p.method_6039()); value.put("swing_sequence", KingdomsStageClient.heroSwings);
        // Each class_1304 slot is stored under its constant name with its item's registry id
        // string, which renderHero looks up again.
        var gear = new LinkedHashMap<String, String>(); for (var slot : class_1304.values()) gear.put(slot.name(), class_7923.field_41178.method_10221(p.method_6118(slot).method_7909()).toString()); value.put("gear", gear); return value;
    }

    static void packet(DataOutputStream out, Object value) throws IOException {
        // The length counts UTF-8 bytes rather than characters, and each packet is flushed through
        // the buffer into the digest and file.
        byte[] b = GSON.toJson(value).getBytes(StandardCharsets.UTF_8); out.writeInt(b.length); out.write(b); out.flush();
    }

    static void start(JsonObject flag, JsonObject command) throws Exception {
        // Parsing through UUID throws on a malformed battle_id, which record catches as a failure;
        // otherwise it yields the canonical form used as the folder name.
        battle = UUID.fromString(flag.get("battle_id").getAsString()).toString();
        // Marked before the file checks, so a battle whose file already exists is never retried
        // either.
        if (!attempted.add(battle)) return;
        Path dir = WORKSPACE.resolve("replays").resolve(battle); Files.createDirectories(dir); output = dir.resolve("recorded-views.ckv");
        // An existing file is never overwritten; recording stays false here.
        if (Files.exists(output)) return;
        var header = new JsonObject(); header.addProperty("kind", "header"); header.addProperty("version", 2); header.addProperty("battle_id", battle); header.addProperty("provenance", "actual received server snapshots and native hero pose"); header.add("roster", command.get("roster")); header.add("participants", command.get("participants")); header.add("origin_x", command.get("origin_x")); header.add("origin_z", command.get("origin_z")); header.add("mode", command.get("mode")); header.addProperty("created_ms", System.currentTimeMillis());
        // Clearing the queue means no leftover item from an earlier run can end this writer at
        // once.
        recording = true; failed = false; queue.clear(); started = System.nanoTime(); Path target = output;
        writer = new Thread(() -> {
            long frames = 0; try {
                var digest = MessageDigest.getInstance("SHA-256");
                // CREATE_NEW makes the open fail if the file appeared meanwhile, and the digest
                // sees every byte written, MAGIC included.
                try (var out = new DataOutputStream(new BufferedOutputStream(new DigestOutputStream(Files.newOutputStream(target, StandardOpenOption.CREATE_NEW), digest)))) { out.writeLong(MAGIC); packet(out, header);
                    while (true) { Object item = queue.take(); if (item == END) break; Frame f = (Frame)item; packet(out, Map.of("kind","frame","elapsed_ms", f.ms(), "server_tick", f.tick(), "units", f.units(), "hero", f.hero())); frames++; }
                    packet(out, Map.of("kind", "end", "frames", frames, "failed", failed)); }
                // Runs after the stream is closed, so the SHA-256 covers the whole file; complete
                // mirrors failed as this thread sees it.
                Files.writeString(dir.resolve("recording-status.json"), GSON.toJson(Map.of("complete", !failed, "frames", frames, "file", target.toString(), "sha256", HexFormat.of().formatHex(digest.digest()), "actual_recorded_data", true)));
            } catch (Exception exception) { failed = true; try { Files.writeString(dir.resolve("recording-status.json"), GSON.toJson(Map.of("complete", false, "error", exception.getClass().getSimpleName(), "frames", frames))); } catch (Exception ignored) {} }
        }, "kingdoms-view-recorder"); writer.setDaemon(true); writer.start();
    }

    static void record(class_310 client, long tick, KingdomsStageClient.View[] units) {
        if (REPLAY != null) return;
        if (client.field_1724 == null) return;
        try { if (!recording) {
            // Check the session flag at most every 500 ms
            if (System.nanoTime() < poll) return; poll = System.nanoTime() + 500_000_000L;
            // A recording can start only when the flag file exists and the snapshot is non-empty.
            if (!Files.exists(FLAG) || units.length == 0) return;
            JsonObject flag = JsonParser.parseString(Files.readString(FLAG)).getAsJsonObject();
            if (!flag.get("enabled").getAsBoolean() || flag.get("expires_at_ms").getAsLong() < System.currentTimeMillis() || attempted.contains(flag.get("battle_id").getAsString())) return;
            JsonObject command = JsonParser.parseString(Files.readString(WORKSPACE.getParent().getParent().resolve("servers/alex-kingdoms-stage-v1/private/kingdoms/campaign-node-command.json"))).getAsJsonObject();
            // Starts only when the command is a load of the same battle and its roster size equals
            // the number of units, e.g. a 12-entry roster needs a 12-unit snapshot.
            if (!command.get("op").getAsString().equals("load") || !command.get("battle_id").getAsString().equals(flag.get("battle_id").getAsString()) || command.getAsJsonArray("roster").size() != units.length) return;
            start(flag, command);
        } if (recording && !queue.offer(new Frame((System.nanoTime()-started)/1_000_000, tick, units, hero(client.field_1724)))) { failed = true; finish(); }
        // An empty snapshot is first queued as a final frame and then ends the recording; any
        // exception marks it failed and ends it.
        if (recording && units.length == 0) finish(); } catch (Exception exception) { failed = true; finish(); }
    }
    /**
     * If the queue is full, pending frames are dropped so END fits and the writer can stop; failed
     * is set first so the end packet and status report it.
     */
    static void finish() { if (!recording) return; recording = false; if (!queue.offer(END)) { failed = true; queue.clear(); queue.offer(END); } }

    /**
     * Returns the next packet, or null with the pointer restored when fewer bytes are on disk than
     * needed, so a file that is still growing is read again later.
     */
    static JsonObject read() throws Exception {
        long start = reader.getFilePointer(); if (reader.length() - start < 4) return null; int n = reader.readInt();
        // A length outside 2 to 2,000,000 throws, which ends playback through tick's catch.
        if (n < 2 || n > 2_000_000) throw new IOException("Replay frame bounds");
        if (reader.length() - reader.getFilePointer() < n) { reader.seek(start); return null; }
        byte[] b = new byte[n]; reader.readFully(b); return JsonParser.parseString(new String(b, StandardCharsets.UTF_8)).getAsJsonObject();
    }
    static void tick(class_310 client) {
        // Skipped outside replay mode, before a player and world exist, and after playback ends.
        if (REPLAY == null) return; if (client.field_1724 == null || client.field_1687 == null || ended) return;
        // Only files under the replays folder that are at least 8 bytes long are opened, and their
        // first long must equal MAGIC.
        try { if (reader == null) { Path path = Path.of(REPLAY).toAbsolutePath().normalize(); if (!path.startsWith(WORKSPACE.resolve("replays").toAbsolutePath().normalize()) || !Files.exists(path) || Files.size(path) < 8) return; reader = new RandomAccessFile(path.toFile(), "r"); if (reader.readLong() != MAGIC) throw new IOException("Replay magic"); }
            if (pending == null) pending = read(); if (pending == null) return;
            if (pending.get("kind").getAsString().equals("header")) { battle = pending.get("battle_id").getAsString(); pending = read(); if (pending == null) return; }
            // The clock starts at the first non-header packet; with the delay, a frame at
            // elapsed_ms 1000 applies once 1400 ms have passed.
            if (playStart == 0) playStart = System.nanoTime();
            // Frames are played back 400 ms behind real time
            while (pending != null) { if (pending.get("kind").getAsString().equals("end")) { ended = true; return; } if (pending.get("elapsed_ms").getAsLong() > (System.nanoTime()-playStart)/1_000_000 - 400) return;
                // Each due frame replaces the units shown and moves hero to previousHero; several
                // overdue frames can be consumed in one call.
                var units = GSON.fromJson(pending.get("units"), KingdomsStageClient.View[].class); previousHero = hero; hero = pending.getAsJsonObject("hero"); KingdomsStageClient.accept(units, pending.get("server_tick").getAsLong());
                // Keep the local player 8 blocks above the replayed hero
                client.field_1724.method_5814(hero.get("x").getAsDouble(), hero.get("y").getAsDouble()+8.0, hero.get("z").getAsDouble()); pending = read(); } } catch (Exception exception) { ended = true; } finally { if (ended && reader != null) try { reader.close(); } catch (IOException ignored) {} }
    }
    /**
     * Blends linearly: t 0 gives the previous value and t 1 the current; with no previous pose,
     * the current value is returned.
     */
    static double lerp(String key, double t) { double current = hero.get(key).getAsDouble(); return previousHero == null ? current : previousHero.get(key).getAsDouble() + (current - previousHero.get(key).getAsDouble()) * t; }
    /**
     * Turns the short way: from 350 to 10 with t 0.5, (10-350+540)%360-180 is 20, so the result is
     * 360 rather than 180.
     */
    static double angle(String key, double t) { double current = hero.get(key).getAsDouble(); if (previousHero == null) return current; double previous = previousHero.get(key).getAsDouble(); return previous + ((current-previous+540.0)%360.0-180.0)*t; }
    /**
     * The hero counts as moving when the last frame shifted it more than 0.02 blocks horizontally,
     * which picks 0.65 or 0 for method_48568.
     */
    static void tickActor() { if (actor == null || hero == null) return; actor.method_5773(); boolean moving = previousHero != null && Math.hypot(hero.get("x").getAsDouble()-previousHero.get("x").getAsDouble(), hero.get("z").getAsDouble()-previousHero.get("z").getAsDouble()) > 0.02; actor.field_42108.method_48568(moving ? 0.65f : 0, 0.35f); }
    static void renderHero(WorldRenderContext context) {
        if (REPLAY == null || hero == null) return; class_310 client = class_310.method_1551(); if (client.field_1724 == null) return;
        // Created once and reused; HERO_UUID makes isHero true for it.
        if (actor == null) actor = new class_745(client.field_1687, new GameProfile(HERO_UUID, "RecordedAlex"));
        // t is how far through a 200 ms window since KingdomsStageClient.received this call falls,
        // clamped to 0..1; for example, 100 ms gives 0.5, halfway between the last two poses.
        double t = Math.min(1, Math.max(0, (System.nanoTime()-KingdomsStageClient.received)/200_000_000.0)); double x=lerp("x",t), y=lerp("y",t), z=lerp("z",t); float yaw=(float)angle("yaw",t); actor.method_5814(x,y,z); actor.method_36456(yaw); actor.method_36457((float)lerp("pitch",t)); actor.field_6283=(float)angle("body_yaw",t); actor.field_6241=(float)angle("head_yaw",t); actor.field_6220=actor.field_6283; actor.field_6259=actor.field_6241;
        // Files without swing_sequence skip this; otherwise each change in the counter triggers
        // one method_6104 call.
        if (hero.has("swing_sequence") && hero.get("swing_sequence").getAsLong() != actorSwing) { actorSwing = hero.get("swing_sequence").getAsLong(); actor.method_6104(class_1268.field_5808); }
        if (hero.get("blocking").getAsBoolean()) actor.method_6019(class_1268.field_5810); else actor.method_6075();
        actor.method_6033(hero.get("hp").getAsFloat());
        // Gear is rebuilt from the recorded registry ids on every render, as one class_1799 per
        // slot.
        for (var slot : class_1304.values()) actor.method_5673(slot, new class_1799(class_7923.field_41178.method_10223(new class_2960(hero.getAsJsonObject("gear").get(slot.name()).getAsString()))));
        // The actor's position is passed relative to the camera position, along with the
        // interpolated yaw.
        class_243 camera=context.camera().method_19326(); int light=class_761.method_23794(client.field_1687, actor.method_24515()); client.method_1561().method_3954(actor, x-camera.field_1352, y-camera.field_1351, z-camera.field_1350, yaw, context.tickDelta(), context.matrixStack(), context.consumers(), light);
    }
}
