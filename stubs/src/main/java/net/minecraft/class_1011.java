/* Stand-in for Minecraft 1.20.1's NativeImage (net.minecraft.class_1011): ABGR int pixels (red in the low byte); read decodes a PNG. */
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    private final int width, height;
    private int[] pixels;

    /**
     * The third argument is ignored and the pixels sit in a Java array; in the game it picks how
     * native pixel memory is allocated.
     */
    public class_1011(int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
    }

    public static class_1011 method_4309(InputStream stream) throws IOException {
        BufferedImage decoded = ImageIO.read(stream);
        if (decoded == null) throw new IOException("Not an image");
        class_1011 image = new class_1011(decoded.getWidth(), decoded.getHeight(), false);
        for (int y = 0; y < image.height; y++) for (int x = 0; x < image.width; x++) {
            int argb = decoded.getRGB(x, y);
            image.method_4305(x, y, argb & 0xFF00FF00 | (argb >> 16) & 0xFF | (argb & 0xFF) << 16);
        }
        return image;
    }

    public int method_4315(int x, int y) { return pixels()[index(x, y)]; }
    public void method_4305(int x, int y, int color) { pixels()[index(x, y)] = color; }
    public int method_4307() { return width; }
    public int method_4323() { return height; }
    @Override public void close() { pixels = null; }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) throw new IllegalArgumentException("(" + x + ", " + y + ") outside " + width + "x" + height);
        return x + y * width;
    }

    private int[] pixels() {
        if (pixels == null) throw new IllegalStateException("Image is closed");
        return pixels;
    }
}
