// Stand-in for Minecraft's HoverEvent (intermediary class_2568): an action and its value.
package net.minecraft;

import java.util.Objects;

public final class class_2568 {
    public static final class class_5247<T> {
        /**
         * Only show_text exists here; Minecraft also has show_item and show_entity actions.
         */
        public static final class_5247<class_2561> field_24342 = new class_5247<>("show_text");
        private final String name;
        private class_5247(String name) { this.name = name; }
        @Override public String toString() { return name; }
    }
    private final class_5247<?> action;
    private final Object value;
    public <T> class_2568(class_5247<T> action, T value) { this.action = action; this.value = value; }
    public class_5247<?> getAction() { return action; }
    public Object getValue() { return value; }
    @Override public boolean equals(Object o) { return o instanceof class_2568 h && h.action == action && Objects.equals(h.value, value); }
    @Override public int hashCode() { return Objects.hash(action, value); }
}
