@file:JvmName("DepositScreenHandlerKt")

package org.rensalix.beconomy.utils

import net.minecraft.class_2561
import net.minecraft.class_3222

import org.rensalix.beconomy.config.DepositConfigManager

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
    val handler = player.field_7512 as? DepositScreenHandler ?: return false
    if (expectedSize != null && expectedSize != handler.getSize()) return false
    handler.updateGuiContents(newItems)
    title?.let { handler.updateTitle(player, it) }
    return true
}
