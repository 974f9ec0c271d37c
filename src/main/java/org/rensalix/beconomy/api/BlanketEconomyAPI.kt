/*
 * Implements EconomyAPI on top of ConfigManager balances and currency list. Every single balance
 * change goes through changeBalance, which stores the value, appends a Transaction to an in-memory
 * list and then notifies listeners. Currency edits change ConfigManager.config.economy in place
 * and save it at once. Item methods work only on online players found through the server and read
 * their method_31548 inventory. Batch transactions are checked in full before anything is written.
 */
package org.rensalix.beconomy.api

import java.math.BigDecimal
import java.util.UUID

import net.minecraft.class_1799
import net.minecraft.class_3222
import net.minecraft.class_9334
import net.minecraft.server.MinecraftServer

import org.rensalix.beconomy.config.ConfigManager
import org.rensalix.beconomy.database.DatabaseManager
import org.rensalix.beconomy.manager.EcoManager
import org.rensalix.beconomy.manager.GuiManager

/**
 * The EconomyAPI that BEconomy hands to other mods. Balances go through ConfigManager, so they
 * follow the configured local and database saves.
 */
class BlanketEconomyAPI(private val server: MinecraftServer) : EconomyAPI {
    /**
     * Callers iterate over a toList() copy, so a listener that adds or removes listeners during a
     * callback does not cause a ConcurrentModificationException.
     */
    private val listeners = mutableListOf<EconomyEventListener>()
    /**
     * Held only in this instance's memory; nothing in this class removes entries, and the list is
     * not saved anywhere.
     */
    private val transactions = mutableListOf<Transaction>()

    override fun getServer(): MinecraftServer = server

    /**
     * Yields null when method_14602 finds no one. The item methods then return false or 0,
     * getInventoryValue returns zero, and subtractUsingBalanceAndInventory skips the inventory
     * step.
     */
    private fun onlinePlayer(playerId: UUID): class_3222? = server.method_3760().method_14602(playerId)

    /**
     * Case-insensitive, and the first match wins, so "GOLD" finds a currency configured as "gold".
     */
    private fun findCurrency(currencyType: String): ConfigManager.EconomyConfig? =
        ConfigManager.config.economy.firstOrNull { it.currencyType.equals(currencyType, ignoreCase = true) }

    /**
     * Stores, then logs, then notifies. amount is what gets logged and newBalance is what
     * listeners see: adding 5 to 20 stores 25, logs 5 and reports 25.
     */
    private fun changeBalance(playerId: UUID, currencyType: String, newBalance: BigDecimal, amount: BigDecimal, type: String) {
        ConfigManager.setBalance(playerId, newBalance, currencyType)
        logTransaction(playerId, currencyType, amount, type)
        listeners.toList().forEach { it.onBalanceChanged(playerId, currencyType, newBalance) }
    }

    override fun getBalance(playerId: UUID, currencyType: String): BigDecimal = ConfigManager.getBalance(playerId, currencyType)

    /**
     * For "set", the logged amount is the new balance itself.
     */
    override fun setBalance(playerId: UUID, balance: BigDecimal, currencyType: String) =
        changeBalance(playerId, currencyType, balance, balance, "set")

    override fun addBalance(playerId: UUID, amount: BigDecimal, currencyType: String) =
        changeBalance(playerId, currencyType, getBalance(playerId, currencyType).add(amount), amount, "add")

    override fun subtractBalance(playerId: UUID, amount: BigDecimal, currencyType: String): Boolean {
        val balance = getBalance(playerId, currencyType)
        // Equality passes: a balance of 10 minus 10 stores 0 and returns true.
        if (balance < amount) return false
        changeBalance(playerId, currencyType, balance.subtract(amount), amount, "subtract")
        return true
    }

