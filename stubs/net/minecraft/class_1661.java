// Stand-in for Minecraft's PlayerInventory (intermediary class_1661): 36 slots, 0-8 the hotbar.
package net.minecraft;

import java.util.List;

public class class_1661 extends class_1277 {
    public final List<class_1799> field_7547 = stacks;
    public class_1661() { super(36); }

    // offerOrDrop: tops up matching stacks, then fills empty slots; what does not fit is dropped (lost here).
    public void method_7398(class_1799 stack) {
        for (int i = 0; i < 36 && !stack.method_7960(); i++) {
            class_1799 s = stacks.get(i);
            if (s.method_7960() || !class_1799.canCombine(s, stack)) continue;
            int n = Math.min(stack.method_7947(), s.getMaxCount() - s.method_7947());
            if (n > 0) { s.setCount(s.method_7947() + n); stack.method_7934(n); }
        }
        for (int i = 0; i < 36 && !stack.method_7960(); i++)
            if (stacks.get(i).method_7960()) stacks.set(i, stack.method_7971(stack.getMaxCount()));
    }
}
