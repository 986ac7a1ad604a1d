/* Stand-in for Minecraft 1.20.1's RegistryKey (net.minecraft.class_5321): here only a world's key, its value the dimension id. */
package net.minecraft;

public class class_5321 {
    private final class_2960 value;

    public class_5321(class_2960 value) { this.value = value; }
    public class_2960 method_29177() { return value; }
}