    override fun transfer(fromPlayerId: UUID, toPlayerId: UUID, amount: BigDecimal, currencyType: String): Boolean {
        // Zero and negative amounts are refused here, before any balance is read.
        if (amount <= BigDecimal.ZERO) return false
        val fromBalance = getBalance(fromPlayerId, currencyType)
        if (fromBalance < amount) return false
        // Debit first, then credit, as two separate changes, so there are two log entries and two
        // listener rounds. The credit re-reads the balance, so when sender and receiver are the
        // same player with 30, the debit writes 20 and the credit writes 30 again.
        changeBalance(fromPlayerId, currencyType, fromBalance.subtract(amount), amount, "transfer_out")
        changeBalance(toPlayerId, currencyType, getBalance(toPlayerId, currencyType).add(amount), amount, "transfer_in")
        return true
    }

    override fun addEventListener(listener: EconomyEventListener) {
        listeners.add(listener)
    }

    override fun removeEventListener(listener: EconomyEventListener) {
        listeners.remove(listener)
    }

    override fun conditionalTransaction(playerId: UUID, amount: BigDecimal, currencyType: String, condition: (BigDecimal) -> Boolean): Boolean {
        // The condition sees the current balance. subtractBalance then reads it again and still
        // requires balance >= amount.
        if (!condition(getBalance(playerId, currencyType))) return false
        return subtractBalance(playerId, amount, currencyType)
    }

    override fun logTransaction(playerId: UUID, currencyType: String, amount: BigDecimal, type: String) {
        // The timestamp is in milliseconds since the epoch.
        transactions.add(Transaction(playerId, currencyType, amount, type, System.currentTimeMillis()))
    }

    /**
     * A linear scan that returns entries in the order they were logged.
     */
    override fun getTransactionHistory(playerId: UUID): List<Transaction> = transactions.filter { it.playerId == playerId }

    override fun createCurrency(
        name: String,
        lore: String,
        material: String,
        customModelData: Int,
        balanceStart: BigDecimal,
        symbol: String,
        isPrimary: Boolean
    ): Boolean {
        // name is used both as currencyType and as display name, and the existence check ignores
        // case.
        if (currencyExists(name)) return false
        val currency = ConfigManager.EconomyConfig(
            currencyType = name,
            name = name,
            symbol = symbol,
            lore = listOf(lore),
            material = material,
            custommodeldata = customModelData,
            balanceStart = balanceStart,
            isPrimary = isPrimary
        )
        // Other currencies are demoted before the new one is added, so the new one is the only
        // primary. Without isPrimary, existing flags stay as they are.
        if (isPrimary) ConfigManager.config.economy.replaceAll { it.copy(isPrimary = false) }
        ConfigManager.config.economy.add(currency)
        // The config is written to disk before listeners hear of the new currency.
        ConfigManager.saveConfig()
        listeners.toList().forEach { it.onCurrencyAdded(currency) }
        return true
    }

    override fun hasEnoughFunds(playerId: UUID, amount: BigDecimal, currencyType: String): Boolean =
        getBalance(playerId, currencyType) >= amount

    /**
     * The stack's own method_7947 value is used as the amount for both actions.
     */
    override fun manageInventory(playerId: UUID, itemStack: class_1799, action: InventoryAction): Boolean = when (action) {
        InventoryAction.ADD -> addCurrencyItem(playerId, itemStack, itemStack.method_7947())
        InventoryAction.REMOVE -> removeCurrencyItem(playerId, itemStack, itemStack.method_7947())
    }

    // A currency item is matched by its item and custom model data, as banknotes are.
    private fun matches(stack: class_1799, itemStack: class_1799): Boolean =
        !stack.method_7960() && stack.method_7909() == itemStack.method_7909() &&
            stack.method_57824(class_9334.field_49637) == itemStack.method_57824(class_9334.field_49637)

