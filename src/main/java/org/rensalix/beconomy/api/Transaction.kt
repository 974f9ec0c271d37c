package org.rensalix.beconomy.api

import java.math.BigDecimal
import java.util.UUID

/**
 * Represents a single currency transaction.
 *
 * @property playerId The unique identifier of the player involved in the transaction.
 * @property currencyType The currency affected by the transaction.
 * @property amount The amount of currency changed.
 * @property type The type of transaction.
 * @property timestamp The timestamp when the transaction occurred.
 */
data class Transaction(
    val playerId: UUID,
    val currencyType: String,
    val amount: BigDecimal,
    val type: String,
    val timestamp: Long
)
