package org.rensalix.beconomy.api

import java.math.BigDecimal
import java.util.UUID

import net.minecraft.class_1799
import net.minecraft.server.MinecraftServer

import org.rensalix.beconomy.config.ConfigManager

/**
 * The main API interface for interacting with the economy system.
 * This interface provides methods for managing balances, transactions, and events.
 */
interface EconomyAPI {

    fun getServer(): MinecraftServer
    /**
     * Retrieves the balance of a player for a specific currency type.
     * 
     * @param playerId The UUID of the player.
     * @param currencyType The currency type (e.g., "coins", "gems").
     * @return The balance of the player for the specified currency type.
     */
    fun getBalance(playerId: UUID, currencyType: String): BigDecimal

    /**
     * Sets the balance of a player for a specific currency type.
     * 
     * @param playerId The UUID of the player.
     * @param balance The new balance to set.
     * @param currencyType The currency type to update.
     */
    fun setBalance(playerId: UUID, balance: BigDecimal, currencyType: String)

    /**
     * Adds a specific amount to the player's balance for a specific currency type.
     * 
     * @param playerId The UUID of the player.
     * @param amount The amount to add.
     * @param currencyType The currency type to update.
     */
    fun addBalance(playerId: UUID, amount: BigDecimal, currencyType: String)

    /**
     * Subtracts a specific amount from the player's balance for a specific currency type.
     * 
     * @param playerId The UUID of the player.
     * @param amount The amount to subtract.
     * @param currencyType The currency type to update.
     * @return True if the subtraction was successful, false otherwise.
     */
    fun subtractBalance(playerId: UUID, amount: BigDecimal, currencyType: String): Boolean

    /**
     * Transfers a specific amount between two players for a specific currency type.
     * 
     * @param fromPlayerId The sender's UUID.
     * @param toPlayerId The receiver's UUID.
     * @param amount The amount to transfer.
     * @param currencyType The currency type for the transfer.
     * @return True if the transfer was successful, false otherwise.
     */
    fun transfer(fromPlayerId: UUID, toPlayerId: UUID, amount: BigDecimal, currencyType: String): Boolean

    /**
     * Adds an event listener for balance and currency changes.
     * 
     * @param listener The listener to add.
     */
    fun addEventListener(listener: EconomyEventListener)

    /**
     * Removes an event listener for balance and currency changes.
     * 
     * @param listener The listener to remove.
     */
    fun removeEventListener(listener: EconomyEventListener)

    /**
     * Performs a conditional transaction based on a custom condition.
     * 
     * @param playerId The UUID of the player.
     * @param amount The amount to subtract.
     * @param currencyType The currency type for the transaction.
     * @param condition A custom condition to check before subtracting.
     * @return True if the transaction was successful, false otherwise.
     */
    fun conditionalTransaction(
        playerId: UUID,
        amount: BigDecimal,
        currencyType: String,
        condition: (BigDecimal) -> Boolean
    ): Boolean

    /**
     * Logs a transaction for a player and currency type.
     * 
     * @param playerId The UUID of the player.
     * @param currencyType The currency type for the transaction.
     * @param amount The amount of the transaction.
     * @param type The type of the transaction (e.g., "deposit", "withdrawal").
     */
    fun logTransaction(
        playerId: UUID,
        currencyType: String,
        amount: BigDecimal,
        type: String
    )

    /**
     * Retrieves the transaction history for a player.
     * 
     * @param playerId The UUID of the player whose transaction history is being fetched.
     * @return A list of transactions for the player.
     */
    fun getTransactionHistory(playerId: UUID): List<Transaction>

    /**
     * Creates a new currency type.
     * 
     * @param name The name of the currency.
     * @param lore The lore of the currency.
     * @param material The material to represent the currency.
     * @param customModelData The custom model data for the currency.
     * @param balanceStart The starting balance for new players.
     * @param symbol The symbol to represent the currency.
     * @param isPrimary Whether the currency is the primary currency.
     * @return True if the currency was created successfully, false otherwise.
     */
    fun createCurrency(
        name: String,
        lore: String,
        material: String,
        customModelData: Int,
        balanceStart: BigDecimal,
        symbol: String,
        isPrimary: Boolean
    ): Boolean

    /**
     * Checks if a player has enough funds for a transaction.
     * 
     * @param playerId The UUID of the player.
     * @param amount The amount to check.
     * @param currencyType The currency type to check.
     * @return True if the player has enough funds, false otherwise.
     */
    fun hasEnoughFunds(playerId: UUID, amount: BigDecimal, currencyType: String): Boolean

