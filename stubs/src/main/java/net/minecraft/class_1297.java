/* Stand-in for Minecraft 1.20.1's Entity (net.minecraft.class_1297): position, facing, uuid, invisibility, vehicle, world. */
package net.minecraft;

import java.util.UUID;

public abstract class class_1297 {
    /** What the host prints for the entity: shulker, armor_stand, player or the kind it was spawned as. */
    public final String type;
    public int age;
    protected UUID uuid = UUID.randomUUID();
    protected float height = 1.0F;
    private final class_1937 world;
    private double x, y, z;
    private float yaw, pitch;
    private boolean invisible;
    private class_1297 vehicle;

    protected class_1297(class_1937 world, String type) {
        this.world = world;
        this.type = type;
    }

    public UUID method_5667() { return uuid; }
    public class_2338 method_24515() { return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public boolean method_5767() { return invisible; }
    public class_1297 method_5854() { return vehicle; }
    public void method_5773() { age++; }
    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public void method_36457(float pitch) { this.pitch = pitch; }
    /** Plain entities hold no equipment. */
    public void method_5673(class_1304 slot, class_1799 stack) {}
    public class_1937 method_5770() { return world; }
    public float method_17682() { return height; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    /** Sits on top of the vehicle. */
    public void startRiding(class_1297 vehicle) {
        this.vehicle = vehicle;
        method_5814(vehicle.x, vehicle.y + vehicle.height, vehicle.z);
    }
}
