// Stand-in for Minecraft's GuiGraphics: records what a frame draws (fake items with their colour, fills, tooltip lines) so it can be read back.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public record FakeItem(ItemStack item, int x, int y, float red, float green, float blue, float alpha) {}
    public record Fill(int x1, int y1, int x2, int y2, int color, float z) {}

    public final List<FakeItem> fakeItems = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    public List<String> tooltip = List.of();
    private final PoseStack pose = new PoseStack();
    private final float[] color = {1, 1, 1, 1};

    public void setColor(float red, float green, float blue, float alpha) {
        color[0] = red;
        color[1] = green;
        color[2] = blue;
        color[3] = alpha;
    }

    public void renderFakeItem(ItemStack item, int x, int y) {
        fakeItems.add(new FakeItem(item.copy(), x, y, color[0], color[1], color[2], color[3]));
    }

    /**
     * Does nothing here, whereas Minecraft's flush ends the buffered draw batch.
     */
    public void flush() {}

    public PoseStack pose() { return pose; }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(x1, y1, x2, y2, color, pose.z()));
    }

    /**
     * Ignores the image and position and keeps only each line's text, where Minecraft draws the
     * tooltip at x, y.
     */
    public void renderTooltip(Font font, List<Component> lines, Optional<?> image, int x, int y) {
        tooltip = lines.stream().map(Component::getString).toList();
    }
}
