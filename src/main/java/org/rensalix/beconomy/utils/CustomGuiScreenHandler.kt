/*
 * Builds a container screen whose first inventorySize slots read from a private in-memory
 * inventory, followed by 27 player main-inventory slots and 9 hotbar slots. Clicks on GUI slots
 * never move items. A click with button 0 or 1 on a filled GUI slot is passed to
 * GuiInteraction.onItemClick, and closing the screen calls onGuiClose. updateGuiContents refills
 * the inner inventory, and its method_5431 pushes the change through this handler's method_7609
 * and method_7623.
 */
package org.rensalix.beconomy.utils

import net.minecraft.class_1263
import net.minecraft.class_1657
import net.minecraft.class_1661
import net.minecraft.class_1703
import net.minecraft.class_1713
import net.minecraft.class_1735
import net.minecraft.class_1799
import net.minecraft.class_3222

/**
 * The screen type passed to the superclass comes from getGuiScreenHandlerType(inventorySize).
 */
class CustomGuiScreenHandler(
    syncId: Int,
    playerInventory: class_1661,
    private val initialGuiItems: List<GuiItem>,
    private val inventorySize: Int,
    private val interaction: GuiInteraction
) : class_1703(
    getGuiScreenHandlerType(inventorySize),
    syncId
) {

    /**
     * Slots are filled from GuiItem entries in list order, so a later duplicate slot overwrites an
     * earlier one, and slots outside 0 until inventorySize are skipped.
     */
    private val guiInventory: class_1263 = object : class_1263 {
        private val items = Array(inventorySize) { class_1799.field_8037 }

        init {
            initialGuiItems.forEach { guiItem ->
                if (guiItem.slot in 0 until inventorySize) {
                    items[guiItem.slot] = guiItem.itemStack
                }
            }
        }

        override fun method_5448() {
            items.fill(class_1799.field_8037)
        }

        override fun method_5439(): Int = items.size
        override fun method_5442(): Boolean = items.all(class_1799::method_7960)

        override fun method_5438(slot: Int): class_1799 = items[slot]

        // If the stored count is at most amount, the whole stack is taken through method_5441.
        // Otherwise the result comes from method_7971(amount), and the same stack object is
        // written back to the slot.
        override fun method_5434(slot: Int, amount: Int): class_1799 {
            val stack = method_5438(slot)
            return if (stack.method_7947() <= amount) {
                method_5441(slot)
            } else {
                val result = stack.method_7971(amount)
                items[slot] = stack
                result
            }
        }

        override fun method_5441(slot: Int): class_1799 {
            val stack = method_5438(slot)
            items[slot] = class_1799.field_8037
            return stack
        }

        override fun method_5447(slot: Int, stack: class_1799) {
            items[slot] = stack
        }

        // Notifies the owning handler so the changed contents reach the client; updateGuiContents
        // depends on this.
        override fun method_5431() {
            this@CustomGuiScreenHandler.method_7609(this)
            this@CustomGuiScreenHandler.method_7623()
        }

        override fun method_5443(player: class_1657): Boolean = true
    }

    /**
     * This block runs after guiInventory's initializer because it comes later in the class, so the
     * slots are bound to an inventory that is already filled.
     */
    init {
        initializeSlots(playerInventory)
    }

    val size: Int
        get() = inventorySize

    /**
     * Slot indices run as follows: the GUI slots, then player indices 9..35, then hotbar indices
     * 0..8. With inventorySize 27, the main rows are handler slots 27..53 and the hotbar is
     * 54..62. method_7601 depends on this order.
     */
    private fun initializeSlots(playerInventory: class_1661) {
        for (slotIndex in 0 until inventorySize) {
            method_7621(GuiLockedSlot(guiInventory, slotIndex, getX(slotIndex), getY(slotIndex)))
        }

        for (i in 0..2) {
            for (j in 0..8) {
                // With i=0 and j=0 this gives player index 9; with i=2 and j=8 it gives index 35.
                method_7621(class_1735(playerInventory, j + i * 9 + 9, 8 + j * 18, 84 + i * 18))
            }
        }
        for (i in 0..8) {
            method_7621(class_1735(playerInventory, i, 8 + i * 18, 142))
        }
    }

    override fun method_7597(player: class_1657?): Boolean = true

    // GUI slots can't be shift-clicked; stacks only move between the main inventory and the hotbar.
    override fun method_7601(player: class_1657, slotIndex: Int): class_1799 {
        val slot = field_7761.getOrNull(slotIndex) ?: return class_1799.field_8037
        if (!slot.method_7681()) return class_1799.field_8037

        val stackInSlot = slot.method_7677()
        val original = stackInSlot.method_7972()

        // With inventorySize 9, the main rows are slots 9..35 and the hotbar is 36..44, with 45 as
        // the exclusive end.
        val startPlayerInv = inventorySize
        val startHotbar = inventorySize + 27
        val endPlayerInv = inventorySize + 36

        when {
            slotIndex < inventorySize -> {
                return class_1799.field_8037
            }

            slotIndex in startPlayerInv until startHotbar -> {
                // If method_7616 returns false, nothing moved, and returning field_8037 stops the
                // move.
                if (!method_7616(stackInSlot, startHotbar, endPlayerInv, false)) {
                    return class_1799.field_8037
                }
            }

            slotIndex in startHotbar until endPlayerInv -> {
                if (!method_7616(stackInSlot, startPlayerInv, startHotbar, false)) {
                    return class_1799.field_8037
                }
            }

            else -> return class_1799.field_8037
        }

        // The source slot is cleared if its stack ran out and is otherwise marked changed. The
        // copy made before the move is returned.
        if (stackInSlot.method_7960()) {
            slot.method_53512(class_1799.field_8037)
        } else {
            slot.method_7668()
        }
        return original
    }

    override fun method_7593(slotIndex: Int, button: Int, actionType: class_1713?, player: class_1657?) {
        // Plain left/right clicks on filled GUI slots go to the interaction instead of moving items.
        if (slotIndex in 0 until guiInventory.method_5439()) {
            // Every rejected case returns without calling super, so GUI slot contents cannot
            // change through clicks.
            if (player !is class_3222) return

            if (actionType != class_1713.field_7790) return

            if (button != 0 && button != 1) return

            if (guiInventory.method_5438(slotIndex).method_7960()) return

            val isRightClick = button == 1
            interaction.onItemClick(slotIndex, player, isRightClick)

            return
        }

        // Outside the GUI, clicks of type field_7793 are dropped entirely, while every other
        // action goes to the default handling.
        if (actionType == class_1713.field_7793) {
            return
        }

        super.method_7593(slotIndex, button, actionType, player)
    }

    override fun method_7595(player: class_1657?) {
        super.method_7595(player)
        // onGuiClose runs after the superclass close, and only for class_3222 players.
        if (player is class_3222) interaction.onGuiClose(player)
    }

    private fun getX(slotIndex: Int): Int = 8 + (slotIndex % 9) * 18

    /**
     * Gives a row step of 18 with no top offset. For example, slot 10 lands at x 26, y 18.
     */
    private fun getY(slotIndex: Int): Int = (slotIndex / 9) * 18

    fun updateGuiContents(newItems: List<GuiItem>) {
        // Clearing every slot first means any slot missing from newItems ends up empty rather than
        // keeping its old item.
        for (i in 0 until inventorySize) guiInventory.method_5447(i, class_1799.field_8037)
        newItems.forEach { if (it.slot in 0 until inventorySize) guiInventory.method_5447(it.slot, it.itemStack) }
        guiInventory.method_5431()
    }
}
