/* Stand-in for Minecraft 1.20.1's MultiplayerScreen (net.minecraft.class_500). */
package net.minecraft;

public class class_500 extends class_437 {
    public final class_437 parent;

    public class_500(class_437 parent) { this.parent = parent; }
}
