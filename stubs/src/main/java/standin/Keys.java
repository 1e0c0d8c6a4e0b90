// Part of the stand-in host: holds and releases keys of the real keyboard with xdotool, and waits until the game window sees them.
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;

public final class Keys {
    public static final String[] CHORD = {"Control_L", "Alt_L", "Shift_L"};
    public static final String[] SHIFT = {"Shift_L"};

    private Keys() {}

    public static void hold(boolean down, String... keys) {
        List<String> command = new ArrayList<>(List.of("xdotool", down ? "keydown" : "keyup"));
        command.addAll(List.of(keys));
        try {
            if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) throw new IllegalStateException("xdotool failed");
        } catch (IOException | InterruptedException failure) {
            throw new IllegalStateException("xdotool is needed to press keys", failure);
        }
        long window = Minecraft.getInstance().getWindow().getWindow();
        for (int i = 0; i < 200; i++) {
            Minecraft.getInstance().getWindow().pollEvents();
            if ((GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS) == down) return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException stop) {
                return;
            }
        }
        throw new IllegalStateException("The game window did not see the keys " + command);
    }
}
