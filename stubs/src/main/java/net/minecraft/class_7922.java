/* Stand-in for Minecraft 1.20.1's DefaultedRegistry (net.minecraft.class_7922): an unknown id gives the default entry. */
package net.minecraft;

public interface class_7922<T> {
    T method_10223(class_2960 id);
    class_2960 method_10221(T value);
}
