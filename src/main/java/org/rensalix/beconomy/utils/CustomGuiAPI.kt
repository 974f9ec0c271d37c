/*
 * Opens and refreshes custom GUIs for a player and maps slot counts to screen handler types.
 * openGui checks the size and then opens a screen built by CustomGuiScreenHandlerFactory.
 * updateOpenGui later replaces items in place, but only while the player's current handler is a
 * CustomGuiScreenHandler. getGuiScreenHandlerType accepts the same six sizes that openGui allows.
 */
package org.rensalix.beconomy.utils

import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.class_3917

/**
 * @param player The player to open the GUI for.
 * @param title The title of the GUI (Text component).
 * @param guiItems The list of items to display in the GUI.
 * @param inventorySize The number of slots in the GUI. Must be a multiple of 9, between 9 and 54.
 * @param screenHandlerType The type of screen handler that matches the desired GUI size
 * @param interaction The interaction handler for clicks and closes.
 */
fun openGui(
    player: class_3222,
    title: class_2561,
    guiItems: List<GuiItem>,
    inventorySize: Int,
    screenHandlerType: class_3917<*>,
    interaction: GuiInteraction
) {
    // The range check and the multiple-of-9 check leave only 9, 18, 27, 36, 45 and 54.
    if (inventorySize !in 9..54 || inventorySize % 9 != 0) {
        throw IllegalArgumentException("Inventory size must be between 9 and 54 and a multiple of 9.")
    }
    val factory = CustomGuiScreenHandlerFactory(title, guiItems, inventorySize, interaction)
    player.method_17355(factory.create(player))
}

fun updateOpenGui(player: class_3222, newItems: List<GuiItem>, expectedSize: Int? = null): Boolean {
    // Returns false and changes nothing when the open handler is not a custom GUI or its size
    // differs from expectedSize. A null expectedSize skips the size check.
    val handler = player.field_7512
    if (handler is CustomGuiScreenHandler) {
        if (expectedSize != null && expectedSize != handler.size) {
            return false
        }
        handler.updateGuiContents(newItems)
        return true
    }
    return false
}

/**
 * Helper function to map inventory size to the corresponding ScreenHandlerType.
 */
fun getGuiScreenHandlerType(size: Int): class_3917<*> {
    return when (size) {
        9    -> class_3917.field_18664
        18   -> class_3917.field_18665
        27   -> class_3917.field_17326
        36   -> class_3917.field_18666
        45   -> class_3917.field_18667
        54   -> class_3917.field_17327
        else -> throw IllegalArgumentException("Invalid GUI size: $size. Must be a multiple of 9 between 9 and 54.")
    }
}
