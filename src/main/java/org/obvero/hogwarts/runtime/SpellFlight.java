/*
 * Simulates a spell projectile as straight steps of 2.5 units per tick. Each Shot.tick asks Blocks
 * for the first obstruction on the step, tests every body's box except the caster's, keeps the
 * earliest contact, and then cuts the step short and closes the shot. Shots that hit nothing
 * expire by distance or age, and ticking a closed shot throws.
 */
package org.obvero.hogwarts.runtime;

import java.util.Collection;
import java.util.Objects;
import java.util.UUID;

/** Version-independent spell projectile simulation. */
public final class SpellFlight {
	public record V(double x, double y, double z) {
		public V add(V other) { return new V(x + other.x, y + other.y, z + other.z); }
		public V minus(V other) { return new V(x - other.x, y - other.y, z - other.z); }
		public V times(double scale) { return new V(x * scale, y * scale, z * scale); }
		public double length() { return Math.sqrt(x * x + y * y + z * z); }
	}

	public record Box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
		public Box {
			// Zero-thickness boxes, where min equals max, are allowed.
			if (!(minX <= maxX && minY <= maxY && minZ <= maxZ)) throw new IllegalArgumentException("inverted box");
		}
		public Box grow(double amount) {
			return new Box(minX - amount, minY - amount, minZ - amount, maxX + amount, maxY + amount, maxZ + amount);
		}
	}

	public record Body(UUID id, String team, Box box, boolean shielded) {}
	public enum Result { FLYING, BLOCKED, SHIELD, ALLY, HIT, EXPIRED }
	public record Step(V from, V to, Result result, UUID actor) {}

	@FunctionalInterface public interface Blocks {
		/** Returns collision parameter in [0,1], or any other value for no block. */
		double first(V from, V until);
	}

	public static final class Shot {
		public final UUID caster;
		public final String arena;
		public final String team;
		public final V velocity;
		public final int color;
		private V position;
		private double distance;
		private int age;
		private boolean closed;

		public Shot(UUID caster, String arena, String team, V origin, V aim, int color) {
			this.caster = Objects.requireNonNull(caster);
			this.arena = Objects.requireNonNull(arena);
			this.team = Objects.requireNonNull(team);
			if (!finite(origin) || !finite(aim)) throw new IllegalArgumentException("finite coordinates");
			V direction = aim.minus(origin);
			// The aim must lie 0.01 to 48 units from the origin; for an aim 10 units away,
			// direction is scaled by 0.25 to give a step length of 2.5.
			if (direction.length() < 0.01 || direction.length() > 48.0) throw new IllegalArgumentException("spell range");
			this.position = origin;
			this.velocity = direction.times(2.5 / direction.length());
			this.color = color;
		}

		public boolean closed() { return closed; }

		public Step tick(Blocks blocks, Collection<Body> bodies) {
			if (closed) throw new IllegalStateException("closed projectile");
			V start = position;
			V end = position.add(velocity);
			double block = blocks.first(start, end);
			// Any value outside [0,1], including NaN, counts as no block.
			Result result = block >= 0 && block <= 1 ? Result.BLOCKED : Result.FLYING;
			double hitTime = result == Result.FLYING ? Double.POSITIVE_INFINITY : block;
			UUID actor = null;
			for (Body body : bodies) {
				if (body.id.equals(caster)) continue;
				// Shielded bodies are tested against a box grown by 0.75 on every side, so the
				// shield is met before the body.
				double fraction = intersect(start, end, body.shielded ? body.box.grow(0.75) : body.box);
				// The strict comparison lets a block win a tie; among tied bodies, the first in
				// the collection wins.
				if (fraction >= 0 && fraction < hitTime) {
					hitTime = fraction;
					actor = body.id;
					// A shield takes precedence, then a same-team ally, and otherwise it's a hit.
					result = body.shielded ? Result.SHIELD : body.team.equals(team) ? Result.ALLY : Result.HIT;
				}
			}
			if (result != Result.FLYING) {
				// hitTime is a fraction of the step, so the final position stops at the contact
				// point.
				end = start.add(velocity.times(hitTime));
				closed = true;
			}
			position = end;
			distance += end.minus(start).length();
			age++;
			// Each step is 2.5 long, so after 19 ticks distance is 47.5 and on the 20th it reaches
			// 50 and expires; a shot that hits nothing never reaches age 24.
			if (!closed && (distance >= 48.0 || age >= 24)) {
				closed = true;
				result = Result.EXPIRED;
			}
			return new Step(start, end, result, actor);
		}
	}

	static boolean finite(V value) {
		return Double.isFinite(value.x) && Double.isFinite(value.y) && Double.isFinite(value.z);
	}

	/** Slab-method segment/box test; returns the entry fraction, or positive infinity on a miss. */
	public static double intersect(V a, V b, Box box) {
		// Enter is clamped at 0, so a segment that starts inside the box returns 0.
		double enter = 0;
		double leave = 1;
		double[] p = {a.x, a.y, a.z};
		double[] d = {b.x - a.x, b.y - a.y, b.z - a.z};
		double[] lo = {box.minX, box.minY, box.minZ};
		double[] hi = {box.maxX, box.maxY, box.maxZ};
		for (int axis = 0; axis < 3; axis++) {
			// On an axis with no movement the segment misses unless its start lies within that
			// slab; example: (0,0,0)→(2,0,0) against x 1..3, y and z -1..1 gives 0.5.
			if (Math.abs(d[axis]) < 1.0e-12) {
				if (p[axis] < lo[axis] || p[axis] > hi[axis]) return Double.POSITIVE_INFINITY;
				continue;
			}
			double first = (lo[axis] - p[axis]) / d[axis];
			double second = (hi[axis] - p[axis]) / d[axis];
			if (first > second) {
				double swap = first;
				first = second;
				second = swap;
			}
			enter = Math.max(enter, first);
			leave = Math.min(leave, second);
			if (enter > leave) return Double.POSITIVE_INFINITY;
		}
		return enter;
	}
}