    // All or nothing: every transaction is checked against the running balances before any is applied.
    override fun processBatchTransactions(transactions: List<Transaction>): Boolean {
        // Running balances are kept per (player, currency), so later entries see earlier ones.
        // With 50 stored, withdrawing 30 twice gives 20 and then -10, so the batch returns false
        // and nothing is written. The linked map keeps first-seen order for the writes and
        // notifications.
        val balances = linkedMapOf<Pair<UUID, String>, BigDecimal>()
        for (transaction in transactions) {
            val key = transaction.playerId to transaction.currencyType
            val current = balances[key] ?: getBalance(transaction.playerId, transaction.currencyType)
            // Types are lowercased first, so "DEPOSIT" works. Any unknown type aborts the whole
            // batch with no writes.
            val next = when (transaction.type.lowercase()) {
                "deposit", "add", "increase", "transfer_in" -> current.add(transaction.amount)
                "withdrawal", "withdraw", "subtract", "remove", "decrease", "transfer_out" -> current.subtract(transaction.amount)
                "set" -> transaction.amount
                else -> return false
            }
            // A "set" to a negative value is refused the same way.
            if (next < BigDecimal.ZERO) return false
            balances[key] = next
        }
        // Each key is written once with its final balance, not once per transaction.
        balances.forEach { (key, balance) -> ConfigManager.setBalance(key.first, balance, key.second) }
        // The log gets every transaction with its original type. logTransaction is used instead of
        // changeBalance, so no extra writes or notifications happen here.
        transactions.forEach { logTransaction(it.playerId, it.currencyType, it.amount, it.type) }
        // Listeners get one call per key, carrying the final balance.
        balances.forEach { (key, balance) -> listeners.toList().forEach { it.onBalanceChanged(key.first, key.second, balance) } }
        return true
    }

    override fun addCurrencyItem(playerId: UUID, itemStack: class_1799, amount: Int): Boolean {
        val player = onlinePlayer(playerId) ?: return false
        // Non-positive amounts are refused, but only after the player lookup.
        if (amount <= 0) return false
        var left = amount
        while (left > 0) {
            val stack = itemStack.method_7972()
            // Each copy is limited by the item's method_7882 value. For amount 150 with a value of
            // 64, the chunks are 64, 64 and 22.
            val size = minOf(left, itemStack.method_7909().method_7882())
            stack.method_7934(stack.method_7947() - size)
            player.method_31548().method_7398(stack)
            left -= size
        }
        return true
    }

    override fun removeCurrencyItem(playerId: UUID, itemStack: class_1799, amount: Int): Boolean {
        val player = onlinePlayer(playerId) ?: return false
        // The total is checked before anything is taken, so a shortfall never leaves a partial
        // removal.
        if (amount <= 0 || getCurrencyItemBalance(playerId, itemStack) < amount) return false
        var left = amount
        // Slots are taken in field_7547 order, so earlier slots are emptied first.
        for (stack in player.method_31548().field_7547) {
            if (left <= 0) break
            if (!matches(stack, itemStack)) continue
            val taken = minOf(left, stack.method_7947())
            stack.method_7934(taken)
            left -= taken
        }
        // method_5431 is called once, after all stacks have been changed.
        player.method_31548().method_5431()
        return true
    }

    override fun transferCurrencyItem(fromPlayerId: UUID, toPlayerId: UUID, itemStack: class_1799, amount: Int): Boolean {
        // The recipient is checked first, so no items leave the sender when the recipient is
        // offline. && runs the add only after a successful removal.
        if (onlinePlayer(toPlayerId) == null) return false
        return removeCurrencyItem(fromPlayerId, itemStack, amount) && addCurrencyItem(toPlayerId, itemStack, amount)
    }

    override fun getCurrencyItemBalance(playerId: UUID, itemStack: class_1799): Int {
        val player = onlinePlayer(playerId) ?: return 0
        // Sums method_7947 over every stack that matches by item and field_49637 component.
        return player.method_31548().field_7547.filter { matches(it, itemStack) }.sumOf { it.method_7947() }
    }

