/*
 * Checks how the client draws battle snapshots: units near the player become full player rigs
 * named NPC_Guard_<id> with gear coloured by side, the rest go to a crowd layer, dead units are
 * left out, and a HUD counts each side. It also covers dropped packets, the render-quality file,
 * the status file and rig animation. defaults sets the rig distance and cap to 24 and 32 and
 * pushes qualityPoll to Long.MAX_VALUE, so the quality file is read only when a test resets it.
 */
package org.obvero.kingdoms;

import static host.Game.snapshot;
import static host.Game.unit;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.Game;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_1268;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class KingdomsStageClientTest {
    static long sequence;
    /**
     * Units 1 to 3 are near enough for rigs. Unit 4, at z 40, and unit 5, dead at z 50, get none.
     */
    static final double[][] BATTLE = {unit(1, 0, 0, 1, 5), unit(2, 1, 1, -2, 6), unit(3, 1, 2, 0, 10), unit(4, 0, 0, 0, 40), dead(unit(5, 1, 1, 3, 50))};

    /**
     * Sets hp, index 7, to 0 on the given array and returns that same array.
     */
    static double[] dead(double[] unit) {
        unit[7] = 0;
        return unit;
    }

    @BeforeAll
    static void connect() throws Exception {
        Game.clear();
        Game.play("connect 127.0.0.1:25565");
    }

    @BeforeEach
    void defaults() {
        KingdomsStageClient.nativeRigDistance = 24;
        KingdomsStageClient.nativeRigCap = 32;
        KingdomsStageClient.qualityPoll = Long.MAX_VALUE;
    }

    static String send(double[]... units) throws Exception { return Game.play(snapshot(2, ++sequence, units), "tick"); }

    /**
     * The space after the id keeps id 1 from matching NPC_Guard_10. It returns "" when no rig line
     * exists.
     */
    static String drawn(String frame, int id) {
        Matcher line = Pattern.compile("draw player NPC_Guard_" + id + " .*").matcher(frame);
        return line.find() ? line.group() : "";
    }

    @Test
    void drawsNearUnitsAsRigsAndTheRestAsTheCrowd() throws Exception {
        send(BATTLE);
        String frame = Game.play("frame");
        // Side 0 wears leather dyed 0x2865B0 and side 1 leather dyed 0xB33435. Kind 0 holds a
        // sword, kind 1 a sword and shield, and kind 2 a bow.
        assertTrue(drawn(frame, 1).contains("MAINHAND=minecraft:iron_sword, FEET=minecraft:iron_boots, LEGS=minecraft:leather_leggings{display={color=" + 0x2865B0 + "}}"), frame);
        assertTrue(drawn(frame, 1).contains("CHEST=minecraft:leather_chestplate{display={color=" + 0x2865B0 + "}}, HEAD=minecraft:iron_helmet"), frame);
        assertTrue(drawn(frame, 2).contains("MAINHAND=minecraft:iron_sword, OFFHAND=minecraft:shield") && drawn(frame, 2).contains("color=" + 0xB33435), frame);
        assertTrue(drawn(frame, 3).contains("MAINHAND=minecraft:bow,"), frame);
        assertEquals("", drawn(frame, 4) + drawn(frame, 5), frame);
        // [1-9]\d* demands a non-zero vertex count for each side's texture and for the crowd
        // layer.
        assertTrue(frame.matches("(?s).*layer entity_cutout_no_cull\\[minecraft:dynamic/circle_kingdoms_guard_0_1] [1-9]\\d* vertices.*"), frame);
        assertTrue(frame.matches("(?s).*layer entity_cutout_no_cull\\[minecraft:dynamic/circle_kingdoms_guard_1_1] [1-9]\\d* vertices.*"), frame);
        assertTrue(frame.matches("(?s).*layer entity_cutout_no_cull\\[circle_kingdoms:textures/unit_solid.png] [1-9]\\d* vertices.*"), frame);
        // Each side counts two, with dead unit 5 left out of its side.
        assertTrue(frame.contains("hud Дружина: 2 • Противник: 2 • B: ко мне / H: держать"), frame);
        double[] moved = unit(1, 0, 0, 1, 7);
        send(moved);
        // The rig is not at the new z right away; after 250 more it is, so positions catch up over
        // time.
        assertFalse(drawn(Game.play("frame"), 1).contains("at 1.00 64.00 7.00"));
        assertTrue(drawn(Game.play("wait 250", "frame"), 1).contains("at 1.00 64.00 7.00"));
    }

    @Test
    void dropsMalformedAndStalePackets() throws Exception {
        send(BATTLE);
        long accepted = KingdomsStageClient.sequence;
        String shortOne = snapshot(2, accepted + 4, unit(9, 0, 0, 0, 2));
        // In turn: version 1, version 3, one trailing byte too many, one byte short, and the
        // already-accepted sequence. All are dropped silently, keeping the sequence and all five
        // units.
        String printed = Game.play(snapshot(1, accepted + 1, unit(9, 0, 0, 0, 2)), snapshot(3, accepted + 2), snapshot(2, accepted + 3, unit(9, 0, 0, 0, 2)) + "00",
            shortOne.substring(0, shortOne.length() - 2), snapshot(2, accepted, unit(9, 0, 0, 0, 2)), "tick");
        assertFalse(printed.contains("error"), printed);
        assertEquals(accepted, KingdomsStageClient.sequence);
        assertEquals(5, KingdomsStageClient.units.length);
        // An empty version-1 snapshot with a newer sequence is accepted and clears the units.
        // Setting sequence here keeps the shared counter ahead for later sends.
        Game.play(snapshot(1, sequence = accepted + 5), "tick");
        assertEquals(0, KingdomsStageClient.units.length);
        assertEquals(accepted + 5, KingdomsStageClient.sequence);
    }

    @Test
    void renderQualityIsClampedAndReadOncePerSecond() throws Exception {
        Path quality = Path.of("quality.json");
        System.setProperty("circle.kingdoms.renderQuality", quality.toString());
        // 600 comes out as 24 and 5000 as 2400.
        Files.writeString(quality, "{\"native_rig_distance\": 600, \"native_rig_cap\": 5000}");
        KingdomsStageClient.qualityPoll = 0;
        KingdomsStageClient.quality(System.nanoTime());
        assertEquals(24, KingdomsStageClient.nativeRigDistance);
        assertEquals(2400, KingdomsStageClient.nativeRigCap);
        // This read falls inside the second after the last poll, so the cap stays 2400.
        Files.writeString(quality, "{\"native_rig_distance\": 16, \"native_rig_cap\": -3}");
        KingdomsStageClient.quality(System.nanoTime());
        assertEquals(2400, KingdomsStageClient.nativeRigCap);
        // Once polled again, distance 16 is taken and cap -3 becomes 0, so no rig is drawn at all.
        KingdomsStageClient.qualityPoll = 0;
        send(BATTLE);
        String frame = Game.play("frame");
        assertEquals(16, KingdomsStageClient.nativeRigDistance);
        assertEquals(0, KingdomsStageClient.nativeRigCap);
        assertFalse(frame.contains("NPC_Guard"), frame);
        // Clears the property so that no later test reads the file.
        System.clearProperty("circle.kingdoms.renderQuality");
    }

    @Test
    void everyHundredTwentiethFrameWritesTheStatus() throws Exception {
        // Six units are sent, the last at z -10. Starting at 118, two frames reach frame 120,
        // which writes the status.
        send(BATTLE[0], BATTLE[1], BATTLE[2], BATTLE[3], BATTLE[4], unit(6, 1, 0, 0, -10));
        KingdomsStageClient.frames = 118;
        Game.play("frame 2");
        JsonObject status = JsonParser.parseString(Files.readString(Path.of("logs/circle-kingdoms/status.json"))).getAsJsonObject();
        // Of the five living units, unit 6 is the one culled and four are submitted. Rendered ids
        // list 1 to 5.
        assertEquals(3, status.get("native_player_rigs").getAsInt());
        assertEquals(2, status.get("lod_rigs").getAsInt());
        assertEquals(6, status.get("received_units").getAsInt());
        assertEquals(4, status.get("live_submitted").getAsInt());
        assertEquals(1, status.get("frustum_culled").getAsInt());
        assertEquals("[1,2,3,4,5]", status.get("rendered_ids").toString());
        assertEquals(854, status.get("framebuffer_width").getAsInt());
        assertEquals(480, status.get("framebuffer_height").getAsInt());
        assertEquals(120, status.get("frame_count").getAsInt());
    }

    @Test
    void ticksKeepTheRigsInStepWithTheirUnits() throws Exception {
        // Archer: hp 40, attack age 4, target 7, ammo 3. Guard: attack age 4 and target 7.
        // Swordsman: attack age 1 and target 7, moved from z 5 to 6 between the two snapshots.
        double[] archer = unit(3, 1, 2, 0, 10), guard = unit(2, 1, 1, -2, 6), swordsman = unit(1, 0, 0, 1, 5);
        archer[7] = 40;
        archer[8] = guard[8] = 4;
        archer[9] = guard[9] = swordsman[9] = 7;
        archer[10] = 3;
        swordsman[8] = 1;
        send(archer, guard, swordsman);
        swordsman[5] = 6;
        send(archer, guard, swordsman);
        Game.play("frame", "tick");
        // The archer rig's model reports 8 and is using its main hand, while the guard uses its
        // off hand.
        assertEquals(8, ClientSoldiers.rigs.get(3).model.method_6032());
        assertEquals(class_1268.field_5808, ClientSoldiers.rigs.get(3).model.activeHand());
        assertEquals(class_1268.field_5810, ClientSoldiers.rigs.get(2).model.activeHand());
        // The moved swordsman's animation speed is above zero, and its swing is tagged with the
        // current sequence.
        assertTrue(ClientSoldiers.rigs.get(1).model.field_42108.speed() > 0);
        assertEquals(KingdomsStageClient.sequence, ClientSoldiers.rigs.get(1).swingSequence);
        Game.play("tick 2");
        assertTrue(ClientSoldiers.rigs.get(1).model.method_6055(1) > 0, "the swing of this sequence goes on");
        // Disconnecting and connecting again clears both the units and the rigs.
        Game.play("disconnect", "connect 127.0.0.1:25565");
        assertEquals(0, KingdomsStageClient.units.length);
        assertTrue(ClientSoldiers.rigs.isEmpty());
    }
}
