/*
 * Checks that a frame leaves out a shulker only when it is invisible and rides an invisible armor
 * stand. Five shulkers are spawned 10 blocks apart along x, each with another mix of invisibility
 * and mount, and the printed frame is searched for the shulkers, armor stands and zombie it drew.
 */
package org.obvero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;

import org.junit.jupiter.api.Test;

class CityVisualsTest {
    @Test
    void hidesOnlyAnInvisibleShulkerRidingAnInvisibleArmorStand() throws Exception {
        Game.clear();
        String frame = Game.play("connect 127.0.0.1:25565",
            "spawn shulker invisible riding armor_stand invisible",
            "move 10 64 0", "spawn shulker riding armor_stand invisible",
            "move 20 64 0", "spawn shulker invisible riding armor_stand",
            "move 30 64 0", "spawn shulker invisible",
            "move 40 64 0", "spawn shulker invisible riding zombie invisible",
            "frame");
        assertFalse(frame.contains("draw shulker at 0.00"), frame);
        for (int x = 10; x <= 40; x += 10) assertTrue(frame.contains("draw shulker at " + x + ".00"), frame);
        // All three armor stands get a draw line, the two invisible ones included; splitting on
        // the phrase yields one more piece than there are matches.
        assertEquals(3, frame.split("draw armor_stand").length - 1, frame);
        assertTrue(frame.contains("draw zombie at 40.00"), frame);
    }
}
