/*
 * Runs before the hooked client method and lets the kingdoms stage claim the attack input, so the
 * rest of that method is skipped.
 */
package org.obvero.kingdoms.mixinclient;

import net.minecraft.class_310;

import org.obvero.kingdoms.KingdomsStageClient;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_310.class)
public abstract class KingdomsClientAttackMixin {
	// Lets the kingdoms stage handle the attack key and skip the vanilla attack.
	@Inject(method = "method_1536", at = @At("HEAD"), cancellable = true)
	private void kingdomsAttack(CallbackInfoReturnable<Boolean> callback) {
		if (KingdomsStageClient.attack()) {
			// A return value on a cancellable head injection ends the method here, before any
			// vanilla code runs.
			callback.setReturnValue(true);
		}
	}
}
