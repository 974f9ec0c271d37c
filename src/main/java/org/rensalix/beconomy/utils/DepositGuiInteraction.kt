/*
 * Declares four callbacks, each receiving the class_3222 concerned. onDeposit also receives an
 * EcoManager.DepositResult, and onItemClick receives the slot and whether it was a right click.
 */
package org.rensalix.beconomy.utils

import net.minecraft.class_3222
import org.rensalix.beconomy.manager.EcoManager

interface DepositGuiInteraction {
    fun onDeposit(player: class_3222, result: EcoManager.DepositResult)
    fun onInvalidDeposit(player: class_3222)
    fun onItemClick(slot: Int, player: class_3222, rightClick: Boolean)
    fun onGuiClose(player: class_3222)
}
