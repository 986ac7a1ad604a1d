/* Stand-in for Minecraft 1.20.1's Item (net.minecraft.class_1792): items are told apart by their registry id. */
package net.minecraft;

public class class_1792 implements class_1935 {
    @Override public class_1792 method_8389() { return this; }
    @Override public String toString() { return class_7923.field_41178.method_10221(this).toString(); }
}
