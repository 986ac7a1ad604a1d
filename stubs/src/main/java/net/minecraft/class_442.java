/* Stand-in for Minecraft 1.20.1's TitleScreen (net.minecraft.class_442). */
package net.minecraft;

public class class_442 extends class_437 {
    public class_442(boolean doBackgroundFade) {}
}
