/* Stand-in for Minecraft 1.20.1's ClientWorld (net.minecraft.class_638). */
package net.minecraft;

public class class_638 extends class_1937 {
    public class_638(class_2960 dimension) { super(dimension); }
}
