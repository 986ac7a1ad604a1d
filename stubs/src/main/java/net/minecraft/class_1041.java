/* Stand-in for Minecraft 1.20.1's Window (net.minecraft.class_1041): a real GLFW window on GLFW's null platform, with no client API. */
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_1041 {
    private final long handle;

    public class_1041() {
        GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_NULL);
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW did not start");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        handle = GLFW.glfwCreateWindow(854, 480, "Minecraft 1.20.1", 0L, 0L);
        if (handle == 0L) throw new IllegalStateException("GLFW made no window");
    }

    public long method_4490() { return handle; }
}
