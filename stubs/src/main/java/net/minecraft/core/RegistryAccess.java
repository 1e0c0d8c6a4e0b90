// Stand-in for Minecraft's RegistryAccess: what a level hands out; the registries are global here.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {}
