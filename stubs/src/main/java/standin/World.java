// Stand-in host's world: registers the components, items and tags and builds the recipes of standin/world.json.
package standin;

import com.google.gson.Gson;
import com.tiviacz.travelersbackpack.items.TravelersBackpackItem;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;

public final class World {
    private static boolean loaded;
    private static final List<RecipeHolder<?>> recipes = new ArrayList<>();

    // The layout of world.json; absent fields keep these defaults. A recipe with a pattern is shaped.
    static final class Data { List<ItemData> items; List<RecipeData> recipes; }
    static final class ItemData { String id, kind = "plain", tier, remainder; int stack = 64, durability; List<String> tags = List.of(); }
    static final class RecipeData { String id, result; int count = 1; List<String> pattern, ingredients; Map<String, String> key; }

    private World() {}

    public static synchronized void load() {
        if (loaded) return;
        loaded = true;
        DataComponents.CONTAINER.streamCodec(); // registers the component types; the backpack items register their own
        Data data;
        try (Reader reader = new InputStreamReader(World.class.getResourceAsStream("world.json"), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, Data.class);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read standin/world.json", e);
        }
        for (ItemData d : data.items) {
            Set<TagKey<Item>> tags = new HashSet<>();
            for (String tag : d.tags) tags.add(new TagKey<>(ResourceLocation.parse(tag)));
            Item remainder = d.remainder == null ? null : item(d.remainder);
            BuiltInRegistries.ITEM.register(ResourceLocation.parse(d.id), switch (d.kind) {
                case "block" -> new BlockItem(new Block(), d.stack, d.durability, remainder, tags);
                case "shulker_box" -> new BlockItem(new ShulkerBoxBlock(), d.stack, d.durability, remainder, tags);
                case "tool" -> new TieredItem(Tiers.valueOf(d.tier), d.stack, d.durability, remainder, tags);
                case "travelers_backpack" -> new TravelersBackpackItem(d.stack, d.durability, remainder, tags);
                case "sophisticated_backpack" -> new BackpackItem(d.stack, d.durability, remainder, tags);
                default -> new Item(d.stack, d.durability, remainder, tags);
            });
        }
        for (RecipeData r : data.recipes) {
            List<String> cells = r.pattern == null ? r.ingredients : List.of(String.join("", r.pattern).split(""));
            NonNullList<Ingredient> slots = NonNullList.withSize(cells.size(), Ingredient.EMPTY);
            for (int i = 0; i < cells.size(); i++) {
                String id = r.pattern == null ? cells.get(i) : r.key.get(cells.get(i));
                if (id != null) slots.set(i, id.startsWith("#") ? Ingredient.of(new TagKey<>(ResourceLocation.parse(id.substring(1)))) : Ingredient.of(item(id)));
            }
            ItemStack result = new ItemStack(item(r.result), r.count);
            recipes.add(new RecipeHolder<>(ResourceLocation.parse(r.id), r.pattern == null ? new ShapelessRecipe(slots, result)
                    : new ShapedRecipe(r.pattern.get(0).length(), r.pattern.size(), slots, result)));
        }
    }

    public static List<RecipeHolder<?>> recipes() {
        load();
        return List.copyOf(recipes);
    }

    /** By id, "minecraft:" optional. */
    public static Item item(String id) {
        load();
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        // In this stub the registry gives null for an id that is not registered, so an unknown id
        // throws here; vanilla's item registry is defaulted and gives air instead.
        if (item == null) throw new IllegalArgumentException("Unknown item " + id);
        return item;
    }
}
