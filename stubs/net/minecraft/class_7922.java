// Stand-in for Minecraft's DefaultedRegistry (intermediary class_7922): unknown ids give the default entry.
package net.minecraft;

public class class_7922<T> extends class_2378<T> {
    private final class_2960 defaultId;
    class_7922(class_2960 defaultId) { this.defaultId = defaultId; }
    @Override public T method_10223(class_2960 id) { return entries.getOrDefault(id, entries.get(defaultId)); }
}
