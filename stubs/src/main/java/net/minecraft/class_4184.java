/* Stand-in for Minecraft 1.20.1's Camera (net.minecraft.class_4184): at the eyes of the entity it follows. */
package net.minecraft;

public class class_4184 {
    private final class_243 pos;

    public class_4184(class_1297 focused) {
        pos = new class_243(focused.method_23317(), focused.method_23318() + focused.method_17682() * 0.9, focused.method_23321());
    }

    public class_243 method_19326() { return pos; }
}
