// Stand-in for Minecraft's Tag: an NBT value with its type id.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_INT = 3, TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10;
    /** For contains: any number. */
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    Tag copy();
}