    override fun hasEnoughCurrencyItems(playerId: UUID, itemStack: class_1799, amount: Int): Boolean =
        getCurrencyItemBalance(playerId, itemStack) >= amount

    override fun getCurrencyItemType(itemStack: class_1799): String? =
        ConfigManager.config.economy.firstOrNull { EcoManager.getDenominationValue(itemStack, it.currencyType) != null }?.currencyType

    override fun getPrimaryCurrency(): ConfigManager.EconomyConfig? = ConfigManager.getPrimaryCurrency()

    override fun getCurrencyTypeOrFallback(currencyType: String): String =
        findCurrency(currencyType)?.currencyType ?: getPrimaryCurrency()?.currencyType ?: currencyType

    override fun getCurrencySymbol(currencyType: String): String = ConfigManager.getCurrencySymbol(currencyType)

    /**
     * A copy, so callers cannot change the configured list through it.
     */
    override fun getCurrencyList(): List<ConfigManager.EconomyConfig> = ConfigManager.config.economy.toList()

    override fun currencyExists(currencyType: String): Boolean = findCurrency(currencyType) != null

    override fun modifyCurrency(currencyType: String, updatedConfig: ConfigManager.EconomyConfig): Boolean {
        val economy = ConfigManager.config.economy
        // The whole entry is replaced. updatedConfig may carry a different currencyType, and
        // stored balances are not touched here; renameCurrencyType is what moves them.
        val index = economy.indexOfFirst { it.currencyType.equals(currencyType, ignoreCase = true) }
        if (index == -1) return false
        economy[index] = updatedConfig
        ConfigManager.saveConfig()
        listeners.toList().forEach { it.onCurrencyModified(updatedConfig) }
        return true
    }

    override fun deleteCurrency(currencyType: String): Boolean {
        // Removes every entry that matches while ignoring case. Stored balances stay in place.
        if (!ConfigManager.config.economy.removeIf { it.currencyType.equals(currencyType, ignoreCase = true) }) return false
        ConfigManager.saveConfig()
        listeners.toList().forEach { it.onCurrencyRemoved(currencyType) }
        return true
    }

    override fun migrateData(toDatabase: Boolean): Boolean {
        val adapter = DatabaseManager.adapter ?: return false
        return try {
            if (toDatabase) {
                // Copies every key found in each local user file, including keys that are not
                // configured currencies. A database row is created first when it is missing.
                ConfigManager.localUsers().forEach { uuid ->
                    ConfigManager.readUser(uuid).entrySet().forEach { (currencyType, balance) ->
                        if (!adapter.hasUserData(uuid, currencyType)) adapter.initializeUserData(uuid, currencyType)
                        // A value that is not numeric throws here. The catch below then returns
                        // false, and rows already written stay.
                        adapter.setBalance(uuid, balance.asBigDecimal, currencyType)
                    }
                }
            } else {
                // Goes the other way and only covers configured currencies, writing each database
                // balance into the local file through syncBalanceToPlayer.
                ConfigManager.config.economy.forEach { currency ->
                    adapter.getAllBalances(currency.currencyType).keys.forEach { syncBalanceToPlayer(it, currency.currencyType) }
                }
            }
            true
        } catch (e: Exception) {
            // A failure stops the migration partway through. Nothing already written is rolled
            // back.
            println("[BEconomy] Migration failed: ${e.message}")
            false
        }
    }

    override fun resetBalance(playerId: UUID, currencyType: String): Boolean {
        // Uses the configured casing and that currency's balanceStart.
        val currency = findCurrency(currencyType) ?: return false
        setBalance(playerId, currency.balanceStart, currency.currencyType)
        return true
    }

    override fun updateBalance(playerId: UUID, currencyType: String, newBalance: BigDecimal) = setBalance(playerId, newBalance, currencyType)

    override fun increaseBalance(playerId: UUID, currencyType: String, amount: BigDecimal) = addBalance(playerId, amount, currencyType)

