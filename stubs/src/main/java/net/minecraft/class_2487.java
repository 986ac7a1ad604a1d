/* Stand-in for Minecraft 1.20.1's NbtCompound (net.minecraft.class_2487): named ints and nested compounds. */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2487 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void method_10569(String key, int value) { values.put(key, value); }
    /** 0 when the key holds no int. */
    public int method_10550(String key) { return values.get(key) instanceof Integer value ? value : 0; }
    /** The compound under key, put there when missing. */
    public class_2487 compound(String key) {
        if (!(values.get(key) instanceof class_2487)) values.put(key, new class_2487());
        return (class_2487) values.get(key);
    }
    @Override public String toString() { return values.toString(); }
}
