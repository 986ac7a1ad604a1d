/* Stand-in for Minecraft 1.20.1's WorldRenderer (net.minecraft.class_761): packed light; the stand-in world has open sky and no lamps. */
package net.minecraft;

public class class_761 {
    public static int method_23794(class_1920 world, class_2338 pos) {
        int sky = 15, block = 0;
        return sky << 20 | block << 4;
    }
}
