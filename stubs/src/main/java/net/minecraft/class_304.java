/* Stand-in for Minecraft 1.20.1's KeyBinding (net.minecraft.class_304): counts the presses of its key until they are read. */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_304 {
    private static final Map<Integer, class_304> BY_KEY = new HashMap<>();
    private int timesPressed;

    public class_304(String translationKey, int keyCode, String category) { BY_KEY.put(keyCode, this); }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** The key with this GLFW code went down; false when no binding is on it. */
    public static boolean press(int keyCode) {
        class_304 binding = BY_KEY.get(keyCode);
        if (binding != null) binding.timesPressed++;
        return binding != null;
    }
}
