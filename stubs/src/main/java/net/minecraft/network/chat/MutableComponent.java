// Stand-in for Minecraft's MutableComponent: a text with an optional formatting colour.
package net.minecraft.network.chat;

import java.util.Arrays;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text; // a translation key unless literal
    private final Object[] args; // null for a literal
    private ChatFormatting color;

    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        color = format;
        return this;
    }

    /** The formatting set by withStyle, or null. */
    public ChatFormatting getColor() { return color; }
    /** A translation's %s are filled from the args, a Component arg by its text. */
    @Override public String getString() {
        return args == null ? text : String.format(Language.getInstance().getOrDefault(text),
                Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray());
    }
}
