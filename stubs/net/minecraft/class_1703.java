// Stand-in for Minecraft's ScreenHandler (intermediary class_1703): slots, the cursor stack and default click rules.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    private final class_3917<?> type;
    public final int field_7763;
    public final List<class_1735> field_7761 = new ArrayList<>();
    private class_1799 cursor = class_1799.field_8037;

    protected class_1703(class_3917<?> type, int syncId) { this.type = type; this.field_7763 = syncId; }

    protected class_1735 method_7621(class_1735 slot) { field_7761.add(slot); return slot; }
    public abstract class_1799 method_7601(class_1657 player, int slot); // quickMove
    public abstract boolean method_7597(class_1657 player);            // canUse
    public class_3917<?> method_17358() { return type; }
    public class_1799 method_34255() { return cursor; }
    public void method_34254(class_1799 stack) { cursor = stack; }
    public void method_7609(class_1263 inventory) { method_7623(); } // onContentChanged
    public void method_7623() {}  // sendContentUpdates: nothing to send in the stand-in
    public void method_34252() {} // syncState

    // onClosed: the cursor stack goes back to the player's inventory.
    public void method_7595(class_1657 player) {
        if (!cursor.method_7960()) player.method_31548().method_7398(cursor);
        cursor = class_1799.field_8037;
    }

    /**
     * Only PICKUP, QUICK_MOVE and SWAP act in this stub; CLONE, THROW, QUICK_CRAFT and PICKUP_ALL
     * do nothing, and so does the -999 outside click, which drops the cursor stack in Minecraft.
     */
    public void method_7593(int slotIndex, int button, class_1713 action, class_1657 player) {
        if (slotIndex < 0 || slotIndex >= field_7761.size()) return;
        class_1735 slot = field_7761.get(slotIndex);
        class_1799 in = slot.method_7677();
        if (action == class_1713.field_7790) {
            if (cursor.method_7960()) {
                if (in.method_7960() || !slot.method_7674(player)) return;
                cursor = slot.inventory.method_5434(slot.index, button == 0 ? in.method_7947() : (in.method_7947() + 1) / 2);
                slot.method_7668();
            } else if (!slot.method_7680(cursor)) {
                return;
            } else if (in.method_7960()) {
                slot.method_53512(cursor.method_7971(Math.min(button == 0 ? cursor.method_7947() : 1, cursor.getMaxCount())));
            } else if (class_1799.canCombine(in, cursor)) {
                int n = Math.min(button == 0 ? cursor.method_7947() : 1, in.getMaxCount() - in.method_7947());
                if (n <= 0) return;
                in.setCount(in.method_7947() + n);
                cursor.method_7934(n);
                slot.method_7668();
            } else if (slot.method_7674(player) && cursor.method_7947() <= cursor.getMaxCount()) {
                slot.method_53512(cursor);
                cursor = in;
            }
            if (cursor.method_7960()) cursor = class_1799.field_8037;
        } else if (action == class_1713.field_7794) {
            class_1799 moved;
            do moved = method_7601(player, slotIndex);
            while (!moved.method_7960() && slot.method_7681() && slot.method_7677().method_7909() == moved.method_7909());
        } else if (action == class_1713.field_7791) {
            class_1661 inv = player.method_31548();
            class_1799 hot = inv.method_5438(button);
            if (!in.method_7960() && !slot.method_7674(player) || !hot.method_7960() && !slot.method_7680(hot)) return;
            inv.method_5447(button, in.method_7960() ? class_1799.field_8037 : in);
            slot.method_53512(hot);
        }
    }

    // insertItem: tops up matching stacks in [start, end), then fills empty slots; true if anything moved.
    protected boolean method_7616(class_1799 stack, int start, int end, boolean fromLast) {
        int before = stack.method_7947();
        for (int pass = 0; pass < 2; pass++) {
            for (int k = 0; k < end - start && !stack.method_7960(); k++) {
                class_1735 slot = field_7761.get(fromLast ? end - 1 - k : start + k);
                class_1799 s = slot.method_7677();
                if (!slot.method_7680(stack)) continue;
                if (pass == 0 && !s.method_7960() && class_1799.canCombine(s, stack)) {
                    int n = Math.min(stack.method_7947(), s.getMaxCount() - s.method_7947());
                    if (n > 0) { s.setCount(s.method_7947() + n); stack.method_7934(n); slot.method_7668(); }
                } else if (pass == 1 && s.method_7960()) {
                    slot.method_53512(stack.method_7971(stack.getMaxCount()));
                }
            }
        }
        return stack.method_7947() != before;
    }
}