    override fun decreaseBalance(playerId: UUID, currencyType: String, amount: BigDecimal): Boolean = subtractBalance(playerId, amount, currencyType)

    override fun syncBalanceToPlayer(playerId: UUID, currencyType: String) {
        // Writes straight to the local file whatever localSave says. It does nothing when the
        // adapter is missing or getBalance returns null.
        val balance = DatabaseManager.adapter?.getBalance(playerId, currencyType) ?: return
        val data = ConfigManager.readUser(playerId)
        data.addProperty(currencyType, balance)
        ConfigManager.writeUser(playerId, data)
    }

    override fun modifyBalanceSafely(playerId: UUID, currencyType: String, modifier: (BigDecimal) -> BigDecimal) {
        val balance = getBalance(playerId, currencyType)
        val newBalance = modifier(balance)
        // A negative result is dropped with no write, log or event.
        if (newBalance < BigDecimal.ZERO) return
        // The logged amount is the difference: going from 40 to 25 logs -15.
        changeBalance(playerId, currencyType, newBalance, newBalance.subtract(balance), "modify")
    }

    override fun resetBalanceToDefault(playerId: UUID, currencyType: String) {
        resetBalance(playerId, currencyType)
    }

    override fun getAllPlayerBalances(playerId: UUID): Map<String, BigDecimal> =
        ConfigManager.config.economy.associate { it.currencyType to getBalance(playerId, it.currencyType) }

    override fun getTopBalances(currencyType: String, limit: Int): List<EconomyAPI.PlayerBalance> =
        GuiManager.getAllPlayersSortedByBalance(server, currencyType, GuiManager.TopSort.PRICE_HIGH)
            .map { EconomyAPI.PlayerBalance(it.uuid, it.name, it.balance) }
            .sortedWith(PlayerBalanceDescendingComparator())
            .take(limit)

    override fun getInventoryValue(playerId: UUID, currencyType: String): BigDecimal {
        val player = onlinePlayer(playerId) ?: return BigDecimal.ZERO
        // Adds value × method_7947 for each stack that has a denomination value for this currency.
        // Two stacks worth 10, with values 3 and 5, give 80.
        return player.method_31548().field_7547.fold(BigDecimal.ZERO) { total, stack ->
            if (stack.method_7960()) return@fold total
            val value = EcoManager.getDenominationValue(stack, currencyType) ?: return@fold total
            total.add(value.multiply(BigDecimal(stack.method_7947())))
        }
    }

    override fun getEffectiveBalance(playerId: UUID, currencyType: String): BigDecimal =
        getBalance(playerId, currencyType).add(getInventoryValue(playerId, currencyType))

    override fun hasEnoughEffectiveFunds(playerId: UUID, amount: BigDecimal, currencyType: String): Boolean =
        getEffectiveBalance(playerId, currencyType) >= amount

    // Banknotes are deposited one stack at a time until the stored balance covers the amount.
    override fun subtractUsingBalanceAndInventory(playerId: UUID, amount: BigDecimal, currencyType: String): Boolean {
        if (!hasEnoughEffectiveFunds(playerId, amount, currencyType)) return false
        val player = onlinePlayer(playerId)
        if (player != null) {
            for (stack in player.method_31548().field_7547) {
                // Whole stacks are deposited until the stored balance covers the amount. With 40
                // stored and 100 due, a first stack worth 150 makes 190, and 90 is left after the
                // subtraction.
                if (getBalance(playerId, currencyType) >= amount) break
                // Every non-empty stack is handed to EcoManager.depositStack, whatever its item;
                // any filtering happens there.
                if (!stack.method_7960()) EcoManager.depositStack(player, currencyType, stack, stack.method_7947())
            }
            player.method_31548().method_5431()
        }
        // Can still return false if the deposits did not raise the balance enough.
        return subtractBalance(playerId, amount, currencyType)
    }
}
