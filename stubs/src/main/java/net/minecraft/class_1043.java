/* Stand-in for Minecraft 1.20.1's NativeImageBackedTexture (net.minecraft.class_1043): a texture over an image. */
package net.minecraft;

public class class_1043 {
    public final class_1011 image;

    public class_1043(class_1011 image) { this.image = image; }
}
