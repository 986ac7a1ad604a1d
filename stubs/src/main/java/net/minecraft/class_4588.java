/* Stand-in for Minecraft 1.20.1's VertexConsumer (net.minecraft.class_4588). */
package net.minecraft;

import org.joml.Matrix4f;

/**
 * Unlike Minecraft's, declares no texture, light or normal setters.
 */
public interface class_4588 {
    class_4588 method_22918(Matrix4f matrix, float x, float y, float z);
    class_4588 method_1336(int red, int green, int blue, int alpha);
    void method_1344();
    void method_23919(float x, float y, float z, float red, float green, float blue, float alpha, float u, float v, int overlay, int light,
        float normalX, float normalY, float normalZ);
}
