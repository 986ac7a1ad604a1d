/* Stand-in for Minecraft 1.20.1's MatrixStack (net.minecraft.class_4587): one entry, the identity pose. */
package net.minecraft;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class class_4587 {
    private final class_4665 top = new class_4665();

    public class_4665 method_23760() { return top; }

    public static final class class_4665 {
        private final Matrix4f position = new Matrix4f();
        private final Matrix3f normal = new Matrix3f();

        public Matrix4f method_23761() { return position; }
        public Matrix3f method_23762() { return normal; }
    }
}
