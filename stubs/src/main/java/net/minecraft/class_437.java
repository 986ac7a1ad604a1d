/* Stand-in for Minecraft 1.20.1's Screen (net.minecraft.class_437). */
package net.minecraft;

public abstract class class_437 {
}
