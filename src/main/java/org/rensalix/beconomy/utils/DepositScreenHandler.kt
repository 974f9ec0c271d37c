/*
 * Builds and updates a server-side slot GUI in which chosen GUI slots take item stacks from the
 * player and pass them to EcoManager.depositStack under one currency type. openDepositGui checks
 * the size and passes a DepositScreenHandlerFactory result to the player. updateOpenDepositGui
 * later redraws the player's current handler, but only if it is a DepositScreenHandler. Inside the
 * handler, clicks on deposit slots, shift-clicks on the player's own slots and hotbar-key presses
 * each call depositStack, then resync and report through DepositGuiInteraction. Other GUI slots
 * only report clicks, and the processingDeposit flag makes every click or shift-click that arrives
 * during a deposit do nothing.
 */
package org.rensalix.beconomy.utils

import net.minecraft.class_1277
import net.minecraft.class_1657
import net.minecraft.class_1661
import net.minecraft.class_1703
import net.minecraft.class_1713
import net.minecraft.class_1735
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.class_3944

import org.rensalix.beconomy.config.DepositConfigManager
import org.rensalix.beconomy.manager.EcoManager

fun openDepositGui(
    player: class_3222,
    title: class_2561,
    guiItems: List<GuiItem>,
    inventorySize: Int,
    currencyType: String,
    depositSlots: Set<Int>,
    behavior: DepositConfigManager.BehaviorConfig,
    interaction: DepositGuiInteraction
) {
    // Sizes must be whole rows of nine (9, 18, ..., 54); a value such as 20 or 63 throws
    // IllegalArgumentException before anything reaches the player.
    require(inventorySize in 9..54 && inventorySize % 9 == 0) {
        "Inventory size must be between 9 and 54 and a multiple of 9."
    }
    player.method_17355(
        DepositScreenHandlerFactory(title, guiItems, inventorySize, currencyType, depositSlots, behavior, interaction).create()
    )
}

fun updateOpenDepositGui(
    player: class_3222,
    newItems: List<GuiItem>,
    title: class_2561? = null,
    expectedSize: Int? = null
): Boolean {
    // Returns false and changes nothing when the player's field_7512 is not a DepositScreenHandler
    // or, if expectedSize is given, its size differs; for example, expectedSize 27 against an open
    // 54-slot handler yields false.
    val handler = player.field_7512 as? DepositScreenHandler ?: return false
    if (expectedSize != null && expectedSize != handler.getSize()) return false
    handler.updateGuiContents(newItems)
    // The title is only resent when one is supplied; null keeps the current one.
    title?.let { handler.updateTitle(player, it) }
    return true
}

