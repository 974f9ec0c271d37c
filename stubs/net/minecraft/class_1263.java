// Stand-in for Minecraft's Inventory (intermediary class_1263): the methods the mod's inventories implement.
package net.minecraft;

public interface class_1263 {
    int method_5439();                           // size
    boolean method_5442();                       // isEmpty
    class_1799 method_5438(int slot);            // getStack
    class_1799 method_5434(int slot, int amount); // removeStack(slot, amount)
    class_1799 method_5441(int slot);            // removeStack(slot)
    void method_5447(int slot, class_1799 stack); // setStack
    void method_5431();                          // markDirty
    boolean method_5443(class_1657 player);      // canPlayerUse
    void method_5448();                          // clear
}
