/* Stand-in for Minecraft 1.20.1's TextureManager (net.minecraft.class_1060): dynamic textures named dynamic/<prefix>_<n>. */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    public final Map<class_2960, class_1043> textures = new HashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();

    public class_2960 method_4617(String prefix, class_1043 texture) {
        class_2960 id = new class_2960("minecraft", "dynamic/" + prefix + "_" + counts.merge(prefix, 1, Integer::sum));
        // Stored only; unlike Minecraft, the texture is not loaded here.
        textures.put(id, texture);
        return id;
    }
}
