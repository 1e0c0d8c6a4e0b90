// Stand-in for Minecraft's client: the player, level, open screen, connection and game window; ticks poll the keyboard, handle the server's packets, then post ClientTickEvent.Post.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;
    public final LocalPlayer player;
    public final ClientLevel level;
    public final MultiPlayerGameMode gameMode;
    public final Font font = new Font();
    public Screen screen;
    private final ClientPacketListener connection;
    private final Window window;
    /** Work the server sent, handled on the client's next tick. */
    public final Queue<Runnable> inbox = new ArrayDeque<>();

    public Minecraft(Window window, ClientPacketListener connection, ClientLevel level) {
        this.window = window;
        this.connection = connection;
        this.level = level;
        this.player = new LocalPlayer();
        this.gameMode = new MultiPlayerGameMode(connection);
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }
    public ClientPacketListener getConnection() { return connection; }
    public Window getWindow() { return window; }

    /**
     * Unlike Minecraft, which calls removed() on the screen being replaced, this only swaps the
     * field.
     */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /**
     * Only ClientTickEvent.Post is posted; NeoForge's client also posts ClientTickEvent.Pre before
     * the tick's work.
     */
    public void tick() {
        window.pollEvents();
        for (Runnable work; (work = inbox.poll()) != null; ) work.run();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