    /**
     * Adds or removes an item from a player's inventory based on the action.
     * 
     * @param playerId The UUID of the player.
     * @param itemStack The item stack to add or remove.
     * @param action The action to perform (ADD or REMOVE).
     * @return True if the operation was successful, false otherwise.
     */
    fun manageInventory(
        playerId: UUID,
        itemStack: class_1799,
        action: InventoryAction
    ): Boolean

    /**
     * Processes a batch of transactions in a single operation.
     * 
     * @param transactions A list of transactions to process.
     * @return True if all transactions were successful, false otherwise.
     */
    fun processBatchTransactions(transactions: List<Transaction>): Boolean

    /**
     * Adds a specified amount of a currency item to a player's inventory.
     *
     * @param playerId  The unique identifier of the player.
     * @param itemStack The item stack representing the currency.
     * @param amount    The amount of the currency to add.
     * @return True if the operation was successful, false otherwise.
     */
    fun addCurrencyItem(
        playerId: UUID,
        itemStack: class_1799,
        amount: Int
    ): Boolean

    /**
     * Removes a specified amount of a currency item from a player's inventory.
     *
     * @param playerId  The unique identifier of the player.
     * @param itemStack The item stack representing the currency.
     * @param amount    The amount of the currency to remove.
     * @return True if the operation was successful, false otherwise.
     */
    fun removeCurrencyItem(
        playerId: UUID,
        itemStack: class_1799,
        amount: Int
    ): Boolean

    /**
     * Transfers a specified amount of a currency item from one player to another.
     *
     * @param fromPlayerId The unique identifier of the sender.
     * @param toPlayerId   The unique identifier of the receiver.
     * @param itemStack    The item stack representing the currency.
     * @param amount       The amount of the currency to transfer.
     * @return True if the transfer was successful, false otherwise.
     */
    fun transferCurrencyItem(
        fromPlayerId: UUID,
        toPlayerId: UUID,
        itemStack: class_1799,
        amount: Int
    ): Boolean

    /**
     * Retrieves the balance of a currency item for a player based on the item stack.
     *
     * @param playerId  The unique identifier of the player.
     * @param itemStack The item stack representing the currency.
     * @return The total amount of the currency item in the player's inventory.
     */
    fun getCurrencyItemBalance(
        playerId: UUID,
        itemStack: class_1799
    ): Int

    /**
     * Checks if a player has enough currency in their inventory for a transaction.
     *
     * @param playerId  The unique identifier of the player.
     * @param itemStack The item stack representing the currency.
     * @param amount    The required amount of the currency.
     * @return True if the player has enough items, false otherwise.
     */
    fun hasEnoughCurrencyItems(
        playerId: UUID,
        itemStack: class_1799,
        amount: Int
    ): Boolean

    /**
     * Retrieves the currency type associated with a given item stack.
     *
     * @param itemStack The item stack to check.
     * @return The currency type if the item matches a registered currency, null otherwise.
     */
    fun getCurrencyItemType(itemStack: class_1799): String?

    /**
     * Retrieves the primary currency configuration.
     *
     * @return The primary currency configuration.
     */
    fun getPrimaryCurrency(): ConfigManager.EconomyConfig?

    /**
     * Gets the currency type or falls back to the primary currency if not found.
     * 
     * @param currencyType The specified currency type (may be invalid).
     * @return The valid currency type or the primary currency as fallback.
     */
    fun getCurrencyTypeOrFallback(currencyType: String): String

    /**
     * Gets the currency symbol for a specific currency type.
     * 
     * @param currencyType The currency type (may be invalid).
     * @return The currency symbol, falling back to the primary currency symbol.
     */
    fun getCurrencySymbol(currencyType: String): String

    /**
     * Retrieves a list of all currency configurations.
     *
     * @return A list of currency configurations.
     */
    fun getCurrencyList(): List<ConfigManager.EconomyConfig>

    /**
     * Checks if a currency type exists.
     *
     * @param currencyType The name of the currency to check.
     * @return True if the currency exists, false otherwise.
     */
    fun currencyExists(currencyType: String): Boolean

    /**
     * Modifies the configuration of an existing currency type.
     *
     * @param currencyType  The name of the currency to modify.
     * @param updatedConfig The updated configuration for the currency.
     * @return True if the modification was successful, false otherwise.
     */
    fun modifyCurrency(currencyType: String, updatedConfig: ConfigManager.EconomyConfig): Boolean

    /**
     * Deletes an existing currency type.
     *
     * @param currencyType The name of the currency to delete.
     * @return True if the currency was deleted successfully, false otherwise.
     */
    fun deleteCurrency(currencyType: String): Boolean

