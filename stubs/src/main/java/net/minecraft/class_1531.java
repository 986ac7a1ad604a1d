/* Stand-in for Minecraft 1.20.1's ArmorStandEntity (net.minecraft.class_1531), 1.975 high. */
package net.minecraft;

public class class_1531 extends class_1309 {
    public class_1531(class_1937 world) {
        super(world, "armor_stand");
        height = 1.975F;
    }
}
