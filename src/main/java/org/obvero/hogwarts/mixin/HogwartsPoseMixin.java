/*
 * Raises the right arm of a player model once the target's own pose method has finished, but only
 * for entities whose profile name starts with "HP_" and whose main-hand item carries one of the
 * wand CustomModelData values. Every game member is reached through Reflector by role name, and
 * any reflective failure is rethrown as an IllegalStateException.
 */
package org.obvero.hogwarts.mixin;

import org.obvero.hogwarts.runtime.Reflector;
import org.obvero.hogwarts.runtime.WandRig;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Wand stance, applied only after Minecraft's own player pose. */
@Mixin(targets = "net.minecraft.class_591", remap = false)
public abstract class HogwartsPoseMixin {
	@Inject(method = "method_17087", at = @At("TAIL"), remap = false, require = 1)
	private void obveroWandPose(
		@Coerce Object entity,
		float handSwing,
		float handSwingProgress,
		float ageInTicks,
		float headYaw,
		float headPitch,
		CallbackInfo ci
	) {
		try {
			// Non-player entities share this model method and leave the pose untouched.
			if (!Reflector.type("PlayerEntity").isInstance(entity)) {
				return;
			}
			String playerName = Reflector.call(Reflector.call(entity, "getGameProfile"), "getName").toString();
			if (!playerName.startsWith("HP_")) {
				return;
			}
			Object stack = Reflector.call(entity, "getMainHandStack");
			Object data = Reflector.call(stack, "getNbt");
			if (data == null) {
				return;
			}
			int model = ((Number) Reflector.call(data, "getInt", "CustomModelData")).intValue();
			// The two casting models hold the arm fully raised even when no swing is in progress.
			boolean casting = model == 507104 || model == 507164;
			boolean wand = (model >= 507100 && model <= 507104 || model == 507164)
				&& Reflector.num(entity, "getHeight") >= 0.7;
			if (!wand) {
				return;
			}
			float progress = ((Number) Reflector.call(entity, "getHandSwingProgress", 0f)).floatValue();
			// For ordinary wands a swing progress of 0 leaves the original pose as it was.
			if (progress <= 0f && !casting) {
				return;
			}
			Object rightArm = Reflector.field(this, "rightArm");
			Object head = Reflector.field(this, "head");
			// The lift follows the swing and is capped at 1: progress 0.1 gives sin(0.314)·1.8 ≈
			// 0.56, while progress 0.5 gives 1.8, clamped to 1.
			float lift = casting ? 1f : Math.min(1f, (float) Math.sin(Math.PI * progress) * 1.8f);
			float targetArmPitch = (float) WandRig.ARM_PITCH + ((Number) Reflector.field(head, "pitch")).floatValue();
			float armPitch = ((Number) Reflector.field(rightArm, "pitch")).floatValue();
			// Linear blend from the current pitch toward the head pitch minus 1.4; a lift of 1
			// lands exactly on the target.
			Reflector.setField(rightArm, "pitch", armPitch + (targetArmPitch - armPitch) * lift);
			Reflector.setField(rightArm, "yaw", -0.12f + ((Number) Reflector.field(head, "yaw")).floatValue());
			Reflector.setField(rightArm, "roll", 0.05f);
			// The sleeve layer copies the final arm transform so the overlay stays on the arm.
			Reflector.call(Reflector.field(this, "rightSleeve"), "copyTransform", rightArm);
		} catch (Exception error) {
			throw new IllegalStateException("Hogwarts wand pose", error);
		}
	}
}
