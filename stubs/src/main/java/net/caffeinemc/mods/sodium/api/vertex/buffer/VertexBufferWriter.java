/* Stand-in for Sodium's VertexBufferWriter: bulk vertices pushed from native memory. */
package net.caffeinemc.mods.sodium.api.vertex.buffer;

import net.caffeinemc.mods.sodium.api.vertex.format.VertexFormatDescription;
import net.minecraft.class_4588;

import org.lwjgl.system.MemoryStack;

public interface VertexBufferWriter {
    /** The consumer itself when it is a writer that can use intrinsics, else null. */
    static VertexBufferWriter tryOf(class_4588 consumer) {
        return consumer instanceof VertexBufferWriter writer && writer.canUseIntrinsics() ? writer : null;
    }

    default boolean canUseIntrinsics() { return true; }

    void push(MemoryStack stack, long ptr, int count, VertexFormatDescription format);
}
