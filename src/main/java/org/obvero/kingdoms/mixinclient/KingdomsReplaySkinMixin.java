/*
 * Overrides two lookups so that recorded heroes, as decided by KingdomsRecordedView.isHero, take
 * the local player's skin texture and the "default" model name. Every other instance falls through
 * to its normal code.
 */
package org.obvero.kingdoms.mixinclient;

import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_742;

import org.obvero.kingdoms.KingdomsRecordedView;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_742.class)
public abstract class KingdomsReplaySkinMixin {
	// A recorded hero is drawn with the local player's skin.
	@Inject(method = "method_3117()Lnet/minecraft/class_2960;", at = @At("HEAD"), cancellable = true)
	private void recordedSkin(CallbackInfoReturnable<class_2960> callback) {
		class_310 client = class_310.method_1551();
		// The double cast passes the mixin's target as a class_1309. When field_1724 is null,
		// there is no local player to copy from, so the normal skin is kept.
		if (KingdomsRecordedView.isHero((class_1309) (Object) this) && client.field_1724 != null) {
			callback.setReturnValue(client.field_1724.method_3117());
		}
	}

	// A recorded hero always uses the default player model.
	@Inject(method = "method_3121()Ljava/lang/String;", at = @At("HEAD"), cancellable = true)
	private void recordedModel(CallbackInfoReturnable<String> callback) {
		if (KingdomsRecordedView.isHero((class_1309) (Object) this)) {
			callback.setReturnValue("default");
		}
	}
}
