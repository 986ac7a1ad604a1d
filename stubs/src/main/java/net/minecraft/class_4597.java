/* Stand-in for Minecraft 1.20.1's VertexConsumerProvider (net.minecraft.class_4597), with Immediate: one buffer per layer. */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    class class_4598 implements class_4597 {
        public final Map<class_1921, class_287> buffers = new LinkedHashMap<>();

        @Override public class_4588 getBuffer(class_1921 layer) { return buffers.computeIfAbsent(layer, key -> new class_287()); }
    }
}