internal class DepositScreenHandler(
    syncId: Int,
    playerInventory: class_1661,
    private val guiItems: List<GuiItem>,
    private val inventorySize: Int,
    private val currencyType: String,
    private val depositSlots: Set<Int>,
    private val behavior: DepositConfigManager.BehaviorConfig,
    private val interaction: DepositGuiInteraction
) : class_1703(getGuiScreenHandlerType(inventorySize), syncId) {

    private val guiInventory = class_1277(inventorySize)
    /**
     * Set to true from the start of a deposit until its finally block, so clicks and shift-clicks
     * that arrive meanwhile are ignored.
     */
    private var processingDeposit = false

    init {
        // Display items outside 0 until inventorySize, or aimed at a deposit slot, are skipped, so
        // nothing is placed into deposit slots here.
        guiItems.forEach { item ->
            if (item.slot in 0 until inventorySize && item.slot !in depositSlots) {
                guiInventory.method_5447(item.slot, item.itemStack)
            }
        }
        initializeSlots(playerInventory)
    }

    public fun getSize(): Int = inventorySize

    private fun initializeSlots(playerInventory: class_1661) {
        // Handler slot indices follow the order slots are added: GUI slots 0 until inventorySize,
        // then 27 main player slots, then 9 hotbar slots; with inventorySize 27 the main slots are
        // 27..53 and the hotbar is 54..62.
        for (slotIndex in 0 until inventorySize) {
            method_7621(DepositLockedSlot(guiInventory, slotIndex, getX(slotIndex), getY(slotIndex)))
        }
        for (i in 0 until 3) {
            for (j in 0 until 9) {
                // Player inventory indices 9..35 fill three rows of nine at y 84, 102 and 120,
                // whatever inventorySize is.
                method_7621(class_1735(playerInventory, j + i * 9 + 9, 8 + j * 18, 84 + i * 18))
            }
        }
        for (i in 0 until 9) {
            // Hotbar indices 0..8 fill one row at y 142.
            method_7621(class_1735(playerInventory, i, 8 + i * 18, 142))
        }
    }

    override fun method_7597(player: class_1657?): Boolean = true

    override fun method_7601(player: class_1657, slotIndex: Int): class_1799 {
        if (player !is class_3222 || processingDeposit || !behavior.shiftClick) return class_1799.field_8037
        // Only indices at or above inventorySize, which are the player's own slots, can be
        // shift-clicked; a shift-click on any GUI slot, deposit slots included, returns empty.
        if (slotIndex >= field_7761.size || inventorySize > slotIndex) return class_1799.field_8037
        val slot = field_7761.getOrNull(slotIndex) ?: return class_1799.field_8037
        if (!slot.method_7681() || !slot.method_7674(player)) return class_1799.field_8037

        val stack = slot.method_7677()
        if (stack.method_7960()) return class_1799.field_8037
        // On success the method returns this copy, taken before depositStack, not the live stack.
        val original = stack.method_7972()

        processingDeposit = true
        try {
            // A null result means the deposit was refused: onInvalidDeposit runs, and this method
            // leaves the slot alone.
            val result = EcoManager.depositStack(player, currencyType, stack, stack.method_7947())
                ?: run {
                    interaction.onInvalidDeposit(player)
                    return class_1799.field_8037
                }

            // The same stack object is checked again after depositStack: if it is now empty, the
            // slot gets the empty constant; otherwise method_7668 is called on the slot.
            if (stack.method_7960()) slot.method_53512(class_1799.field_8037) else slot.method_7668()
            syncInventory(player)
            interaction.onDeposit(player, result)
            return original
        } finally {
            processingDeposit = false
        }
    }

    override fun method_7593(slotIndex: Int, button: Int, actionType: class_1713?, player: class_1657?) {
        // The check on processingDeposit also blocks ordinary player-inventory clicks while a
        // deposit runs.
        if (player !is class_3222 || actionType == null || processingDeposit) return
        when (actionType) {
            // These four action types are dropped for every slot, before the split between GUI
            // slots and player slots.
            class_1713.field_7789, class_1713.field_7793, class_1713.field_7796, class_1713.field_7795 -> return
            else -> Unit
        }
        val guiSlot = slotIndex in 0 until inventorySize

        // GUI slots never reach super.method_7593; only deposit handling or onItemClick can act on
        // them.
        if (guiSlot) {
            if (slotIndex in depositSlots) {
                handleDepositSlot(player, button, actionType)
            } else {
                // Only a field_7790 action with button 0 or 1 on a non-deposit slot that holds a
                // stack reports a click; button 1 gives rightClick true and button 0 gives false.
                if (actionType == class_1713.field_7790 && button in 0..1 && guiInventory.method_5438(slotIndex).method_7960().not()) {
                    interaction.onItemClick(slotIndex, player, button == 1)
                }
            }
            return
        }

        // Player-inventory slots fall through to the superclass behaviour.
        super.method_7593(slotIndex, button, actionType, player)
    }

    private fun handleDepositSlot(player: class_3222, button: Int, actionType: class_1713) {
        when (actionType) {
            // field_7790 with button 0 or 1 deposits from the stack returned by method_34255;
            // field_7791 with button 0..8 deposits from that player inventory index.
            class_1713.field_7790 -> if (button in 0..1) depositCursor(player, button)
            class_1713.field_7791 -> if (button in 0..8) depositHotbar(player, button)
            else -> Unit
        }
    }

    private fun depositCursor(player: class_3222, button: Int) {
        if (processingDeposit || button !in 0..1) return
        val stack = method_34255()
        if (stack.method_7960()) return

        val mode = if (button == 0) behavior.leftClick else behavior.rightClick
        // Mode text is trimmed and upper-cased, so " stack " works; with 16 items, "STACK"
        // deposits 16 and "ONE" deposits 1, while any other text gives 0 and the method returns
        // without depositing.
        val amount = when (mode.trim().uppercase()) {
            "STACK" -> stack.method_7947()
            "ONE" -> 1
            else -> 0
        }
        if (amount <= 0 || amount > stack.method_7947()) return

        processingDeposit = true
        try {
            val result = EcoManager.depositStack(player, currencyType, stack, amount)
                ?: run {
                    interaction.onInvalidDeposit(player)
                    return
                }
            // The held stack is written back through method_34254: the empty constant if the stack
            // is now empty, otherwise the same stack object.
            if (stack.method_7960()) method_34254(class_1799.field_8037) else method_34254(stack)
            syncInventory(player)
            interaction.onDeposit(player, result)
        } finally {
            processingDeposit = false
        }
    }

    private fun depositHotbar(player: class_3222, hotbarSlot: Int) {
        // Hotbar deposits need behavior.hotbarKeys and an empty stack from method_34255, so
        // pressing a key while holding something does nothing.
        if (processingDeposit || !behavior.hotbarKeys || hotbarSlot !in 0..8 || method_34255().method_7960().not()) return
        val stack = player.method_31548().method_5438(hotbarSlot)
        if (stack.method_7960()) return

        processingDeposit = true
        try {
            // The whole count of the stack at that index is deposited.
            val result = EcoManager.depositStack(player, currencyType, stack, stack.method_7947())
                ?: run {
                    interaction.onInvalidDeposit(player)
                    return
                }
            // Only an emptied stack is cleared from the player inventory; a partly used one stays
            // in place as the same object.
            if (stack.method_7960()) player.method_31548().method_5447(hotbarSlot, class_1799.field_8037)
            syncInventory(player)
            interaction.onDeposit(player, result)
        } finally {
            processingDeposit = false
        }
    }

    /**
     * Every deposit path runs this after a successful depositStack and before onDeposit.
     */
    private fun syncInventory(player: class_3222) {
        player.method_31548().method_5431()
        method_7623()
    }

    override fun method_7595(player: class_1657?) {
        // onGuiClose runs after the superclass close handling, and only for class_3222 players.
        super.method_7595(player)
        if (player is class_3222) {
            interaction.onGuiClose(player)
        }
    }

    /**
     * Clears every GUI slot, deposit slots included, then places the new items with the same range
     * and deposit-slot filter as init; an empty list leaves the GUI blank.
     */
    fun updateGuiContents(newItems: List<GuiItem>) {
        repeat(inventorySize) { guiInventory.method_5447(it, class_1799.field_8037) }
        newItems.forEach { item ->
            if (item.slot in 0 until inventorySize && item.slot !in depositSlots) {
                guiInventory.method_5447(item.slot, item.itemStack)
            }
        }
        guiInventory.method_5431()
        method_7623()
    }

    fun updateTitle(player: class_3222, title: class_2561) {
        // The handler keeps no title of its own; the new one only goes to the player inside a
        // class_3944 built from field_7763 and method_17358().
        player.field_13987.method_14364(class_3944(field_7763, method_17358(), title))
        method_34252()
    }

    /**
     * Nine columns, 18 units apart, starting at x 8, with the first row at y 0; for example, slot
     * 10 lands at x 26, y 18.
     */
    private fun getX(slotIndex: Int): Int = 8 + (slotIndex % 9) * 18
    private fun getY(slotIndex: Int): Int = 18 * (slotIndex / 9)
}
