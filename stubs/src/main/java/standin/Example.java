// Part of the stand-in host: the example. Starts the integrated server and the client with the mod, reads one player action a line and prints what the player sees.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;

import com.tiviacz.travelersbackpack.capability.AttachmentUtils;
import com.tiviacz.travelersbackpack.components.BackpackContainerContents;
import com.tiviacz.travelersbackpack.items.TravelersBackpackItem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper;
import top.theillusivec4.curios.api.CuriosApi;

public final class Example {
    private Example() {}

    public static void main(String[] args) throws Exception {
        // The server's log goes to standard output, in order with what the player sees.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        Host host = Host.start(!List.of(args).contains("--server-without-mod"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) continue;
            System.out.println("> " + line.trim());
            try {
                run(host, words);
            } catch (RuntimeException failure) {
                System.out.println("! " + failure.getMessage());
            }
        }
        Keys.hold(false, Keys.CHORD);
        System.exit(0);
    }

    private static int number(String[] words, int index, int otherwise) {
        return words.length > index ? Integer.parseInt(words[index]) : otherwise;
    }

    private static void run(Host host, String[] words) {
        switch (words[0]) {
            case "give" -> host.server.give(words.length > 2 && words[2].equals("with") ? container(words) : new ItemStack(World.item(words[1]), number(words, 2, 1)));
            case "wear" -> AttachmentUtils.WORN.put(host.server.player, container(words));
            case "curio" -> CuriosApi.SLOTS.put(host.server.player, Map.of("back", List.of(container(words))));
            case "open" -> {
                if (words[1].equals("crafting")) host.openCrafting();
                else host.openInventory();
            }
            case "slot" -> host.clickSlot(Integer.parseInt(words[1]), words.length > 2 && words[2].equals("right") ? 1 : 0, words.length > 2 && words[2].equals("shift"));
            case "mouse" -> {
                if (words[1].equals("result")) host.mouseOnSlot(0);
                else host.mouse(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
            }
            case "scroll" -> host.scroll(Double.parseDouble(words[1]));
            case "tick" -> host.tick(number(words, 1, 1));
            case "unlock" -> host.server.unlock(words[1].equals("all")
                    ? host.server.level.getRecipeManager().getRecipes().stream().map(RecipeHolder::id).toList()
                    : List.of(ResourceLocation.parse(words[1])));
            case "click" -> host.press(0);
            case "double" -> {
                host.press(0);
                host.press(0);
            }
            case "creative" -> host.creative(words[1].equals("on"));
            case "keys" -> Keys.hold(words[1].equals("down"), Keys.CHORD);
            case "show" -> show(host);
            default -> System.out.println("! unknown command " + words[0]);
        }
    }

    /** give|wear|curio <container> with <item> <count> ...: a shulker box or backpack holding those stacks. */
    private static ItemStack container(String[] words) {
        ItemStack box = new ItemStack(World.item(words[1]));
        NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
        for (int i = 3; i + 1 < words.length; i += 2) items.set((i - 3) / 2, new ItemStack(World.item(words[i]), Integer.parseInt(words[i + 1])));
        if (box.getItem() instanceof TravelersBackpackItem) box.set(TravelersBackpackItem.BACKPACK_CONTAINER, new BackpackContainerContents(items));
        else if (box.getItem() instanceof BackpackItem) {
            box.set(BackpackItem.STORAGE_UUID, UUID.randomUUID());
            for (int i = 0; i < items.size(); i++) BackpackWrapper.fromStack(box).getInventoryHandler().setSlotStack(i, items.get(i));
        } else box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
        return box;
    }

    private static String name(ItemStack stack) {
        return stack.isEmpty() ? "-" : stack.toString();
    }

    private static void show(Host host) {
        GuiGraphics frame = host.render();
        AbstractContainerMenu menu = host.client.player.containerMenu;
        int width = ((RecipeBookMenu) menu).gridWidth;
        System.out.println("screen: " + (host.client.screen == null ? "none" : host.client.screen.getClass().getSimpleName()));
        for (int row = 0; row < width; row++) {
            StringJoiner cells = new StringJoiner(" | ", row == 0 ? "grid:     " : "          ", "");
            for (int col = 0; col < width; col++) cells.add(name(menu.getSlot(1 + row * width + col).getItem()));
            System.out.println(cells);
        }
        System.out.println("result:   " + name(menu.getSlot(0).getItem()));
        System.out.println("carried:  " + name(menu.getCarried()));
        List<String> inventory = new ArrayList<>();
        for (int i = ((RecipeBookMenu) menu).inventoryStart; i < menu.slots.size(); i++)
            if (menu.getSlot(i).hasItem()) inventory.add(i + ": " + name(menu.getSlot(i).getItem()));
        System.out.println("inventory: " + (inventory.isEmpty() ? "-" : String.join(", ", inventory)));
        for (int i = 0; i < frame.fakeItems.size(); i++) {
            GuiGraphics.FakeItem ghost = frame.fakeItems.get(i);
            String slot = "?";
            for (Slot candidate : menu.slots)
                if (host.client.screen instanceof net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?> screen
                        && screen.getGuiLeft() + candidate.x == ghost.x() && screen.getGuiTop() + candidate.y == ghost.y()) slot = String.valueOf(candidate.index);
            String overlay = i < frame.fills.size() ? String.format(" overlay %08x", frame.fills.get(i).color()) : "";
            System.out.printf("ghost in slot %s: %s (alpha %.2f)%s%n", slot, name(ghost.item()), ghost.alpha(), overlay);
        }
        for (String tip : frame.tooltip) System.out.println("tooltip:  " + tip);
    }
}
