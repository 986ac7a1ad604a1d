/* Stand-in for Minecraft 1.20.1's BipedEntityModel (net.minecraft.class_572): the head follows the entity, the right arm rests. */
package net.minecraft;

public class class_572 {
    public final class_630 field_3398 = new class_630(), field_3401 = new class_630();

    public void method_17087(class_1309 entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
        field_3398.field_3675 = (float) Math.toRadians(headYaw);
        field_3398.field_3654 = (float) Math.toRadians(headPitch);
        field_3401.field_3654 = field_3401.field_3675 = field_3401.field_3674 = 0.0F;
    }
}
