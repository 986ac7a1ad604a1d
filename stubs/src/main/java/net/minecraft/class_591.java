/* Stand-in for Minecraft 1.20.1's PlayerEntityModel (net.minecraft.class_591): the biped pose, with the right sleeve on the arm. */
package net.minecraft;

public class class_591 extends class_572 {
    public final class_630 field_3486 = new class_630();

    @Override public void method_17087(class_1309 entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
        super.method_17087(entity, limbAngle, limbDistance, animationProgress, headYaw, headPitch);
        field_3486.method_17138(field_3401);
    }
}
