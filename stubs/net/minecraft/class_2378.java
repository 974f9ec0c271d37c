// Stand-in for Minecraft's Registry (intermediary class_2378): ids mapped to entries.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class class_2378<T> {
    final Map<class_2960, T> entries = new LinkedHashMap<>();
    public T method_10223(class_2960 id) { return entries.get(id); }
    public Optional<T> method_17966(class_2960 id) { return Optional.ofNullable(entries.get(id)); }
}
