// Stand-in for Minecraft's TagKey: a tag's id; items carry their tags.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceLocation location) {}
