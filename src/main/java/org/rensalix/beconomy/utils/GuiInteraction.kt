package org.rensalix.beconomy.utils

import net.minecraft.class_3222

/**
 * Interface for handling events within a GUI.
 */
interface GuiInteraction {
    /**
     * Called when an item in the GUI is clicked.
     * @param slot The slot index that was clicked.
     * @param player The player who clicked the item.
     * @param rightClick Whether the item was right-clicked.
     */
    fun onItemClick(slot: Int, player: class_3222, rightClick: Boolean)

    /**
     * Called when the GUI is closed.
     * @param player The player who closed the GUI.
     */
    fun onGuiClose(player: class_3222)
}
