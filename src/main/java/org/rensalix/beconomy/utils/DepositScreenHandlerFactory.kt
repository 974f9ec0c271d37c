/*
 * Keeps the deposit GUI settings and wraps them, with the title, in a class_747 whose lambda
 * builds a DepositScreenHandler from the sync id and inventory it receives.
 */
package org.rensalix.beconomy.utils

import net.minecraft.class_2561
import net.minecraft.class_747

import org.rensalix.beconomy.config.DepositConfigManager

internal class DepositScreenHandlerFactory(
    private val title: class_2561,
    private val guiItems: List<GuiItem>,
    private val inventorySize: Int,
    private val currencyType: String,
    private val depositSlots: Set<Int>,
    private val behavior: DepositConfigManager.BehaviorConfig,
    private val interaction: DepositGuiInteraction
) {
    /**
     * The lambda ignores its third argument, and each call builds a separate handler, so no
     * processingDeposit state is shared between openings.
     */
    fun create(): class_747 =
        class_747(
            { syncId, inventory, _ ->
                DepositScreenHandler(syncId, inventory, guiItems, inventorySize, currencyType, depositSlots, behavior, interaction)
            },
            title
        )
}
