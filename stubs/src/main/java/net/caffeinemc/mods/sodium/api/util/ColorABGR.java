/* Stand-in for Sodium's ColorABGR: red in bits 0-7, green 8-15, blue 16-23, alpha 24-31. */
package net.caffeinemc.mods.sodium.api.util;

public final class ColorABGR {
    public static int pack(float red, float green, float blue, float alpha) {
        return (int) (red * 255) & 255 | ((int) (green * 255) & 255) << 8 | ((int) (blue * 255) & 255) << 16 | ((int) (alpha * 255) & 255) << 24;
    }
}
