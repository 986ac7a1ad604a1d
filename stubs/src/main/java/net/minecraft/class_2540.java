/* Stand-in for Minecraft 1.20.1's PacketByteBuf (net.minecraft.class_2540): Netty's heap buffer, its reads and writes unchanged. */
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

public class class_2540 extends UnpooledHeapByteBuf {
    /** A buffer holding the readable bytes of contents. */
    public class_2540(ByteBuf contents) {
        super(UnpooledByteBufAllocator.DEFAULT, Math.max(256, contents.readableBytes()), Integer.MAX_VALUE);
        writeBytes(contents);
    }
}
