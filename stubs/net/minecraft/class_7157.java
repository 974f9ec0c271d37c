// Stand-in for Minecraft's CommandRegistryAccess (intermediary class_7157): a marker.
package net.minecraft;

public interface class_7157 {}
