// Part of the stand-in host: the integrated server, with its own player, inventory, open menu and recipe book; it handles the client's packets on its tick.
package standin;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.function.Consumer;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundRecipePacket;
import net.minecraft.network.protocol.game.ClientboundUpdateRecipesPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundPlaceRecipePacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.StackedContents;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapedRecipe;

public final class Server {
    public final ServerLevel level;
    public final ServerPlayer player;
    public final boolean hasMod;
    final Queue<Runnable> inbox = new ArrayDeque<>();
    private final Consumer<Packet> toClient;
    private int nextContainerId = 1;

    Server(boolean hasMod, Consumer<Packet> toClient) {
        RecipeManager recipes = new RecipeManager();
        recipes.replaceRecipes(World.recipes());
        this.level = new ServerLevel(recipes, new RegistryAccess() {});
        this.player = new ServerPlayer(level);
        this.hasMod = hasMod;
        this.toClient = toClient;
        player.inventoryMenu.sink = toClient;
    }

    /** What a joining client is sent: the recipes, its recipe book and its inventory. */
    void join() {
        toClient.accept(new ClientboundUpdateRecipesPacket(List.copyOf(level.getRecipeManager().getRecipes())));
        toClient.accept(new ClientboundRecipePacket(true, level.getRecipeManager().getRecipes().stream()
                .map(RecipeHolder::id).filter(player.getRecipeBook()::contains).toList()));
        player.inventoryMenu.broadcastFullState();
    }

    public void tick() {
        level.tick();
        for (Runnable work; (work = inbox.poll()) != null; ) work.run();
        player.containerMenu.broadcastChanges();
    }

    void handle(Packet packet) {
        AbstractContainerMenu menu = player.containerMenu;
        // Unlike vanilla's click handler, this does not check that the menu is still valid for the
        // player or that the slot index exists before calling clicked.
        if (packet instanceof ServerboundContainerClickPacket click && click.containerId() == menu.containerId) {
            // A click made against another state than the server's is answered with the full contents.
            boolean stale = click.stateId() != menu.getStateId();
            menu.clicked(click.slotNum(), click.buttonNum(), click.clickType(), player);
            if (stale) menu.broadcastFullState();
            else menu.broadcastChanges();
        } else if (packet instanceof ServerboundPlaceRecipePacket place && place.containerId() == menu.containerId
                && menu instanceof RecipeBookMenu book) {
            placeRecipe(book, place.recipe(), place.useMaxItems());
        }
    }

    public void give(ItemStack stack) {
        player.getInventory().add(stack.copy());
    }

    public int openCrafting() {
        closeContainer();
        CraftingMenu menu = new CraftingMenu(nextContainerId++, player.getInventory(), level);
        menu.sink = toClient;
        player.containerMenu = menu;
        return menu.containerId;
    }

    public void closeContainer() {
        player.containerMenu.removed(player);
        player.containerMenu = player.inventoryMenu;
    }

    public void unlock(List<ResourceLocation> ids) {
        ids.forEach(player.getRecipeBook()::add);
        toClient.accept(new ClientboundRecipePacket(true, ids));
    }

    public void lock(List<ResourceLocation> ids) {
        ids.forEach(player.getRecipeBook()::remove);
        toClient.accept(new ClientboundRecipePacket(false, ids));
    }

    private static boolean plain(ItemStack stack) {
        return stack.getComponentsPatch().isEmpty() && !stack.isDamaged();
    }

    /** The grid goes back into the inventory, then one set of ingredients, or as many as the inventory and stack sizes allow. */
    private void placeRecipe(RecipeBookMenu menu, ResourceLocation id, boolean all) {
        RecipeHolder<?> holder = level.getRecipeManager().byKey(id).orElse(null);
        if (holder == null || !player.getRecipeBook().contains(holder) || !(holder.value() instanceof CraftingRecipe recipe)) return;
        int width = recipe instanceof ShapedRecipe shaped ? shaped.getWidth() : menu.gridWidth;
        if (width > menu.gridWidth || recipe.getIngredients().size() > width * menu.gridWidth) return;
        Inventory inventory = player.getInventory();
        for (int i = 0; i < menu.craftSlots.getContainerSize(); i++) {
            ItemStack stack = menu.craftSlots.getItem(i);
            inventory.add(stack);
            if (!stack.isEmpty()) return;
            menu.craftSlots.setItem(i, ItemStack.EMPTY);
        }
        StackedContents contents = new StackedContents();
        for (ItemStack stack : inventory.items) if (plain(stack)) contents.accountSimpleStack(stack);
        int times = all ? contents.getBiggestCraftableStack(holder, null) : 1;
        IntArrayList chosen = new IntArrayList();
        // When the ingredients fall short, this returns with the grid already emptied and sends
        // nothing back, whereas vanilla's recipe placement answers with a ghost recipe packet for
        // the menu.
        if (times < 1 || !contents.canCraft(recipe, chosen, times)) return;
        if (all) {
            // A batch is as large as the smallest stack size among the chosen items.
            for (int index : chosen) if (index != 0) times = Math.min(times, StackedContents.fromStackingIndex(index).getMaxStackSize());
            chosen.clear();
            if (!contents.canCraft(recipe, chosen, times)) return;
        }
        for (int i = 0; i < chosen.size(); i++) {
            ItemStack wanted = StackedContents.fromStackingIndex(chosen.getInt(i));
            if (wanted.isEmpty()) continue;
            int slot = i / width * menu.gridWidth + i % width, left = times;
            for (ItemStack stack : inventory.items) {
                if (left > 0 && plain(stack) && ItemStack.isSameItemSameComponents(stack, wanted)) {
                    int taken = Math.min(left, stack.getCount());
                    stack.shrink(taken);
                    left -= taken;
                }
            }
            menu.craftSlots.setItem(slot, wanted.copyWithCount(times - left));
        }
    }
}
