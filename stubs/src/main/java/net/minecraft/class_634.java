/* Stand-in for Minecraft 1.20.1's ClientPlayNetworkHandler (net.minecraft.class_634): one for each connection. */
package net.minecraft;

public class class_634 {
}
