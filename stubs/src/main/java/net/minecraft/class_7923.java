/* Stand-in for Minecraft 1.20.1's Registries (net.minecraft.class_7923): the item registry, holding the items this client uses. */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_7923 {
    public static final class_7922<class_1792> field_41178 = new class_7922<>() {
        private final Map<class_2960, class_1792> items = new LinkedHashMap<>();
        {
            for (String name : new String[] {"air", "stick", "bow", "iron_sword", "shield", "iron_helmet", "leather_chestplate", "leather_leggings", "iron_boots"}) {
                items.put(new class_2960("minecraft", name), new class_1792());
            }
        }

        // Only these items are registered.
        @Override public class_1792 method_10223(class_2960 id) {
            return items.getOrDefault(id, items.get(new class_2960("minecraft", "air")));
        }

        // Unregistered items throw here, unlike Minecraft, which returns the default id.
        @Override public class_2960 method_10221(class_1792 item) {
            return items.entrySet().stream().filter(entry -> entry.getValue() == item).map(Map.Entry::getKey).findFirst().orElseThrow();
        }
    };
}
