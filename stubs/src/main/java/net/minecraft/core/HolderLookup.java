// Stand-in for Minecraft's HolderLookup: just the Provider type that recipes and stacks take.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {}
}
