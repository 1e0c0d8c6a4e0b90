// Stand-in for Minecraft's DataComponentPatch: the components a stack adds to its item's (none).
package net.minecraft.core.component;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;

public record DataComponentPatch(Map<DataComponentType<?>, Object> changes) {
    public boolean isEmpty() { return changes.isEmpty(); }
    /** Sorted by component id, so equal patches print alike. */
    @Override public String toString() {
        Map<String, Object> sorted = new TreeMap<>();
        changes.forEach((type, value) -> sorted.put(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(), value));
        return sorted.toString();
    }
}
