/* Stand-in for Minecraft 1.20.1's EquipmentSlot (net.minecraft.class_1304). */
package net.minecraft;

public enum class_1304 {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD
}
