/* Stand-in for Minecraft 1.20.1's Frustum (net.minecraft.class_4604): a box is visible when part of it lies in front of the camera. */
package net.minecraft;

public class class_4604 {
    private final class_243 eye;
    private final double forwardX, forwardY, forwardZ;

    public class_4604(class_243 eye, float yaw, float pitch) {
        this.eye = eye;
        double yawRadians = Math.toRadians(yaw), pitchRadians = Math.toRadians(pitch);
        forwardX = -Math.sin(yawRadians) * Math.cos(pitchRadians);
        forwardY = -Math.sin(pitchRadians);
        forwardZ = Math.cos(yawRadians) * Math.cos(pitchRadians);
    }

    public boolean method_23093(class_238 box) {
        for (int corner = 0; corner < 8; corner++) {
            double x = ((corner & 1) == 0 ? box.minX : box.maxX) - eye.field_1352, y = ((corner & 2) == 0 ? box.minY : box.maxY) - eye.field_1351;
            double z = ((corner & 4) == 0 ? box.minZ : box.maxZ) - eye.field_1350;
            if (x * forwardX + y * forwardY + z * forwardZ > 0) return true;
        }
        return false;
    }
}
