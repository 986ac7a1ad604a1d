/*
 * Overrides the texture and arm-model queries for players whose profile names map to a skin,
 * pointing textures at the example_hogwarts namespace. Both injections run at the head and set a
 * return value only when a mapping applies; otherwise the original method runs. hpProfile logs
 * each newly seen name once through a static set shared by every instance.
 */
package org.obvero.hogwarts.mixin;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.obvero.hogwarts.runtime.Reflector;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Observed-profile skins; reflection also protects against obfuscated API aliases. */
@Mixin(targets = "net.minecraft.class_742")
public abstract class HogwartsSkinMixin {
	/**
	 * Grows by one entry per distinct name, plus one "ERR" entry, so repeated lookup failures log
	 * only the first.
	 */
	@Unique private static final Set<String> hpSeenProfiles = new HashSet<>();

	private String hpProfile() {
		try {
			String name = (String) Reflector.call(Reflector.call(this, "getGameProfile"), "getName");
			if (hpSeenProfiles.add(name)) {
				System.out.println("HP_CAST_SKIN_PROFILE " + name + " UUID " + Reflector.uuid(this));
			}
			return name;
		} catch (Exception error) {
			if (hpSeenProfiles.add("ERR")) {
				System.err.println("HP_CAST_SKIN_ERROR " + error);
			}
			// An empty name fails the HP_ pattern, so hpSkin returns null and the original texture
			// is kept.
			return "";
		}
	}

	private String hpSkin() {
		String profile = hpProfile();
		// This profile gets the "example" skin only in a world whose id starts with
		// example_hogwarts:, and elsewhere falls through to the pattern check.
		if (profile.equals("Example__User")) {
			try {
				if (Reflector.worldId(Reflector.call(this, "getEntityWorld")).startsWith("example_hogwarts:")) {
					return "example";
				}
			} catch (Exception error) {
				throw new IllegalStateException(error);
			}
		}
		// Example: "HP_Luna" matches and becomes "luna", giving textures/entity/luna.png; more
		// than 13 characters after the prefix yields null.
		if (!profile.matches("HP_[A-Za-z0-9_]{1,13}")) {
			return null;
		}
		return profile.substring(3).toLowerCase(Locale.ROOT);
	}

	@Inject(method = "method_3117", at = @At("HEAD"), cancellable = true)
	private void hpTexture(CallbackInfoReturnable<Object> info) {
		try {
			String skin = hpSkin();
			if (skin != null) {
				info.setReturnValue(Reflector.make(
					"Identifier", "example_hogwarts", "textures/entity/" + skin + ".png"));
			}
		} catch (Exception error) {
			throw new IllegalStateException(error);
		}
	}

	@Inject(method = "method_3121", at = @At("HEAD"), cancellable = true)
	private void hpModel(CallbackInfoReturnable<String> info) {
		String profile = hpProfile();
		// The listed names get the slim arm model; every other mapped name is forced to the
		// default model.
		if (Set.of(
			"HP_Hermione", "HP_Ginny", "HP_Luna", "HP_Molly", "HP_McGonagall",
			"HP_Bellatrix", "HP_Narcissa", "HP_Cho", "HP_Sprout").contains(profile)) {
			info.setReturnValue("slim");
		} else if (hpSkin() != null) {
			info.setReturnValue("default");
		}
	}
}
