/*
 * Stand-in for Minecraft 1.20.1's MinecraftClient (net.minecraft.class_310): the members the mod calls, and the connection,
 * tick and frame steps that the host (stubs/src/main/java/host) drives. Fabric API's events fire where the game fires them.
 */
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;

public class class_310 implements Executor {
    private static class_310 instance;
    public class_638 field_1687;
    public class_746 field_1724;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    /** The profile name of the next connection. */
    public String username = "Player";
    /** What the last frame drew: the vertices of each layer and the HUD texts. */
    public class_4597.class_4598 consumers = new class_4597.class_4598();
    public final List<String> hud = new ArrayList<>();
    /** Serves assets/<namespace>/<path> from the classpath. */
    private final class_3300 resources = id -> Optional.ofNullable(class_310.class.getClassLoader()
        .getResource("assets/" + id.namespace() + "/" + id.path())).map(class_3298::new);
    private final class_1060 textures = new class_1060();
    private final class_898 dispatcher = new class_898();
    private final class_3283 packs = new class_3283(Path.of("resourcepacks"));
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<CompletableFuture<Void>> reloads = new ArrayList<>();
    private class_1041 window;
    private class_642 server;
    private class_634 connection;
    private int fps, framesThisSecond;
    private long secondStart = System.nanoTime();

    public class_310() { instance = this; }

    public static class_310 method_1551() { return instance; }
    public class_3300 method_1478() { return resources; }
    public class_1060 method_1531() { return textures; }
    public class_642 method_1558() { return server; }
    public class_898 method_1561() { return dispatcher; }
    public class_3283 method_1520() { return packs; }
    public int method_47599() { return fps; }
    public class_634 connection() { return connection; }

    public class_1041 method_22683() {
        if (window == null) window = new class_1041();
        return window;
    }

    /** Completes at the next tick. */
    public CompletableFuture<Void> method_1521() {
        // This stub rereads no resources or packs and only completes the future at the next
        // tick(), unlike the game's reload.
        CompletableFuture<Void> reload = new CompletableFuture<>();
        reloads.add(reload);
        return reload;
    }

    /** Vanilla's attack key: with nothing in reach the player swings at the air, and no attack happened. */
    private boolean method_1536() {
        // Unlike the game, this stub checks no attack cooldown and no crosshair target.
        if (field_1724 == null || field_1755 != null) return false;
        field_1724.method_6104(class_1268.field_5808);
        return false;
    }

    /**
     * This stub always queues the task and runs it at the next tick() or render(), even when
     * called from the client's own thread, where the game would run it at once.
     */
    @Override public void execute(Runnable task) { tasks.add(task); }

    /** ConnectScreen's part: joins the server of the entry, in minecraft:overworld, the player at 0 64 0. */
    public void connect(class_642 entry) {
        if (connection != null) method_18099();
        server = entry;
        field_1687 = new class_638(new class_2960("minecraft", "overworld"));
        field_1724 = new class_746(field_1687, offlineProfile(username));
        field_1724.method_5814(0, 64, 0);
        field_1687.entities.add(field_1724);
        field_1755 = null;
        connection = new class_634();
        System.out.println("connected " + entry.field_3761);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, new PacketSender() {}, this);
    }

    /** The profile an offline server gives a name. */
    public static GameProfile offlineProfile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    public void method_18099() {
        if (connection != null) ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        connection = null;
        server = null;
        field_1687 = null;
        field_1724 = null;
    }

    private void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    public void tick() {
        List<CompletableFuture<Void>> finished = List.copyOf(reloads);
        reloads.clear();
        finished.forEach(reload -> reload.complete(null));
        runTasks();
        if (field_1687 != null) List.copyOf(field_1687.entities).forEach(class_1297::method_5773);
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** One frame: the entities of the world but the local player, then AFTER_ENTITIES, then the HUD. */
    public void render() {
        runTasks();
        dispatcher.drawn.clear();
        hud.clear();
        consumers = new class_4597.class_4598();
        if (field_1687 != null && field_1724 != null) {
            class_4184 camera = new class_4184(field_1724);
            class_243 eye = camera.method_19326();
            class_4604 frustum = new class_4604(eye, field_1724.method_36454(), field_1724.method_36455());
            class_4587 matrices = new class_4587();
            for (class_1297 entity : List.copyOf(field_1687.entities)) {
                if (entity == field_1724) continue;
                dispatcher.method_3954(entity, entity.method_23317() - eye.field_1352, entity.method_23318() - eye.field_1351, entity.method_23321() - eye.field_1350,
                    entity.method_36454(), 1.0F, matrices, consumers, class_761.method_23794(field_1687, entity.method_24515()));
            }
            class_4597 frameConsumers = consumers;
            WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(new WorldRenderContext() {
                @Override public class_4184 camera() { return camera; }
                // Fixed at 1 in this stub, so interpolated values always land on the current tick,
                // where the game passes the fraction of a tick the frame sits at.
                @Override public float tickDelta() { return 1.0F; }
                @Override public class_4587 matrixStack() { return matrices; }
                @Override public class_4597 consumers() { return frameConsumers; }
                @Override public class_4604 frustum() { return frustum; }
            });
            HudRenderCallback.EVENT.invoker().onHudRender(new class_332(hud), 1.0F);
        }
        framesThisSecond++;
        if (System.nanoTime() - secondStart >= 1_000_000_000L) {
            fps = framesThisSecond;
            framesThisSecond = 0;
            secondStart = System.nanoTime();
        }
    }
}
