/* Stand-in for Minecraft 1.20.1's ResourceManager (net.minecraft.class_3300). */
package net.minecraft;

public interface class_3300 extends class_5912 {
}
