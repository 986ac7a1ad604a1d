/*
 * Unit-tests SpellFlight, which moves a spell shot one tick at a time through blocks and bodies,
 * and WandRig's wand-tip offset, with no game running. A Shot's tick takes a Blocks callback and a
 * list of Bodies and returns a Step holding a Result and an end point. A Body is a Box with an id,
 * a team and a shield flag, and intersect gives the fraction of a segment at which it enters a
 * box.
 */
package org.obvero.hogwarts.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.obvero.hogwarts.runtime.SpellFlight.Body;
import org.obvero.hogwarts.runtime.SpellFlight.Box;
import org.obvero.hogwarts.runtime.SpellFlight.Result;
import org.obvero.hogwarts.runtime.SpellFlight.Shot;
import org.obvero.hogwarts.runtime.SpellFlight.V;

class SpellFlightTest {
    static final UUID CASTER = UUID.randomUUID(), OTHER = UUID.randomUUID();
    /**
     * A Blocks callback that always answers -1, which leaves the step clear of blocks.
     */
    static final SpellFlight.Blocks OPEN = (from, until) -> -1;

    /** A shot from the origin along +x, 2.5 a tick. */
    static Shot shot() { return new Shot(CASTER, "arena", "red", new V(0, 0, 0), new V(10, 0, 0), 0xFF0000); }

    /** A body 1 wide around y and z 0, from x to x + 1. */
    static Body body(UUID id, String team, double x, boolean shielded) { return new Body(id, team, new Box(x, -0.5, -0.5, x + 1, 0.5, 0.5), shielded); }

    @Test
    void theConstructorRefusesBadCoordinatesAndRanges() {
        V origin = new V(0, 0, 0);
        // NaN and infinite coordinates are refused. A second vector of length 0.005 or 48.01 is
        // refused, while 48 is accepted and still gives a speed of 2.5 per tick.
        assertThrows(IllegalArgumentException.class, () -> new Shot(CASTER, "a", "red", new V(Double.NaN, 0, 0), new V(1, 0, 0), 0));
        assertThrows(IllegalArgumentException.class, () -> new Shot(CASTER, "a", "red", origin, new V(0, Double.POSITIVE_INFINITY, 0), 0));
        assertThrows(IllegalArgumentException.class, () -> new Shot(CASTER, "a", "red", origin, new V(0.005, 0, 0), 0));
        assertThrows(IllegalArgumentException.class, () -> new Shot(CASTER, "a", "red", origin, new V(48.01, 0, 0), 0));
        assertEquals(2.5, new Shot(CASTER, "a", "red", origin, new V(48, 0, 0), 0).velocity.length(), 1e-9);
    }

    @Test
    void eachStepEndsAtItsFirstContact() {
        assertEquals(Result.FLYING, shot().tick(OPEN, List.of()).result());
        SpellFlight.Step blocked = shot().tick((from, until) -> 0.4, List.of());
        assertEquals(Result.BLOCKED, blocked.result());
        // A block at fraction 0.4 of a 2.5 step ends the step at x 1.0. A NaN fraction is not
        // taken as a block.
        assertEquals(1.0, blocked.to().x(), 1e-9);
        assertEquals(Result.FLYING, shot().tick((from, until) -> Double.NaN, List.of()).result());
        SpellFlight.Step shield = shot().tick(OPEN, List.of(body(OTHER, "blue", 1.5, true)));
        assertEquals(Result.SHIELD, shield.result());
        // The shield stops the shot at x 0.75, short of the box face at 1.5.
        assertEquals(0.75, shield.to().x(), 1e-9);
        assertEquals(Result.ALLY, shot().tick(OPEN, List.of(body(OTHER, "red", 1.5, false))).result());
        // The second body in the list enters first, at 1.5 against 2, and it is the one hit, so
        // the nearest entry wins whatever the list order.
        SpellFlight.Step hit = shot().tick(OPEN, List.of(body(OTHER, "blue", 2, false), body(UUID.randomUUID(), "blue", 1.5, false)));
        assertEquals(Result.HIT, hit.result());
        assertEquals(1.5, hit.to().x(), 1e-9);
        // A body with the caster's own id does not stop the shot.
        assertEquals(Result.FLYING, shot().tick(OPEN, List.of(body(CASTER, "blue", 1, false))).result());
        // Block and body both sit at fraction 0.6 (1.5 / 2.5); on that tie the block wins.
        assertEquals(Result.BLOCKED, shot().tick((from, until) -> 0.6, List.of(body(OTHER, "blue", 1.5, false))).result());
    }

    @Test
    void aShotExpiresAt48BlocksAndThenThrows() {
        Shot shot = shot();
        // Nineteen steps of 2.5 reach 47.5 and still fly. The twentieth passes 48 and expires,
        // after which the shot is closed and any further tick throws.
        for (int tick = 1; tick < 20; tick++) assertEquals(Result.FLYING, shot.tick(OPEN, List.of()).result());
        assertFalse(shot.closed());
        assertEquals(Result.EXPIRED, shot.tick(OPEN, List.of()).result());
        assertTrue(shot.closed());
        assertThrows(IllegalStateException.class, () -> shot.tick(OPEN, List.of()));
    }

    @Test
    void theSlabTestGivesTheEntryFraction() {
        // From x 0 to 2 the box is entered at x 1, which is fraction 0.5. A segment that starts
        // inside gives 0, and one that misses, in y or by stopping short, gives infinity.
        assertEquals(0.5, SpellFlight.intersect(new V(0, 0, 0), new V(2, 0, 0), new Box(1, -1, -1, 3, 1, 1)));
        assertEquals(0.0, SpellFlight.intersect(new V(2, 0, 0), new V(4, 0, 0), new Box(1, -1, -1, 3, 1, 1)));
        assertEquals(Double.POSITIVE_INFINITY, SpellFlight.intersect(new V(0, 2, 0), new V(2, 2, 0), new Box(1, -1, -1, 3, 1, 1)));
        assertEquals(Double.POSITIVE_INFINITY, SpellFlight.intersect(new V(0, 0, 0), new V(0.5, 0, 0), new Box(1, -1, -1, 3, 1, 1)));
    }

    @Test
    void theWandTipOffsetFollowsHandSlimnessScaleAndBodyYaw() {
        // Left and right hands sit 0.65 apart. Slim arms lower the tip by 0.5/16, scale 2 doubles
        // the offset, and a yaw of 90 keeps the height and horizontal length while turning x into
        // z.
        V right = WandRig.offset(0, 10, -20, 1, false, false), left = WandRig.offset(0, 10, -20, 1, false, true);
        assertEquals(0.65, left.minus(right).length(), 1e-9);
        assertEquals(right.y() - 0.5 / 16, WandRig.offset(0, 10, -20, 1, true, false).y(), 1e-9);
        assertEquals(0, right.times(2).minus(WandRig.offset(0, 10, -20, 2, false, false)).length(), 1e-9);
        V turned = WandRig.offset(90, 10, -20, 1, false, false);
        assertEquals(right.y(), turned.y(), 1e-9);
        assertEquals(Math.hypot(right.x(), right.z()), Math.hypot(turned.x(), turned.z()), 1e-9);
        assertEquals(right.x(), turned.z(), 1e-9);
    }
}
