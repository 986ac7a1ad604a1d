/*
 * Builds and drives client-side player-model figures for soldier views. render calls get to find
 * or rebuild the Rig for a view id, stamps its render time, then poses and draws it with yaw eased
 * toward the latest value. tick advances only recently drawn rigs, syncing health, held-item use,
 * limb motion and one swing per stage sequence. rigs and identities are shared static state that
 * only clear resets, and isVisual checks a model's UUID against identities.
 */
package org.obvero.kingdoms;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_745;
import net.minecraft.class_761;
import net.minecraft.class_7923;

public final class ClientSoldiers
{
    static final Map<Integer, Rig> rigs = new HashMap<>();
    static final Set<UUID> identities = new HashSet<>();

    static final class Rig
    {
        class_745 model;
        KingdomsStageClient.View view;
        long swingSequence = -1;
        int side, kind;
        long lastRendered;
        
        Rig(class_745 model)
        {
            this.model = model;
        }
    }

    public static boolean isVisual(class_1309 entity)
    {
        return identities.contains(entity.method_5667()) || KingdomsRecordedView.isHero(entity);
    }

    static void clear()
    {
        rigs.clear();
        identities.clear();
    }

    static class_1799 item(String path)
    {
        // Looks the item up by id in the minecraft namespace of the registry and wraps it in a new
        // stack.
        return new class_1799(class_7923.field_41178
            .method_10223(new class_2960("minecraft", path)));
    }

    static class_1304 slot(String name)
    {
        // Linear search over the enum constants by exact name, throwing IllegalArgumentException
        // when none matches.
        for (class_1304 s : class_1304.values()) 
            if (s.name().equals(name)) 
                return s;
                
        throw new IllegalArgumentException(name);
    }

    static Rig get(KingdomsStageClient.View v)
    {
        Rig r = rigs.get(v.id);

        // A cached model whose health reached zero while the view is still alive is dropped, so it
        // gets rebuilt below.
        if (r != null && r.model.method_6032() <= 0 && v.hp > 0) r = null;
        class_310 client = class_310.method_1551();

        boolean needRebuild = r == null || r.side != v.side || r.kind != v.kind;
                
        if (needRebuild) 
        {
            // The name-based UUID depends only on side and id, so rebuilds of the same soldier
            // reuse the same identity.
            UUID uid = UUID.nameUUIDFromBytes(("circle-army-visual:" + v.side + ":" + v.id)
                .getBytes(StandardCharsets.UTF_8));
            r = new Rig(new class_745(client.field_1687, new GameProfile(uid, "NPC_Guard_" + v.id)));
            r.side = v.side;
            r.kind = v.kind;
            identities.add(uid);
            
            // Kind 2 gets a bow, kind 1 a sword plus offhand shield, and any other kind a sword
            // alone.
            r.model.method_5673(slot("MAINHAND"), item(v.kind == 2 ? "bow" : "iron_sword"));
            if (v.kind == 1) 
                r.model.method_5673(slot("OFFHAND"), item("shield"));
            
            for (String[] pair : new String[][]{{"HEAD","iron_helmet"}, {"CHEST","leather_chestplate"},
                {"LEGS","leather_leggings"}, {"FEET","iron_boots"}})
            {
                class_1799 stack = item(pair[1]);
                
                // Only the leather pieces are tinted: side 0 gets 0x2865B0, every other side
                // 0xB33435.
                if (pair[1].startsWith("leather")) 
                    stack.method_7911("display").method_10569("color", v.side == 0 ? 0x2865B0 : 0xB33435);
                r.model.method_5673(slot(pair[0]), stack);
            }
                    		
            rigs.put(v.id, r);
        }

        r.view = v;
        return r;
    }

    static void tick()
    {
        for (Rig r : rigs.values())
        {
            // Skips rigs not rendered within the last 0.5 s (500,000,000 ns).
            if (System.nanoTime() - r.lastRendered > 500_000_000L) continue;

            KingdomsStageClient.View v = r.view;

            if (v == null) continue;

            // Health is hp divided by five and clamped at zero, so hp 40 gives 8.
            r.model.method_6033(Math.max(0, v.hp / 5.0f));
            r.model.method_5773();
            
            // Ranged units hold the main-hand item up only with a target, ammo and attackAge of at
            // least 4, while melee units raise the offhand.
            if (v.kind == 2 && v.target >= 0 && v.ammo > 0 && v.attackAge >= 4)
                r.model.method_6019(class_1268.field_5808);
            else if (v.kind == 1 && v.target >= 0 && v.attackAge >= 4)
                r.model.method_6019(class_1268.field_5810);
            else
                r.model.method_6075();
            
            // A horizontal step over 0.02 between previous and current position drives the walk
            // animation.
            r.model.field_42108.method_48568(Math.hypot(v.x - v.px, v.z - v.pz) > 0.02 ? 0.65f : 0.0f, 0.35f);
               
            // Swings at most once per stage sequence, since swingSequence records the last one
            // used.
            if (v.kind != 2 && v.hp > 0 && v.attackAge < 4 && v.target >= 0
                && r.swingSequence != KingdomsStageClient.sequence)
            {
                r.model.method_6104(class_1268.field_5808);
                r.swingSequence = KingdomsStageClient.sequence;
                
            }
        }
    }

    static void render(WorldRenderContext ctx,
        KingdomsStageClient.View v, double x, double y, double z)
    {
        Rig r = get(v);
        r.lastRendered = System.nanoTime();
        class_745 e = r.model;
        // f is the fraction of 200 ms elapsed since the last update, so 100 ms gives 0.5.
        double f = Math.min(1, Math.max(0, (System.nanoTime() - KingdomsStageClient.received) / 200_000_000d));
        // shortest signed yaw difference, wrapped into [-pi, pi)
        double d = (v.yaw - v.pyaw + 3 * Math.PI) % (2 * Math.PI) - Math.PI;
        // With pyaw 3.0 and yaw -3.0, d is about 0.283, so the turn crosses the wrap instead of
        // spinning backwards.
        float yaw = (float) -Math.toDegrees(v.pyaw + d * f);
        e.method_5814(x, y, z);
        e.method_36456(yaw);
        e.method_36457(0);
        // All four rotation fields get the same yaw, so body and head face one way.
        e.field_6283 = e.field_6220 = e.field_6241 = e.field_6259 = yaw;
        class_310 client = class_310.method_1551();
        class_243 cam = ctx.camera().method_19326();
        int light = class_761.method_23794(client.field_1687, e.method_24515());
        // Position is passed relative to the camera, with light sampled at the model's block
        // position.
        client.method_1561().method_3954(e, x - cam.field_1352, y - cam.field_1351, z - cam.field_1350,
            yaw, ctx.tickDelta(), ctx.matrixStack(), ctx.consumers(), light);
    }
}
