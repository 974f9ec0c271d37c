// Stand-in for Minecraft's LoreComponent (intermediary class_9290): a list of lore lines.
package net.minecraft;

import java.util.List;

public final class class_9290 {
    private final List<class_2561> lines;
    public class_9290(List<class_2561> lines) { this.lines = List.copyOf(lines); }
    public List<class_2561> getLines() { return lines; }
    @Override public boolean equals(Object o) { return o instanceof class_9290 l && l.lines.equals(lines); }
    @Override public int hashCode() { return lines.hashCode(); }
}
