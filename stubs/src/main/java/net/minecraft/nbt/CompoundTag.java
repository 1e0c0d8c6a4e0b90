// Stand-in for Minecraft's CompoundTag: named NBT values; absent or mistyped ones read as empty.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new HashMap<>();

    public Tag put(String key, Tag value) { return tags.put(key, value); }
    public void putInt(String key, int value) { put(key, new IntTag(value)); }
    public void putString(String key, String value) { put(key, new StringTag(value)); }

    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        return tag != null && (tag.getId() == type || type == TAG_ANY_NUMERIC && tag instanceof IntTag);
    }

    public int getInt(String key) { return tags.get(key) instanceof IntTag t ? t.value() : 0; }
    public String getString(String key) { return tags.get(key) instanceof StringTag t ? t.value() : ""; }
    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag t ? t : new CompoundTag(); }
    /** The list when its elements have this type (or it is empty), else an empty list. */
    public ListTag getList(String key, int type) {
        return tags.get(key) instanceof ListTag t && (t.size() == 0 || t.tags.get(0).getId() == type) ? t : new ListTag();
    }

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.put(key, tag.copy()));
        return copy;
    }
}
