/*
 * Cancels a class_898 render call at its start for certain entities, reaching entity classes only
 * through runtime class names and reflected, cached methods.
 */
package org.obvero.cityvisuals;

import java.lang.reflect.Method;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.class_898")
public abstract class TechnicalColliderRenderMixin {
    /**
     * Resolved once, on the first class_1606 entity, and shared by all later calls.
     */
    private static Method invisible;
    private static Method vehicle;

    // Skips rendering an invisible collider entity that rides an invisible armor stand.
    @Inject(
        method = "method_3954(Lnet/minecraft/class_1297;DDDFFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
        at = @At("HEAD"),
        cancellable = true
    )
    private void obveroHideTechnicalCollider(
        @Coerce Object entity,
        double x,
        double y,
        double z,
        float yaw,
        float tickDelta,
        @Coerce Object matrices,
        @Coerce Object vertexConsumers,
        int light,
        CallbackInfo info
    ) {
        // Exact name match, so subclasses and all other entities render normally.
        if (!entity.getClass().getName().equals("net.minecraft.class_1606")) {
            return;
        }

        try {
            // Both handles are set together, so checking one covers both.
            if (invisible == null) {
                Class<?> entityClass = Class.forName("net.minecraft.class_1297");
                invisible = entityClass.getMethod("method_5767");
                vehicle = entityClass.getMethod("method_5854");
            }
            // Any result other than true counts as visible and keeps rendering.
            if (!Boolean.TRUE.equals(invisible.invoke(entity))) {
                return;
            }

            Object vehicleEntity = vehicle.invoke(entity);
            // No vehicle, another vehicle class or a visible vehicle leaves rendering alone.
            if (vehicleEntity != null
                && vehicleEntity.getClass().getName().equals("net.minecraft.class_1531")
                && Boolean.TRUE.equals(invisible.invoke(vehicleEntity))) {
                info.cancel();
            }
        } catch (ReflectiveOperationException error) {
            // Lookup or invoke failures surface as an unchecked error rather than being ignored.
            throw new IllegalStateException("Collider renderer mismatch for Minecraft 1.20.1", error);
        }
    }
}
