/*
 * Drives the shared in-JVM game to check how players are drawn: HP_ names map to Hogwarts skins
 * and arm models, the arguments after a player name lift or rest the right arm, and Reflector
 * resolves game members by readable role names. One connection, made before all tests, is reused
 * by every test, and each test adds players and then reads their frame lines through drawn.
 */
package org.obvero.hogwarts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;

import java.util.Locale;

import net.minecraft.class_310;
import net.minecraft.class_591;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.obvero.hogwarts.runtime.Reflector;

/** The skin and pose mixins, as the dispatcher draws players. */
class HogwartsSkinPoseTest {
    /**
     * The expected skin and model text for any name that gets no mapping.
     */
    static final String STEVE = "skin=minecraft:textures/entity/player/wide/steve.png model=default";

    @BeforeAll
    static void connect() throws Exception {
        Game.clear();
        Game.play("connect 127.0.0.1:25565");
    }

    /**
     * The trailing space after the name keeps HP_Abcdefghijklm from matching the line of
     * HP_Abcdefghijklmn. A missing player fails with the whole frame in the message.
     */
    static String drawn(String frame, String name) {
        return frame.lines().filter(line -> line.startsWith("  draw player " + name + " ")).findFirst().orElseThrow(() -> new AssertionError(name + " not drawn:\n" + frame));
    }

    @Test
    void mapsProfileNamesToSkinsAndModels() throws Exception {
        // Two frames are drawn so that the profile line checked below can be counted across both
        // of them.
        String frame = Game.play("player HP_Harry", "player HP_Luna", "player HP_McGonagall", "player HP_Abcdefghijklm", "player HP_Abcdefghijklmn",
            "player Steve", "player Example__User", "frame", "frame");
        assertTrue(drawn(frame, "HP_Harry").contains("skin=example_hogwarts:textures/entity/harry.png model=default"), frame);
        assertTrue(drawn(frame, "HP_Luna").contains("skin=example_hogwarts:textures/entity/luna.png model=slim"), frame);
        assertTrue(drawn(frame, "HP_McGonagall").contains("skin=example_hogwarts:textures/entity/mcgonagall.png model=slim"), frame);
        // The 16-character name maps to its suffix in lower case; the 17-character one falls back
        // to the default skin.
        assertTrue(drawn(frame, "HP_Abcdefghijklm").contains("skin=example_hogwarts:textures/entity/abcdefghijklm.png model=default"), frame);
        assertTrue(drawn(frame, "HP_Abcdefghijklmn").contains(STEVE), frame);
        assertTrue(drawn(frame, "Steve").contains(STEVE), frame);
        assertTrue(drawn(frame, "Example__User").contains(STEVE), frame);
        // Across both frames Harry's profile line is printed exactly once.
        assertEquals(1, frame.split("HP_CAST_SKIN_PROFILE HP_Harry UUID").length - 1, frame);
        // Example__User gets a skin only in the castle dimension; the test then goes back to the
        // overworld so that later tests start there.
        frame = Game.play("dimension example_hogwarts:castle", "frame");
        assertTrue(drawn(frame, "Example__User").contains("skin=example_hogwarts:textures/entity/example.png model=default"), frame);
        Game.play("dimension minecraft:overworld");
    }

    /**
     * The expected pose text for a right arm raised by lift, where arm and sleeve share pitch -1.4
     * * lift with fixed -0.12 and 0.05. For example, lift 1 gives arm=-1.400,-0.120,0.050.
     */
    static String arm(double lift) {
        double pitch = -1.4 * lift;
        return String.format(Locale.ROOT, "arm=%.3f,-0.120,0.050 sleeve=%.3f,-0.120,0.050", pitch, pitch);
    }

    @Test
    void raisesTheWandArmTowardTheHeadPitch() throws Exception {
        String frame = Game.play("player HP_Cast 507104 0", "player HP_Spin 507164 0", "player HP_Wave 507100 0.5", "player HP_Flick 507102 0.1",
            "player HP_Rest 507101 0", "player HP_Stick 507105 0.5", "player Wizard 507104 0.5", "frame");
        String rest = "arm=0.000,0.000,0.000 sleeve=0.000,0.000,0.000";
        assertTrue(drawn(frame, "HP_Cast").contains(arm(1)), frame);
        assertTrue(drawn(frame, "HP_Spin").contains(arm(1)), frame);
        assertTrue(drawn(frame, "HP_Wave").contains(arm(1)), frame);
        // The float constants follow the pose arithmetic. With value 0.1, sin(π·0.1)·1.8 ≈ 0.556,
        // so the pitch is about -0.779.
        assertTrue(drawn(frame, "HP_Flick").contains(arm(Math.sin(Math.PI * 0.1f) * 1.8f)), frame);
        assertTrue(drawn(frame, "HP_Rest").contains(rest), frame);
        assertTrue(drawn(frame, "HP_Stick").contains(rest), frame);
        assertTrue(drawn(frame, "Wizard").contains(rest), frame);
    }

    @Test
    void reflectorFindsRolesByAliasAndFailsOnOthers() throws Exception {
        // uuid, worldId and the "rightArm" alias must agree with the game's own getters and
        // fields. Role names it does not know throw NoSuchMethodException or NoSuchFieldException,
        // and an unknown type throws NullPointerException.
        var player = class_310.method_1551().field_1724;
        assertEquals(player.method_5667(), Reflector.uuid(player));
        assertEquals("minecraft:overworld", Reflector.worldId(player.method_5770()));
        var model = new class_591();
        Reflector.setField(Reflector.field(model, "rightArm"), "pitch", 0.5f);
        assertEquals(0.5f, model.field_3401.field_3654);
        assertThrows(NoSuchMethodException.class, () -> Reflector.call(player, "getWings"));
        assertThrows(NoSuchFieldException.class, () -> Reflector.field(model, "leftWing"));
        assertThrows(NullPointerException.class, () -> Reflector.type("World"));
    }
}
