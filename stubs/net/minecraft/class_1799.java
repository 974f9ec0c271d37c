// Stand-in for Minecraft's ItemStack (intermediary class_1799): an item, a count and data components.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0); // EMPTY
    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1792 item) { this(item, 1); }
    public class_1799(class_1792 item, int count) { this.item = item; this.count = count; }

    public boolean method_7960() { return item == class_1802.field_8162 || count <= 0; }
    public int method_7947() { return method_7960() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public int getMaxCount() { return item.method_7882(); }
    public void method_7934(int amount) { count -= amount; }
    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }

    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public class_1799 method_7971(int amount) {
        int n = Math.min(amount, method_7947());
        if (n <= 0) return field_8037;
        class_1799 part = method_7972();
        part.count = n;
        count -= n;
        return part;
    }

    public <T> void method_57379(class_9331<T> type, T value) {
        if (value == null) components.remove(type); else components.put(type, value);
    }

    /**
     * Only components set on this stack are seen, so a component the item has by default reads
     * null in this stub, where Minecraft falls back to the item's default value.
     */
    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<T> type) { return (T) components.get(type); }

    public static boolean canCombine(class_1799 a, class_1799 b) {
        return a.method_7909() == b.method_7909() && a.components.equals(b.components);
    }
}