    /**
     * Migrates all balance data between localSave and the database.
     *
     * @param toDatabase If true, migrates data from localSave to the database. If false, migrates from the database to localSave.
     * @return True if the migration was successful, false otherwise.
     */
    fun migrateData(toDatabase: Boolean): Boolean

    /**
     * Resets a player's balance for a specific currency type to the starting balance
     * defined in the currency configuration.
     *
     * @param playerId     The UUID of the player.
     * @param currencyType The name of the currency type to reset.
     * @return True if the reset was successful, false otherwise.
     */
    fun resetBalance(playerId: UUID, currencyType: String): Boolean

    /**
     * Updates the balance for a player in a specific currency type.
     *
     * @param playerId     The UUID of the player.
     * @param currencyType The currency type to update.
     * @param newBalance   The new balance to set.
     */
    fun updateBalance(playerId: UUID, currencyType: String, newBalance: BigDecimal)

    /**
     * Increases the balance for a player in a specific currency type.
     *
     * @param playerId     The UUID of the player.
     * @param currencyType The currency type to update.
     * @param amount       The amount to increase.
     */
    fun increaseBalance(playerId: UUID, currencyType: String, amount: BigDecimal)

    /**
     * Decreases the balance for a player in a specific currency type.
     *
     * @param playerId     The UUID of the player.
     * @param currencyType The currency type to update.
     * @param amount       The amount to decrease.
     * @return True if the operation was successful, false otherwise.
     */
    fun decreaseBalance(playerId: UUID, currencyType: String, amount: BigDecimal): Boolean

    /**
     * Syncs the player's balance from the database to their local data file.
     *
     * @param playerId     The UUID of the player.
     * @param currencyType The currency type to sync.
     */
    fun syncBalanceToPlayer(playerId: UUID, currencyType: String)

    /**
     * Modifies the balance for a player in a specific currency type using a transformation function.
     *
     * @param playerId     The UUID of the player.
     * @param currencyType The currency type to update.
     * @param modifier     A function that takes the current balance and returns the modified balance.
     */
    fun modifyBalanceSafely(
        playerId: UUID,
        currencyType: String,
        modifier: (BigDecimal) -> BigDecimal
    )

    /**
     * Resets the balance for a player in a specific currency type to the default starting balance.
     *
     * @param playerId     The UUID of the player.
     * @param currencyType The name of the currency type to reset.
     */
    fun resetBalanceToDefault(playerId: UUID, currencyType: String)

    /**
     * Retrieves all balances for a player across all currency types.
     *
     * @param playerId The UUID of the player.
     * @return A map of currency types to their respective balances.
     */
    fun getAllPlayerBalances(playerId: UUID): Map<String, BigDecimal>

    /**
     * Fetches the top balances for a specific currency type.
     *
     * @param currencyType The currency type to fetch the top balances for.
     * @param limit        Maximum number of balances to fetch.
     * @return List of player balances sorted in descending order.
     */
    fun getTopBalances(currencyType: String, limit: Int): List<PlayerBalance>

    /**
     * Retrieves the total inventory value of a player for a specific currency type.
     *
     * @param playerId     The UUID of the player.
     * @param currencyType The currency type to check.
     * @return The total value from items in the player's inventory for the specified currency.
     */
    fun getInventoryValue(playerId: UUID, currencyType: String): BigDecimal

    /**
     * Retrieves the total effective balance of a player, including inventory items.
     *
     * @param playerId     The UUID of the player.
     * @param currencyType The currency type to check.
     * @return The combined balance and inventory value.
     */
    fun getEffectiveBalance(playerId: UUID, currencyType: String): BigDecimal

    /**
     * Checks if a player has enough funds, considering both their stored balance and inventory.
     *
     * @param playerId     The UUID of the player.
     * @param amount       The required amount.
     * @param currencyType The currency type to check.
     * @return True if the player has enough funds, false otherwise.
     */
    fun hasEnoughEffectiveFunds(playerId: UUID, amount: BigDecimal, currencyType: String): Boolean

    /**
     * Subtracts funds from a player considering both their stored balance and inventory items.
     *
     * @param playerId     The UUID of the player.
     * @param amount       The amount to subtract.
     * @param currencyType The currency type to subtract.
     * @return True if the operation was successful, false otherwise.
     */
    fun subtractUsingBalanceAndInventory(playerId: UUID, amount: BigDecimal, currencyType: String): Boolean

    /**
     * Data class for player balances.
     */
    data class PlayerBalance(val uuid: UUID, val name: String, val balance: BigDecimal)
}
