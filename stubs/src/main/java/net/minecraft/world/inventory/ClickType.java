// Stand-in for Minecraft's ClickType: the kinds of container click the mod sends.
package net.minecraft.world.inventory;

public enum ClickType { PICKUP, QUICK_MOVE }
