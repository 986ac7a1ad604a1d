/*
 * Stand-in for Minecraft 1.20.1's BufferBuilder (net.minecraft.class_287), which is also Sodium's VertexBufferWriter as
 * with Sodium installed: it records the vertices written to it, each as x, y, z, u, v; push reads them from native memory.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.caffeinemc.mods.sodium.api.vertex.buffer.VertexBufferWriter;
import net.caffeinemc.mods.sodium.api.vertex.format.VertexFormatDescription;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

public class class_287 implements class_4588, VertexBufferWriter {
    public final List<float[]> vertices = new ArrayList<>();
    private final float[] next = new float[5];

    @Override public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector3f position = matrix.transformPosition(new Vector3f(x, y, z));
        next[0] = position.x;
        next[1] = position.y;
        next[2] = position.z;
        return this;
    }

    @Override public class_4588 method_1336(int red, int green, int blue, int alpha) { return this; }
    @Override public void method_1344() { vertices.add(next.clone()); }

    @Override public void method_23919(float x, float y, float z, float red, float green, float blue, float alpha, float u, float v,
        int overlay, int light, float normalX, float normalY, float normalZ) {
        vertices.add(new float[] {x, y, z, u, v});
    }

    /** Reads count vertices of the format at ptr: x, y, z at 0, u, v at 16. */
    @Override public void push(MemoryStack stack, long ptr, int count, VertexFormatDescription format) {
        for (int i = 0; i < count; i++) {
            long vertex = ptr + (long) i * format.stride();
            vertices.add(new float[] {MemoryUtil.memGetFloat(vertex), MemoryUtil.memGetFloat(vertex + 4), MemoryUtil.memGetFloat(vertex + 8),
                MemoryUtil.memGetFloat(vertex + 16), MemoryUtil.memGetFloat(vertex + 20)});
        }
    }
}
