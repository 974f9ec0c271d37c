/*
 * Packs a title and a fixed GuiItem list into a class_747 whose lambda builds a new
 * CustomGuiScreenHandler for each sync id, with every handler sharing the one interaction.
 */
package org.rensalix.beconomy.utils

import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.class_747

class CustomGuiScreenHandlerFactory(
    private val title: class_2561,
    private val guiItems: List<GuiItem>,
    private val inventorySize: Int,
    private val interaction: GuiInteraction,
) {
    fun create(player: class_3222): class_747 = class_747(
        { syncId, inv, _ ->
            CustomGuiScreenHandler(syncId, inv, guiItems, inventorySize, interaction)
        },
        title
    )
}
