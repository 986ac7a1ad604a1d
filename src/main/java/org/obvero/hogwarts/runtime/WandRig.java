/*
 * Computes the wand tip's position relative to an entity by applying, in a fixed order, rotations
 * and translations that use the same arm angles as the pose mixin (pitch -1.4 plus head pitch, yaw
 * head yaw minus 0.12, roll 0.05), then rotating by body yaw and scaling. rx, ry and rz rotate a
 * vector about the x, y and z axes by a radians.
 */
package org.obvero.hogwarts.runtime;

public final class WandRig {
	public static final double ARM_PITCH = -1.4;
	/**
	 * -1.4 radians in degrees, about -80.2.
	 */
	public static final double MODEL_ROLL = Math.toDegrees(-1.4);

	static SpellFlight.V rx(SpellFlight.V v, double a) {
		return new SpellFlight.V(v.x(), Math.cos(a) * v.y() - Math.sin(a) * v.z(), Math.sin(a) * v.y() + Math.cos(a) * v.z());
	}
	static SpellFlight.V ry(SpellFlight.V v, double a) {
		return new SpellFlight.V(Math.cos(a) * v.x() + Math.sin(a) * v.z(), v.y(), -Math.sin(a) * v.x() + Math.cos(a) * v.z());
	}
	static SpellFlight.V rz(SpellFlight.V v, double a) {
		return new SpellFlight.V(Math.cos(a) * v.x() - Math.sin(a) * v.y(), Math.sin(a) * v.x() + Math.cos(a) * v.y(), v.z());
	}

	public static SpellFlight.V offset(double bodyYaw, double rawYaw, double rawPitch, double scale, boolean slim, boolean left) {
		// The left hand uses +0.5 and the right -0.5 before the 0.65 scale.
		double side = left ? 0.5 : -0.5;
		SpellFlight.V tip = new SpellFlight.V(0, side, 0).times(0.65);
		tip = rz(tip, -1.4);
		tip = ry(tip, Math.PI / 2);
		tip = tip.add(new SpellFlight.V(0, 3 / 48.0, -3 / 16.0));
		tip = tip.add(new SpellFlight.V(3 / 48.0, 2 / 16.0, -10 / 16.0));
		tip = ry(tip, Math.PI);
		tip = rx(tip, -Math.PI / 2);
		tip = rx(tip, ARM_PITCH + Math.toRadians(rawPitch));
		tip = ry(tip, Math.toRadians(rawYaw) - 0.12);
		tip = rz(tip, 0.05);
		tip = tip.add(new SpellFlight.V(-5 / 16.0, (slim ? 2.5 : 2.0) / 16.0, 0));
		tip = tip.add(new SpellFlight.V(0, -1.501, 0));
		SpellFlight.V model = new SpellFlight.V(-tip.x(), -tip.y(), tip.z());
		// x and y are negated first, then the vector is turned by 180 minus the body yaw and
		// scaled, so scale 2 doubles the offset.
		return ry(model, Math.toRadians(180 - bodyYaw)).times(scale);
	}
}
