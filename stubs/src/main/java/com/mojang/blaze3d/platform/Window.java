// Stand-in for Minecraft's game window: a real GLFW window (under Xvfb here), so key state is the real keyboard's.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public final class Window {
    private static final int WIDTH = 854, HEIGHT = 480, GUI_SCALE = 2;
    private final long handle;

    public Window() {
        GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_X11);
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW did not start: run under a display, e.g. xvfb-run -a");
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        handle = GLFW.glfwCreateWindow(WIDTH, HEIGHT, "CraftAhead", 0, 0);
        if (handle == 0) throw new IllegalStateException("GLFW made no window");
    }

    public long getWindow() { return handle; }
    public int getGuiScaledWidth() { return WIDTH / GUI_SCALE; }
    public int getGuiScaledHeight() { return HEIGHT / GUI_SCALE; }
    public void pollEvents() { GLFW.glfwPollEvents(); }
}
