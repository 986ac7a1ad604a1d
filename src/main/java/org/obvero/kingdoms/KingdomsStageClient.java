/*
 * Receives unit snapshots from the server, keeps the latest one with each unit's previous pose,
 * and draws every unit each frame by interpolating between the two. The snapshot receiver decodes
 * packets in its callback and hands the array to accept on the client thread, so units, sequence
 * and received are only swapped there, while render and the HUD read them. The nearest units go to
 * ClientSoldiers as full rigs and the rest to KingdomsLodModels, with the split set by a config
 * file re-read once per second. Key presses and attack send intent packets back, and every 120
 * frames a status JSON with counts and frame-time figures is written under ROOT.
 */
package org.obvero.kingdoms;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_287;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

public final class KingdomsStageClient implements ClientModInitializer {
    /**
     * HELLO is sent once on join if the server accepts it, SNAPSHOT brings unit state in, and
     * INTENT carries player commands out.
     */
    static final class_2960 HELLO = new class_2960("circle_kingdoms", "hello_v1");
    static final class_2960 SNAPSHOT = new class_2960("circle_kingdoms", "snapshot_v1");
    static final class_2960 INTENT = new class_2960("circle_kingdoms", "intent_v1");
    /**
     * Folder for status.json; the circle.kingdoms.telemetryRoot system property overrides the
     * default under the game directory.
     */
    static final Path ROOT = Path.of(System.getProperty("circle.kingdoms.telemetryRoot", FabricLoader.getInstance().getGameDir().resolve("logs/circle-kingdoms").toString()));
    static final Gson GSON = new Gson();
    /**
     * Latest accepted snapshot; accept replaces it as a whole array.
     */
    static View[] units = new View[0];
    static long received, sequence, frames, lastFrame, over25ms, heroSwings;
    static int rendered, culled, errors;
    /**
     * Ring of the last 1200 frame durations in nanoseconds; zero slots are still unfilled and
     * writeStatus skips them.
     */
    static final long[] frameNs = new long[1200];
    static int frameIndex;
    static Set<Integer> renderedIDs = new HashSet<>();
    /**
     * Units within this many blocks, up to nativeRigCap of them, get full rigs; quality can change
     * both.
     */
    static double nativeRigDistance = 24;
    static long qualityPoll;
    static int nativeRigCount, nativeRigCap = 32;

    // Re-reads the render quality config at most once per second.
    static void quality(long now) {
        // qualityPoll holds the next allowed read time, so calls within a second of the last read
        // return at once.
        if (now < qualityPoll) return;
        qualityPoll = now + 1_000_000_000L;
        try {
            Path p = Path.of(System.getProperty("circle.kingdoms.renderQuality", FabricLoader.getInstance().getConfigDir().resolve("circle-kingdoms-render-quality.json").toString()));
            if (Files.exists(p)) {
                var o = JsonParser.parseString(Files.readString(p)).getAsJsonObject();
                double d = o.has("native_rig_distance") ? o.get("native_rig_distance").getAsDouble() : nativeRigDistance;
                // Missing, non-finite or out-of-range distances keep the previous value; the cap is clamped
                // to 0..2400, so 5000 becomes 2400 and -3 becomes 0.
                if (Double.isFinite(d) && d >= 16 && d <= 512) nativeRigDistance = d;
                if (o.has("native_rig_cap")) nativeRigCap = Math.max(0, Math.min(2400, o.get("native_rig_cap").getAsInt()));
            }
        } catch (Exception ignored) {}
    }

