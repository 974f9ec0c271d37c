// Stand-in for Minecraft's ClickEvent (intermediary class_2558): an action and its value.
package net.minecraft;

import java.util.Objects;

public final class class_2558 {
    public enum class_2559 { field_11750, field_11745, field_11749, field_21462 } // RUN_COMMAND, SUGGEST_COMMAND, OPEN_URL, COPY_TO_CLIPBOARD
    private final class_2559 action;
    private final String value;
    public class_2558(class_2559 action, String value) { this.action = action; this.value = value; }
    public class_2559 getAction() { return action; }
    public String getValue() { return value; }
    @Override public boolean equals(Object o) { return o instanceof class_2558 c && c.action == action && c.value.equals(value); }
    @Override public int hashCode() { return Objects.hash(action, value); }
}
