// Stand-in for Minecraft's Registry: values by id and back, with int ids from 1 in registration order.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final List<T> byId = new ArrayList<>(Arrays.asList((T) null)); // id 0: nothing
    private final Map<ResourceLocation, T> byKey = new HashMap<>();
    private final Map<T, ResourceLocation> keys = new HashMap<>();

    public <V extends T> V register(ResourceLocation key, V value) {
        byKey.put(key, value);
        keys.put(value, key);
        byId.add(value);
        return value;
    }

    public T get(ResourceLocation key) { return byKey.get(key); }
    public ResourceLocation getKey(T value) { return keys.get(value); }
    /** 0 for null or an unregistered value. */
    public int getId(T value) { return Math.max(0, byId.indexOf(value)); }
    public T byId(int id) { return id > 0 && id < byId.size() ? byId.get(id) : null; }
    /** The values in id order. */
    @Override public Iterator<T> iterator() { return byId.subList(1, byId.size()).iterator(); }
}
