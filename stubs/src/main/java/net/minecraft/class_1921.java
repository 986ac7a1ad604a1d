/* Stand-in for Minecraft 1.20.1's RenderLayer (net.minecraft.class_1921): a named layer, one per texture. */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public abstract class class_1921 {
    private static final Map<class_2960, class_1921> CUTOUT_NO_CULL = new HashMap<>();
    private final String name;

    protected class_1921(String name) { this.name = name; }

    public static class_1921 method_23578(class_2960 texture) {
        return CUTOUT_NO_CULL.computeIfAbsent(texture, key -> new class_1921("entity_cutout_no_cull[" + key + "]") {});
    }

    @Override public String toString() { return name; }
}
