/* Stand-in for Minecraft 1.20.1's ShulkerEntity (net.minecraft.class_1606). */
package net.minecraft;

public class class_1606 extends class_1309 {
    public class_1606(class_1937 world) { super(world, "shulker"); }
}