    /**
     * x..yaw is the latest pose and px..pyaw the pose it is interpolated from.
     */
    static class View { int id, side, kind, hp, attackAge = 255, target = -1, ammo; transient int packedLight = -1; float x, y, z, yaw, px, py, pz, pyaw; }
    static class_304 follow, hold, realm;
    @Override public void onInitializeClient() {
        KingdomsTravel.init();
        ClientPlayNetworking.registerGlobalReceiver(SNAPSHOT, (client, handler, buffer, sender) -> {
            // Accepts format 2, or format 1 only when it carries no units; a count outside 0..2400
            // or any extra or missing bytes drops the packet, e.g. 10 units must leave exactly 290
            // bytes after the header.
            int version = buffer.readInt(); long seq = buffer.readLong(); int count = buffer.readInt();
            // Each unit record is 29 bytes.
            if (((version != 2 && !(version == 1 && count == 0)) || count < 0 || count > 2400 || buffer.readableBytes() != count * 29)) return;
            View[] next = new View[count];
            for (int i = 0; i < count; i++) {
                // Record layout: int id, side, kind, four floats, unsigned short hp, one skipped
                // byte, attackAge, signed short target, ammo.
                View u = new View(); u.id = buffer.readInt(); u.side = buffer.readUnsignedByte(); u.kind = buffer.readUnsignedByte();
                u.x = buffer.readFloat(); u.y = buffer.readFloat(); u.z = buffer.readFloat(); u.yaw = buffer.readFloat(); u.hp = buffer.readUnsignedShort();
                buffer.readByte(); u.attackAge = buffer.readUnsignedByte(); u.target = buffer.readShort(); u.ammo = buffer.readUnsignedByte(); next[i] = u;
            }
            client.execute(() -> accept(next, seq));
        });
        // Resetting sequence lets the new connection's first snapshot through whatever number it
        // starts at.
        ClientPlayConnectionEvents.JOIN.register((h, s, c) -> {
            sequence = 0; ClientSoldiers.clear(); KingdomsTravel.joined();
            if (ClientPlayNetworking.canSend(HELLO)) { class_2540 out = PacketByteBufs.create(); out.writeInt(1); ClientPlayNetworking.send(HELLO, out); }
        });
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> { units = new View[0]; sequence = 0; ClientSoldiers.clear(); KingdomsRecordedView.finish(); });
        follow = KeyBindingHelper.registerKeyBinding(new class_304("key.circle_kingdoms.follow", GLFW.GLFW_KEY_B, "category.circle_kingdoms"));
        hold = KeyBindingHelper.registerKeyBinding(new class_304("key.circle_kingdoms.hold", GLFW.GLFW_KEY_H, "category.circle_kingdoms"));
        realm = KeyBindingHelper.registerKeyBinding(new class_304("key.circle_kingdoms.realm", GLFW.GLFW_KEY_K, "category.circle_kingdoms"));
        // Each loop repeats while method_1436 returns true, sending one intent per true result: 3
        // for realm, 0 for follow, 1 for hold, all with no target.
        ClientTickEvents.END_CLIENT_TICK.register(client -> { KingdomsRecordedView.tick(client); KingdomsRecordedView.tickActor(); ClientSoldiers.tick(); KingdomsTravel.tick(); while (realm.method_1436()) intent(3, -1); while (follow.method_1436()) intent(0, -1); while (hold.method_1436()) intent(1, -1); });
        // A failing render is counted, only the first three stack traces are printed, and a status
        // write is still attempted so the error count is reported.
        WorldRenderEvents.AFTER_ENTITIES.register(context -> { try { render(context); } catch (Exception | LinkageError error) { errors++; if (errors < 4) error.printStackTrace(); try { writeStatus(0); } catch (Exception ignored) {} } });
        HudRenderCallback.EVENT.register((graphics, tickDelta) -> {
            if (units.length > 0) graphics.method_25303(class_310.method_1551().field_1772, "Дружина: " + Arrays.stream(units).filter(u -> u.side == 0 && u.hp > 0).count() + " • Противник: " + Arrays.stream(units).filter(u -> u.side == 1 && u.hp > 0).count() + " • B: ко мне / H: держать", 10, 10, 0xFFFFFF);
        });
    }

    static void accept(View[] next, long seq) {
        // Older or repeated snapshots are dropped; sequence only grows until a join or disconnect
        // resets it.
        if (seq <= sequence) return;
        View[] old = units;
        for (int i = 0; i < next.length; i++) {
            // The previous pose is reused only when the same id sits at the same index; otherwise
            // a unit is its own prior and appears at its new spot without sliding.
            View u = next[i]; View prior = i < old.length && old[i].id == u.id ? old[i] : u;
            u.px = prior.x; u.py = prior.y; u.pz = prior.z; u.pyaw = prior.yaw;
        }
        // received starts the 200 ms interpolation window used by render.
        units = next; sequence = seq; received = System.nanoTime();
        KingdomsRecordedView.record(class_310.method_1551(), seq, next);
    }

    static void intent(int action, int target) {
        if (!ClientPlayNetworking.canSend(INTENT)) return;
        class_2540 buffer = PacketByteBufs.create(); buffer.writeInt(action); buffer.writeInt(target); ClientPlayNetworking.send(INTENT, buffer);
    }

    public static boolean attack() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1755 != null || units.length == 0) return false;
        // fx, fz is the horizontal facing vector from the player's yaw; best starts at 3, so only
        // enemies nearer than 3 blocks qualify.
        class_746 player = client.field_1724; double rad = Math.toRadians(player.method_36454()), fx = -Math.sin(rad), fz = Math.cos(rad), best = 3; int target = -1;
        // Nearest living enemy within 3 blocks in a narrow cone in front of the player.
        for (View u : units) { if (u.side != 1 || u.hp <= 0) continue; double dx = u.x - player.method_23317(), dz = u.z - player.method_23321(), length = Math.hypot(dx, dz);
            // A cosine above 0.96 keeps about 16 degrees either side of the facing, height must
            // differ by under 2, and each hit lowers best so the nearest such enemy wins.
            if (length < best && Math.abs(u.y - player.method_23318()) < 2 && length > 0.01 && (dx * fx + dz * fz) / length > 0.96) { best = length; target = u.id; } }
        if (target < 0) return false; heroSwings++; intent(2, target); player.method_6104(class_1268.field_5808); return true;
    }

    /**
     * Six quads of four corner indices: bit 0 picks the x side, bit 1 the y side and bit 2 the z
     * side, so 5 means +x, -y, +z.
     */
    static final int[] FACES = {0,1,3,2, 4,6,7,5, 0,4,5,1, 2,3,7,6, 0,2,6,4, 1,5,7,3};
    /**
     * (cx,cy,cz) is the box center relative to the unit origin (px,py,pz) and (sx,sy,sz) its full
     * size.
     */
    static void box(class_287 buffer, Matrix4f matrix, double px, double py, double pz, double yaw, double cx, double cy, double cz, double sx, double sy, double sz, int color) {
        double s = Math.sin(yaw), c = Math.cos(yaw);
        for (int corner : FACES) {
            double ox = cx + ((corner & 1) == 0 ? -sx : sx) * 0.5, oy = cy + ((corner & 2) == 0 ? -sy : sy) * 0.5, oz = cz + ((corner & 4) == 0 ? -sz : sz) * 0.5;
            // Rotates the local offset about the vertical axis by yaw and unpacks color as
            // 0xRRGGBB with full alpha.
            buffer.method_22918(matrix, (float)(px + ox * c + oz * s), (float)(py + oy), (float)(pz + oz * c - ox * s)).method_1336((color >> 16) & 255, (color >> 8) & 255, color & 255, 255).method_1344();
        }
    }


    record Draw(View view, double x, double y, double z, double yaw, double distance) {}
    static void render(WorldRenderContext context) throws Exception {
        long now = System.nanoTime();
        // The first frame has no previous time, so nothing is recorded.
        if (lastFrame > 0) { long frameTime = now - lastFrame; frameNs[frameIndex++ % frameNs.length] = frameTime; if (frameTime > 25_000_000L) over25ms++; }
        // Counters reset before the early return so an empty frame reports zeros.
        lastFrame = now; frames++; quality(now); KingdomsRecordedView.renderHero(context); renderedIDs.clear(); rendered = 0; nativeRigCount = 0; culled = 0; if (units.length == 0) { writeStatus(0); return; }
        // Interpolate between the previous and latest snapshot over 200 ms.
        double t = Math.min(1, Math.max(0, (now - received) / 200_000_000.0));
        class_243 cam = context.camera().method_19326();
        List<Draw> order = new ArrayList<>(units.length);
        for (View u : units) {
            // t of 0 gives the previous position and 1 the latest; 100 ms after arrival a unit is
            // drawn halfway.
            double x = u.px + (u.x - u.px) * t, y = u.py + (u.y - u.py) * t, z = u.pz + (u.z - u.pz) * t;
            // Tests a box 1.3 blocks wide from just below the feet to 2.1 blocks up; culled units
            // are only counted.
            if (context.frustum() != null && !context.frustum().method_23093(new class_238(x - 0.65, y - 0.15, z - 0.65, x + 0.65, y + 2.1, z + 0.65))) { culled++; continue; }
            double distance = Math.sqrt((x - cam.field_1352) * (x - cam.field_1352) + (y - cam.field_1351) * (y - cam.field_1351) + (z - cam.field_1350) * (z - cam.field_1350));
            double delta = u.yaw - u.pyaw;
            // Wraps the turn so units rotate the short way: going from 3.0 to -3.0 rad, delta -6.0
            // becomes (−6.0+9.42)%6.28−3.14 ≈ 0.28 rad.
            double yaw = u.pyaw + ((delta + Math.PI * 3.0) % (Math.PI * 2.0) - Math.PI) * t;
            order.add(new Draw(u, x, y, z, yaw, distance));
        }
        // Nearest first, so the rig cap goes to the closest units.
        order.sort(Comparator.comparingDouble(Draw::distance));
        List<KingdomsLodModels.State> lod = new ArrayList<>();
        int living = 0;
        // The nearest units get full player rigs up to the cap; the rest go to the LOD batch.
        for (Draw draw : order) {
            if (draw.distance <= nativeRigDistance && nativeRigCount < nativeRigCap) { ClientSoldiers.render(context, draw.view, draw.x, draw.y, draw.z); nativeRigCount++; }
            else lod.add(new KingdomsLodModels.State(draw.view, draw.x, draw.y, draw.z, draw.yaw, t, now));
            // Every drawn unit, rig or LOD, counts toward rendered, and toward living if hp is
            // above 0.
            renderedIDs.add(draw.view.id); if (draw.view.hp > 0) living++;
        }
        KingdomsLodModels.render(context, lod); rendered = renderedIDs.size(); writeStatus(living);
    }

    static void writeStatus(int living) throws Exception {
        // Only frames whose count is a multiple of 120 write, about every two seconds at 60 fps;
        // the error path shares this gate.
        if (frames % 120 != 0) return;
        Files.createDirectories(ROOT); long[] samples = Arrays.stream(frameNs).filter(value -> value > 0).sorted().toArray();
        Map<String, Object> status = new LinkedHashMap<>();
        int[] width = new int[1], height = new int[1]; GLFW.glfwGetFramebufferSize(class_310.method_1551().method_22683().method_4490(), width, height); status.put("client_pid", ProcessHandle.current().pid()); status.put("framebuffer_width", width[0]); status.put("framebuffer_height", height[0]); status.put("native_player_rigs", nativeRigCount); status.put("lod_rigs", rendered - nativeRigCount); status.put("native_rig_distance", nativeRigDistance); status.put("native_rig_cap", nativeRigCap); status.put("lod_format", "textured_articulated_bulk_v2"); status.put("lod_bulk_batches", KingdomsLodModels.bulkBatches); status.put("lod_render_ms", KingdomsLodModels.lastRenderNs / 1_000_000.0); status.put("recorded_view_observer", KingdomsRecordedView.REPLAY != null);
        status.put("sequence", sequence); status.put("received_units", units.length); status.put("submitted_individual_ids", renderedIDs.size()); status.put("live_submitted", living); status.put("frustum_culled", culled); status.put("render_errors", errors); status.put("client_reported_fps", class_310.method_1551().method_47599()); status.put("frame_count", frames); status.put("over25ms", over25ms);
        // A median of 16,666,667 ns gives 60 fps; the slot at 99% of the sorted length, index 1188
        // of 1200, bounds the slowest 1%.
        if (samples.length > 0) { status.put("median_render_fps", 1_000_000_000.0 / samples[samples.length / 2]); status.put("one_percent_low_render_fps", 1_000_000_000.0 / samples[Math.min(samples.length - 1, (int)(samples.length * .99))]); }
        status.put("rendered_ids", renderedIDs.stream().sorted().toList());
        // Writing a temporary file and moving it over status.json means readers never see a
        // half-written file; a failed move is ignored until the next write.
        Path output = ROOT.resolve("status.json"), temporary = ROOT.resolve("status.next.json"); Files.writeString(temporary, GSON.toJson(status)); try { Files.move(temporary, output, StandardCopyOption.REPLACE_EXISTING); } catch (FileSystemException ignore) {}
    }
}
