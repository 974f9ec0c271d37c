/*
 * Reacts to events in a deposit menu. Accepted deposits grow the shared DepositState and are then
 * followed by feedback and a redraw. Rejected deposits only get feedback, and button items run
 * their configured click action. Redraws always target the player given at construction.
 */
package org.rensalix.beconomy.manager

import net.minecraft.class_3222
import org.rensalix.beconomy.config.ConfigManager
import org.rensalix.beconomy.config.DepositConfigManager
import org.rensalix.beconomy.utils.DepositGuiInteraction

class DepositMenuInteraction internal constructor(
    private val state: DepositManager.DepositState,
    private val economy: ConfigManager.EconomyConfig,
    private val depositConfig: DepositConfigManager.DepositConfig,
    private val player: class_3222,
    private val size: Int,
    private val validItems: List<DepositConfigManager.ItemConfig>,
    private val depositSlots: Set<Int>
) : DepositGuiInteraction {

    override fun onDeposit(player: class_3222, result: EcoManager.DepositResult) {
        // Totals are updated before the feedback call so it is handed the new state; for example,
        // 50 already held plus a 20 deposit gives 70.
        state.depositedItems += result.items
        state.depositedValue = state.depositedValue.add(result.value)
        DepositManager.sendDepositFeedback(player, economy, state, depositConfig.feedback, result, true)
        DepositManager.refresh(this.player, size, economy, state, depositConfig, validItems, depositSlots)
    }

    override fun onInvalidDeposit(player: class_3222) {
        DepositManager.sendDepositFeedback(player, economy, state, depositConfig.feedback, null, false)
    }

    override fun onItemClick(slot: Int, player: class_3222, rightClick: Boolean) {
        // Slots with no configured item are ignored, and only items whose type is "button" in any
        // letter case run actions.
        val item = DepositManager.getItemAtSlot(validItems, slot, size, depositSlots) ?: return
        if (!item.type.equals("button", true)) return
        val action = if (rightClick) item.actions.rightClick else item.actions.leftClick
        DepositManager.executeAction(action, player, economy, depositConfig.behavior, state) {
            DepositManager.refresh(this.player, size, economy, state, depositConfig, validItems, depositSlots)
        }
    }

    override fun onGuiClose(player: class_3222) {
    }
}
