// Stand-in for Minecraft's SimpleInventory (intermediary class_1277): a fixed list of stacks.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_1277 implements class_1263 {
    protected final List<class_1799> stacks;
    public class_1277(int size) { stacks = new ArrayList<>(Collections.nCopies(size, class_1799.field_8037)); }
    @Override public int method_5439() { return stacks.size(); }
    @Override public boolean method_5442() { return stacks.stream().allMatch(class_1799::method_7960); }
    /**
     * An out-of-range slot throws here and in method_5434, unlike SimpleInventory, which returns
     * the empty stack for both.
     */
    @Override public class_1799 method_5438(int slot) { return stacks.get(slot); }
    @Override public class_1799 method_5434(int slot, int amount) {
        class_1799 part = stacks.get(slot).method_7971(amount);
        if (stacks.get(slot).method_7960()) stacks.set(slot, class_1799.field_8037);
        return part;
    }
    @Override public class_1799 method_5441(int slot) { class_1799 s = stacks.get(slot); stacks.set(slot, class_1799.field_8037); return s; }
    @Override public void method_5447(int slot, class_1799 stack) { stacks.set(slot, stack); }
    @Override public void method_5431() {}
    @Override public boolean method_5443(class_1657 player) { return true; }
    @Override public void method_5448() { Collections.fill(stacks, class_1799.field_8037); }
}
