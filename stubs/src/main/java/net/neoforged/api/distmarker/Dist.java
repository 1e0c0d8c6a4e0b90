// Stand-in for NeoForge's Dist: the two kinds of game the mod can be loaded in.
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
