// Stand-in for Minecraft's Font: tooltips name it; the stand-in renderer draws no glyphs.
package net.minecraft.client.gui;

public class Font {}
