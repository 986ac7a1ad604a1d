/* Stand-in for Minecraft 1.20.1's BlockRenderView (net.minecraft.class_1920): the view that light is read from. */
package net.minecraft;

public interface class_1920 {
}
