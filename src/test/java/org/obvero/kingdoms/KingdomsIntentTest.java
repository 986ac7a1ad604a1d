/*
 * Checks what the client sends on the circle_kingdoms channels: one hello on joining, one intent
 * per key press, and an attack intent that claims the nearest living enemy ahead, or else a
 * fall-through to vanilla attack. Units come from Game.snapshot packets, and the static sequence
 * rises on every packet so that each one is newer than the last.
 */
package org.obvero.kingdoms;

import static host.Game.snapshot;
import static host.Game.unit;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;

import net.minecraft.class_310;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class KingdomsIntentTest {
    static long sequence;

    @BeforeAll
    static void clear() throws Exception { Game.clear(); }

    /**
     * The -1 limit keeps trailing empty pieces, so a match on the very last line is still counted;
     * the number of pieces minus one is the count.
     */
    static int count(String printed, String line) { return printed.split(line + "\n", -1).length - 1; }

    static String attackWith(String screen, double[]... units) throws Exception {
        return Game.play(snapshot(2, ++sequence, units), "tick", "screen " + screen, "attack", "screen close");
    }

    @Test
    void sendsHelloOnJoinAndOneIntentForEachKeyPress() throws Exception {
        // Pressing B twice sends two identical intents, so no press is merged or dropped.
        String printed = Game.play("connect 127.0.0.1:25565", "press B", "press H", "press K", "press B", "tick", "tick");
        assertEquals(1, count(printed, "sent circle_kingdoms:hello_v1 00000001"), printed);
        assertEquals(2, count(printed, "sent circle_kingdoms:intent_v1 00000000ffffffff"), printed);
        assertEquals(1, count(printed, "sent circle_kingdoms:intent_v1 00000001ffffffff"), printed);
        assertEquals(1, count(printed, "sent circle_kingdoms:intent_v1 00000003ffffffff"), printed);
    }

    @Test
    void theAttackKeyClaimsTheNearestLivingEnemyAhead() throws Exception {
        Game.play("connect 127.0.0.1:25565", "move 0 64 0 0 0");
        long swings = KingdomsStageClient.heroSwings;
        // Unit 8, at about 2.01 away, is nearer than unit 7 at 2.5 and is the one claimed. Unit 9
        // is on side 0 and is passed over.
        String printed = attackWith("close", unit(7, 1, 0, 0, 2.5), unit(8, 1, 0, 0.2, 2), unit(9, 0, 0, 0, 1));
        assertTrue(printed.endsWith("sent circle_kingdoms:intent_v1 0000000200000008\nattack claimed\n"), printed);
        // A claimed attack also swings the hero, and two ticks later the player's swing progress
        // is above zero.
        assertEquals(swings + 1, KingdomsStageClient.heroSwings);
        Game.play("tick 2");
        assertTrue(class_310.method_1551().field_1724.method_6055(1) > 0);
    }

    @Test
    void otherwiseTheAttackFallsThroughToVanilla() throws Exception {
        Game.play("connect 127.0.0.1:25565", "move 0 64 0 0 0");
        // In turn: no units, one behind, one at 3.2 ahead, one off to the side, one 2 blocks up,
        // one with hp 0, one on side 0, and a valid target while a screen is open. Each of these
        // falls through to vanilla.
        double[] above = unit(1, 1, 0, 0, 2), dead = unit(1, 1, 0, 0, 2);
        above[4] = 66;
        dead[7] = 0;
        assertEquals("attack vanilla\n", attackWith("close"));
        assertEquals("attack vanilla\n", attackWith("close", unit(1, 1, 0, 0, -2)));
        assertEquals("attack vanilla\n", attackWith("close", unit(1, 1, 0, 0, 3.2)));
        assertEquals("attack vanilla\n", attackWith("close", unit(1, 1, 0, 1, 2)));
        assertEquals("attack vanilla\n", attackWith("close", above));
        assertEquals("attack vanilla\n", attackWith("close", dead));
        assertEquals("attack vanilla\n", attackWith("close", unit(1, 0, 0, 0, 2)));
        assertEquals("attack vanilla\n", attackWith("open", unit(1, 1, 0, 0, 2)));
    }
}
