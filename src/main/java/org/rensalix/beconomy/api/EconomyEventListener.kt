package org.rensalix.beconomy.api

import java.math.BigDecimal
import java.util.UUID

import org.rensalix.beconomy.config.ConfigManager

/**
 * Interface for listening to economy events such as balance changes and currency updates.
 */
interface EconomyEventListener {

    /**
     * Triggered when a player's balance changes.
     *
     * @param playerId The UUID of the player whose balance changed.
     * @param currencyType The type of currency affected.
     * @param newBalance The player's new balance.
     */
    fun onBalanceChanged(playerId: UUID, currencyType: String, newBalance: BigDecimal)

    /**
     * Triggered when a new currency is added.
     *
     * @param currencyConfig The configuration of the newly added currency.
     */
    fun onCurrencyAdded(currencyConfig: ConfigManager.EconomyConfig)

    /**
     * Triggered when a currency is removed.
     *
     * @param currencyType The type of currency that was removed.
     */
    fun onCurrencyRemoved(currencyType: String)

    /**
     * Triggered when a currency's configuration is modified.
     *
     * @param currencyConfig The updated configuration of the modified currency.
     */
    fun onCurrencyModified(currencyConfig: ConfigManager.EconomyConfig)
}
