// Part of the stand-in host: one integrated server and one client in this JVM, the mod loaded as NeoForge loads it, and the player's hands (mouse and keys).
package standin;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.mojang.blaze3d.platform.Window;
import com.tiviacz.travelersbackpack.capability.AttachmentUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import top.theillusivec4.curios.api.CuriosApi;

public final class Host {
    private static Window window;
    private static boolean modLoaded;
    private static Host current;
    public final Server server;
    public final Minecraft client;
    public double mouseX, mouseY;

    private Host(boolean serverHasMod) {
        current = this;
        server = new Server(serverHasMod, packet -> client().inbox.add(() -> client().getConnection().handle(packet)));
        ClientPacketListener connection = new ClientPacketListener(packet -> server.inbox.add(() -> server.handle(packet)), Channels::open);
        client = new Minecraft(window, connection, new ClientLevel(new RegistryAccess() {}));
    }

    private Minecraft client() { return client; }

    public static Host current() { return current; }

    /** A new server (with or without the mod) and client; the mod itself is loaded once per JVM, as a game loads it once. */
    public static Host start(boolean serverHasMod) {
        World.load();
        if (window == null) window = new Window();
        Host host = new Host(serverHasMod);
        if (!modLoaded) {
            loadMod();
            modLoaded = true;
        }
        host.server.join();
        host.tick(1);
        return host;
    }

    /** Constructs every class marked with @Mod under the mod's neoforge.mods.toml with a new mod bus, then lets it register payloads. */
    private static void loadMod() {
        IEventBus modBus = BusBuilder.builder().build();
        try {
            URL toml = Host.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
            if (toml == null) throw new IllegalStateException("No mod on the class path");
            URI uri = toml.toURI();
            Path root = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, java.util.Map.of()).getPath("/")
                    : Path.of(uri).getParent().getParent();
            byte[] marker = "Lnet/neoforged/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    if (!contains(Files.readAllBytes(file), marker)) continue;
                    String name = root.relativize(file).toString().replace(".class", "").replace('/', '.');
                    Class.forName(name).getConstructor(IEventBus.class).newInstance(modBus);
                }
            }
        } catch (IOException | ReflectiveOperationException | java.net.URISyntaxException failure) {
            throw new IllegalStateException("The mod did not load", failure);
        }
        modBus.post(new RegisterPayloadHandlersEvent());
    }

    private static boolean contains(byte[] bytes, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= bytes.length; i++) {
            for (int j = 0; j < part.length; j++) if (bytes[i + j] != part[j]) continue outer;
            return true;
        }
        return false;
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
            sendEquipment();
            client.tick();
        }
    }

    /** What Traveler's Backpack and Curios send the client each tick: copies of the server player's worn backpack and curio slots. */
    private void sendEquipment() {
        ItemStack worn = AttachmentUtils.getWearingBackpack(server.player).copy();
        Map<String, List<ItemStack>> curios = new HashMap<>();
        CuriosApi.SLOTS.getOrDefault(server.player, Map.of()).forEach((slot, stacks) -> curios.put(slot, stacks.stream().map(ItemStack::copy).toList()));
        client.inbox.add(() -> {
            AttachmentUtils.WORN.put(client.player, worn);
            CuriosApi.SLOTS.put(client.player, curios);
        });
    }

    /** The server opens a crafting table's menu; the client's screen follows on its next tick. */
    public void openCrafting() {
        int id = server.openCrafting();
        client.inbox.add(() -> {
            CraftingMenu menu = new CraftingMenu(id, client.player.getInventory(), null);
            client.player.containerMenu = menu;
            client.setScreen(new CraftingScreen(menu));
        });
        server.player.containerMenu.broadcastFullState();
        tick(1);
    }

    /** The client closes what it has open and shows the player's own screen. */
    public void openInventory() {
        server.inbox.add(server::closeContainer);
        client.player.containerMenu = client.player.inventoryMenu;
        client.setScreen(new InventoryScreen(client.player));
        tick(1);
    }

    private AbstractContainerScreen<?> screen() {
        return (AbstractContainerScreen<?>) client.screen;
    }

    public void mouse(double x, double y) {
        mouseX = x;
        mouseY = y;
    }

    /** Puts the mouse on the middle of a slot of the open screen. */
    public void mouseOnSlot(int index) {
        Slot slot = screen().getMenu().getSlot(index);
        mouse(screen().getGuiLeft() + slot.x + 8, screen().getGuiTop() + slot.y + 8);
    }

    /** A press and release at the mouse; NeoForge's press event comes first and may stop the press. */
    public void press(int button) {
        Screen screen = client.screen;
        if (screen == null) return;
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(mouseX, mouseY, button)).isCanceled())
            screen.mouseClicked(mouseX, mouseY, button);
        screen.mouseReleased(mouseX, mouseY, button);
    }

    public void scroll(double delta) {
        if (client.screen != null) NeoForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(mouseX, mouseY, delta));
    }

    /** The player clicks a slot with a button, holding Shift for a quick move. */
    public void clickSlot(int index, int button, boolean shift) {
        mouseOnSlot(index);
        if (shift) Keys.hold(true, Keys.SHIFT);
        try {
            press(button);
        } finally {
            if (shift) Keys.hold(false, Keys.SHIFT);
        }
    }

    /** Renders one frame of the open screen and returns what it drew. */
    public GuiGraphics render() {
        GuiGraphics graphics = new GuiGraphics();
        if (client.screen != null) client.screen.render(graphics, (int) mouseX, (int) mouseY, 0);
        return graphics;
    }

    public void creative(boolean on) {
        server.player.setCreative(on);
        client.player.setCreative(on);
    }
}
