package org.rensalix.beconomy.utils

import net.minecraft.class_1799

/**
 * Represents an item displayed in a GUI.
 * @property itemStack The item to display.
 * @property slot The slot position in the GUI.
 * @property id Optional identifier for the item.
 */
data class GuiItem(
    val itemStack: class_1799,
    val slot: Int,
    val id: String? = null // Optional identifier
)
