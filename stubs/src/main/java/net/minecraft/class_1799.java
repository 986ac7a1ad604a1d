/* Stand-in for Minecraft 1.20.1's ItemStack (net.minecraft.class_1799): an item with optional NBT. */
package net.minecraft;

public class class_1799 {
    private final class_1792 item;
    private class_2487 nbt;

    /**
     * This stub keeps no count, while the game's stack made this way holds one item.
     */
    public class_1799(class_1935 item) { this.item = item.method_8389(); }
    public class_1792 method_7909() { return item; }
    public class_2487 method_7969() { return nbt; }
    public class_2487 method_7948() {
        if (nbt == null) nbt = new class_2487();
        return nbt;
    }
    public class_2487 method_7911(String key) { return method_7948().compound(key); }
    @Override public String toString() { return item + (nbt == null ? "" : nbt.toString()); }
}
