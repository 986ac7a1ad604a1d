/* Stand-in for Minecraft 1.20.1's LimbAnimator (net.minecraft.class_8080): limb speed eased toward a target, position summed. */
package net.minecraft;

public class class_8080 {
    private float speed, position;

    public void method_48568(float targetSpeed, float multiplier) {
        speed += (Math.min(targetSpeed, 1.0F) - speed) * multiplier;
        position += speed;
    }

    public float speed() { return speed; }
    public float position() { return position; }
}
