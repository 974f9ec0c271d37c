/*
 * Handles the economy commands. Each internal function takes a Brigadier CommandContext, reads its
 * arguments and checks them against ConfigManager.config.economy. It reads and writes balances
 * only through ConfigManager.getBalance and setBalance, then replies with MessageManager texts,
 * returning 1 on success and 0 after an error reply. Withdrawals turn balance into item stacks
 * built from a currency's denominations and base material, and deposits reverse this through
 * getDenominationValue and depositStack. renameCurrency and reloadConfig keep the other config
 * managers, DepositBlockManager, CustomManager and BarManager in step with the currency list.
 */
package org.rensalix.beconomy.manager

import com.mojang.brigadier.arguments.DoubleArgumentType
import com.mojang.brigadier.arguments.IntegerArgumentType
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.CommandSyntaxException

import java.math.BigDecimal
import java.util.UUID

import net.minecraft.class_1799
import net.minecraft.class_2168
import net.minecraft.class_2186
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_7923
import net.minecraft.class_9280
import net.minecraft.class_9290
import net.minecraft.class_9334

import org.rensalix.beconomy.config.BarConfigManager
import org.rensalix.beconomy.config.ConfigManager
import org.rensalix.beconomy.config.DepositConfigManager
import org.rensalix.beconomy.config.MessageManager
import org.rensalix.beconomy.database.DatabaseManager
import org.rensalix.beconomy.utils.CustomColorParser

/**
 * Holds no state of its own beyond the MAX_WITHDRAW_NOTES constant; every balance change goes
 * through ConfigManager.
 */
object EcoManager {
    internal fun showBalance(context: CommandContext<class_2168>): Int {
        // Returns 0 with no reply when method_44023 yields null, so only a sender with a
        // class_3222 gets a listing here.
        val player = context.source.method_44023() ?: return 0
        // Only currencies with both balance and showInGlobalBalance set are listed, in config
        // order, which is the order of the printed lines.
        val currencies = ConfigManager.config.economy.filter { it.balance && it.showInGlobalBalance }
        val targetUUID = player.method_5667()
        displayBalance(player, targetUUID, context, currencies)
        return 1
    }

    internal fun showTargetBalance(context: CommandContext<class_2168>): Int {
        val playerName = StringArgumentType.getString(context, "player")
        // An unknown name replies playerNotFound and stops before any balance is read.
        val target = context.source.method_9211().method_3760().method_14566(playerName) ?: run {
            context.source.method_45068(MessageManager.get("playerNotFound", "player" to playerName))
            return 0
        }
        val currencies = ConfigManager.config.economy.filter { it.balance && it.showInGlobalBalance }
        val targetUUID = target.method_5667()
        // The viewer may be null here, and displayBalance then replies through the command source
        // instead.
        displayBalance(context.source.method_44023(), targetUUID, context, currencies)
        return 1
    }

    /**
     * Builds one text: the balanceHeader, then one currencyLineFormat line per currency, each
     * ended by a newline; an empty currency list yields the header alone.
     */
    private fun displayBalance(
        viewer: class_3222?,
        targetUUID: UUID,
        context: CommandContext<class_2168>,
        currencies: List<ConfigManager.EconomyConfig>
    ) {
        val message = class_2561.method_43470("").method_10852(MessageManager.get("balanceHeader")).method_27693("\n")
        currencies.forEach { currency ->
            val balance = ConfigManager.getBalance(targetUUID, currency.currencyType)
            message.method_10852(
                MessageManager.get(
                    "currencyLineFormat",
                    "currency" to currency.currencyType,
                    "amount" to ConfigManager.NumberFormatter.format(balance),
                    "symbol" to currency.symbol
                )
            ).method_27693("\n")
        }
        // method_7353 returns Unit, so the elvis branch runs only when viewer is null and never in
        // addition to the player message.
        viewer?.method_7353(message, false) ?: context.source.method_45068(message)
    }

    internal fun pay(context: CommandContext<class_2168>): Int {
        // BigDecimal.valueOf uses the double's shortest string form, so an argument of 0.1 becomes
        // exactly 0.1 rather than a long binary expansion.
        val amount = BigDecimal.valueOf(DoubleArgumentType.getDouble(context, "amount"))
        val targetName = StringArgumentType.getString(context, "player")
        val currencyType = StringArgumentType.getString(context, "currencyType")
        // Checks run in a fixed order, each stopping with its own message: positive amount, target
        // found, currency, transfer flag, minimum, maximum, then funds. Nothing is written until
        // all of them pass.
        val player = context.source.method_44023() ?: return 0
        if (amount <= BigDecimal.ZERO) {
            player.method_43496(MessageManager.get("noValid"))
            return 0
        }
        val target = context.source.method_9211().method_3760().method_14566(targetName) ?: run {
            player.method_43496(MessageManager.get("playerNotFound", "player" to targetName))
            return 0
        }
        // Currency matching ignores case; later messages and balance keys use the config's own
        // spelling, so a differently cased argument still reaches the same stored balance.
        val currency = ConfigManager.config.economy.find { it.currencyType.equals(currencyType, ignoreCase = true) } ?: run {
            player.method_43496(MessageManager.get("currencyNotFound", "currencyType" to currencyType))
            return 0
        }
        if (!currency.transfer) {
            player.method_43496(MessageManager.get("transferNotAllowed", "currencyType" to currency.currencyType))
            return 0
        }
        // A negative configured minimum is clamped to zero, and a zero minimum disables the lower
        // bound.
        val minimum = currency.pay.minimumAmount.max(BigDecimal.ZERO)
        val maximum = currency.pay.maximumAmount
        if (minimum > BigDecimal.ZERO && amount < minimum) {
            player.method_43496(
                MessageManager.get(
                    "payBelowMinimum",
                    "currencyType" to currency.currencyType,
                    "minimum" to ConfigManager.NumberFormatter.format(minimum)
                )
            )
            return 0
        }
        // A negative maximum disables the upper bound, while a maximum of 0 rejects every positive
        // amount. Example: with maximum 1000, an amount of 1000.5 replies payAboveMaximum.
        if (maximum >= BigDecimal.ZERO && amount > maximum) {
            player.method_43496(
                MessageManager.get(
                    "payAboveMaximum",
                    "currencyType" to currency.currencyType,
                    "maximum" to ConfigManager.NumberFormatter.format(maximum)
                )
            )
            return 0
        }
        val senderBalance = ConfigManager.getBalance(player.method_5667(), currency.currencyType)
        if (senderBalance < amount) {
            player.method_43496(MessageManager.get("insufficientFunds", "currencyType" to currency.currencyType))
            return 0
        }
        // The sender is debited before the receiver's balance is read. If sender and target are
        // the same player, the read sees the debited value and the net balance is unchanged: 100
        // becomes 70, then 100 again.
        ConfigManager.setBalance(player.method_5667(), senderBalance.subtract(amount), currency.currencyType)
        val receiverBalance = ConfigManager.getBalance(target.method_5667(), currency.currencyType)
        ConfigManager.setBalance(target.method_5667(), receiverBalance.add(amount), currency.currencyType)
        // Formatted once and shared by both confirmation messages.
        val formattedAmount = ConfigManager.NumberFormatter.format(amount)
        player.method_7353(
            MessageManager.get(
                "paymentSuccess",
                "amount" to formattedAmount,
                "player" to target.method_5477().string,
                "currencyType" to currency.currencyType
            ),
            false
        )

        target.method_7353(
            MessageManager.get(
                "paymentReceived",
                "amount" to formattedAmount,
                "player" to player.method_5477().string,
                "currencyType" to currency.currencyType
            ),
            false
        )
        return 1
    }

    /**
     * Unlike pay, the typed currencyType goes to ConfigManager without a lookup in the config
     * list, and no transfer flag or limit applies.
     */
    internal fun add(context: CommandContext<class_2168>): Int {
        val source = context.source
        val amount = BigDecimal.valueOf(DoubleArgumentType.getDouble(context, "amount"))
        if (amount <= BigDecimal.ZERO) {
            source.method_45068(MessageManager.get("noValid"))
            return 0
        }
        val currencyType = StringArgumentType.getString(context, "currencyType")
        // A CommandSyntaxException while resolving the player argument replies invalidTarget,
        // quoting the whole command input.
        val targets = try {
            class_2186.method_9312(context, "player")
        } catch (e: CommandSyntaxException) {
            source.method_45068(
                MessageManager.get("invalidTarget", "target" to context.input)
            )
            return 0
        }
        // Each resolved target is credited and reported on its own, so one command can emit
        // several addBalance lines.
        targets.forEach { player ->
            val currentBalance = ConfigManager.getBalance(player.method_5667(), currencyType)
            val newBalance = currentBalance.add(amount)
            ConfigManager.setBalance(player.method_5667(), newBalance, currencyType)
            val message = MessageManager.get(
                "addBalance",
                "amount" to ConfigManager.NumberFormatter.format(amount),
                "player" to player.method_5477().string,
                "currencyType" to currencyType
            )
            source.method_45068(message)
        }
        return 1
    }

    /**
     * Returns 1 once every target has been handled, even when each one lacked funds; such targets
     * keep their balance and get an insufficientFunds reply instead.
     */
    internal fun remove(context: CommandContext<class_2168>): Int {
        val source = context.source
        val amount = BigDecimal.valueOf(DoubleArgumentType.getDouble(context, "amount"))
        if (amount <= BigDecimal.ZERO) {
            source.method_45068(MessageManager.get("noValid"))
            return 0
        }
        val currencyType = StringArgumentType.getString(context, "currencyType")
        val targets = try {
            class_2186.method_9312(context, "player")
        } catch (e: CommandSyntaxException) {
            source.method_45068(
                MessageManager.get("invalidTarget", "target" to context.input)
            )
            return 0
        }
        targets.forEach { player ->
            val currentBalance = ConfigManager.getBalance(player.method_5667(), currencyType)
            // An exact balance is allowed: 50 minus 50 leaves 0, while a balance of 49 fails.
            if (currentBalance >= amount) {
                val newBalance = currentBalance.subtract(amount)
                ConfigManager.setBalance(player.method_5667(), newBalance, currencyType)
                val message = MessageManager.get(
                    "removeBalance",
                    "amount" to ConfigManager.NumberFormatter.format(amount),
                    "player" to player.method_5477().string,
                    "currencyType" to currencyType
                )
                source.method_45068(message)
            } else {
                val failMessage = MessageManager.get(
                    "insufficientFunds",
                    "currencyType" to currencyType
                )
                source.method_45068(failMessage)
            }
        }
        return 1
    }

    // The notes of one kind a withdrawal may give: full stacks of 64 in a player's 36 inventory slots.
    private const val MAX_WITHDRAW_NOTES = 36 * 64

    /**
     * Gives a configured denomination and the currency's base material one shape, so
     * createWithdrawalStacks treats both alike; value is the worth of one item.
     */
    internal data class RuntimeDenomination(
        val value: BigDecimal,
        val materialId: String,
        val customModelData: Int,
        val name: String,
        val lore: List<String>,
        val matchOnlyMaterial: Boolean
    )

    /**
     * Splits amount greedily into items, largest value first, each taking as many whole items as
     * fit and passing the rest down. Example with denominations 100 and 10 plus the base 1: 275
     * gives 2, 7 and 5 items. Returns null for a non-positive amount, for too many items of one
     * value, or for a leftover fraction such as the 0.5 of 2.5.
     */
    private fun createWithdrawalStacks(amount: BigDecimal, currencyCfg: ConfigManager.EconomyConfig): List<class_1799>? {
        if (amount <= BigDecimal.ZERO) return null

        val denoms = mutableListOf<RuntimeDenomination>()
        currencyCfg.denominations?.forEach { d ->
            denoms.add(
                RuntimeDenomination(
                    value = d.value,
                    materialId = d.material,
                    customModelData = d.custommodeldata,
                    name = d.name,
                    lore = d.lore,
                    matchOnlyMaterial = d.matchOnlyMaterial
                )
            )
        }

        /**
         * The base material is always appended with value ONE, so any whole remainder can be paid
         * out. A configured denomination also worth 1 sorts ahead of it because the sort is
         * stable, which leaves the base a count of 0.
         */
        denoms.add(
            RuntimeDenomination(
                value = BigDecimal.ONE,
                materialId = currencyCfg.material,
                customModelData = currencyCfg.custommodeldata,
                name = currencyCfg.name,
                lore = currencyCfg.lore,
                matchOnlyMaterial = currencyCfg.matchOnlyMaterial
            )
        )

        /**
         * Dropping non-positive values also keeps divideAndRemainder from dividing by zero.
         */
        val sorted = denoms.filter { it.value > BigDecimal.ZERO }
            .sortedByDescending { it.value }
        if (sorted.isEmpty()) return null

        var remaining = amount
        val stacks = mutableListOf<class_1799>()

        for (d in sorted) {
            if (remaining <= BigDecimal.ZERO) break
            // divRem[0] is the whole quotient and divRem[1] the remainder: 75 by 10 gives 7 and 5.
            val divRem = remaining.divideAndRemainder(d.value)
            // More would be cut short by toInt, or build more notes than an inventory takes.
            if (divRem[0] > MAX_WITHDRAW_NOTES.toBigDecimal()) return null
            val count = divRem[0].toInt()
            remaining = divRem[1]
            // A value larger than what remains yields 0 and is skipped before any item lookup.
            if (count <= 0) continue
            val item = class_7923.field_41178.method_10223(class_2960.method_60654(d.materialId))
            var left = count
            while (left > 0) {
                // Each stack holds at most item.method_7882() items; with a cap of 64, a count of
                // 150 becomes 64, 64 and 22.
                val sz = if (left > item.method_7882()) item.method_7882() else left
                left -= sz
                val s = class_1799(item, sz)
                // Model data is attached only when positive. Name and lore go through
                // CustomColorParser.processAllFormats for every stack, and an empty lore list adds
                // no lore component.
                if (d.customModelData > 0) s.method_57379(
                    class_9334.field_49637,
                    class_9280(d.customModelData)
                )
                s.method_57379(class_9334.field_49631, CustomColorParser.processAllFormats(d.name))
                if(d.lore.isNotEmpty()){
                    s.method_57379(class_9334.field_49632, class_9290(d.lore.map { CustomColorParser.processAllFormats(it) }))
                }
                stacks.add(s)
            }
        }

        /**
         * Uses compareTo rather than equals, because BigDecimal.equals also compares scale and
         * would treat 0.0 and 0 as different.
         */
        if (remaining.compareTo(BigDecimal.ZERO) != 0) return null

        return stacks
    }

    /**
     * Uses the same stack splitting and component setup as the loop in createWithdrawalStacks, but
     * for one configured denomination and an exact item count; a count of 0 returns an empty list.
     */
    private fun createStacksForDenom(denom: ConfigManager.DenominationConfig, count: Int): List<class_1799> {
        val item = class_7923.field_41178.method_10223(class_2960.method_60654(denom.material))
        val stacks = mutableListOf<class_1799>()
        var remaining = count
        val max = item.method_7882()
        while (remaining > 0) {
            val sz = if (remaining > max) max else remaining
            remaining -= sz
            val s = class_1799(item, sz)
            if (denom.custommodeldata > 0) s.method_57379(
                class_9334.field_49637,
                class_9280(denom.custommodeldata)
            )
            s.method_57379(class_9334.field_49631, CustomColorParser.processAllFormats(denom.name))
            if (denom.lore.isNotEmpty()) {
                s.method_57379(class_9334.field_49632, class_9290(denom.lore.map { CustomColorParser.processAllFormats(it) }))
            }
            stacks.add(s)
        }
        return stacks
    }

    internal fun withdraw(context: CommandContext<class_2168>): Int {
        val amt = DoubleArgumentType.getDouble(context, "amount")
        val player = context.source.method_44023() ?: return 0
        val currencyType = StringArgumentType.getString(context, "currencyType")
        val amount = BigDecimal.valueOf(amt)
        if (amount <= BigDecimal.ZERO) {
            player.method_43496(MessageManager.get("noValid"))
            return 0
        }
        // This lookup is case-sensitive, unlike the ones in pay and deposit.
        val currencyCfg = ConfigManager.config.economy.find { it.currencyType == currencyType }
        if (currencyCfg == null) {
            player.method_43496(
                MessageManager.get("currencyNotFound", "currencyType" to currencyType)
            )
            return 0
        }
        if (!currencyCfg.withdraw) {
            player.method_43496(MessageManager.get("withdrawNotAllowed", "currencyType" to currencyType))
            return 0
        }
        // Funds are checked against the full amount before stacks are built. The balance is
        // written only after createWithdrawalStacks succeeds, so a rejected split leaves it
        // untouched.
        val balance = ConfigManager.getBalance(player.method_5667(), currencyType)
        if (balance < amount) {
            player.method_43496(MessageManager.get("withdrawFail", "currencyType" to currencyType))
            return 0
        }
        // A null result covers fractional amounts and too many items of one value, and both are
        // reported as noValid.
        val stacksToGive = createWithdrawalStacks(amount, currencyCfg)
        if (stacksToGive.isNullOrEmpty()) {
            player.method_43496(MessageManager.get("noValid"))
            return 0
        }
        ConfigManager.setBalance(player.method_5667(), balance.subtract(amount), currencyType)
        stacksToGive.forEach { stack -> player.method_31548().method_7398(stack) }
        player.method_43496(
            MessageManager.get(
                "withdrawSuccess",
                "amount" to ConfigManager.NumberFormatter.format(amount),
                "currencyType" to currencyType
            )
        )
        return 1
    }

    /**
     * Pays out an exact number of one chosen denomination instead of splitting an amount; only the
     * denominations list is searched, so the base material cannot be chosen here.
     */
    internal fun withdrawByType(context: CommandContext<class_2168>): Int {
        val player = context.source.method_44023() ?: return 0
        val currencyType = StringArgumentType.getString(context, "currencyType")
        val denomKey = StringArgumentType.getString(context, "denomination")
        val count = IntegerArgumentType.getInteger(context, "count")
        // count is limited to 1..MAX_WITHDRAW_NOTES, the same ceiling per value that the
        // amount-based withdrawal enforces.
        if (count <= 0 || count > MAX_WITHDRAW_NOTES) {
            player.method_43496(MessageManager.get("noValid"))
            return 0
        }

        val currencyCfg = ConfigManager.config.economy.find { it.currencyType == currencyType }
        if (currencyCfg == null) {
            player.method_43496(
                MessageManager.get("currencyNotFound", "currencyType" to currencyType)
            )
            return 0
        }
        if (!currencyCfg.withdraw) {
            player.method_43496(MessageManager.get("withdrawNotAllowed", "currencyType" to currencyType))
            return 0
        }

        val denoms = currencyCfg.denominations
        if (denoms.isNullOrEmpty()) {
            player.method_43496(MessageManager.get("noValid"))
            return 0
        }
        // A key matches a denomination's id ignoring case, or its value's plain string. Key 100
        // matches value 100 but not a value stored as 100.00, whose plain form is 100.00. The
        // first match in config order wins.
        val denom = denoms.find { d -> (d.id?.equals(denomKey, ignoreCase = true) == true) || d.value.toPlainString().equals(denomKey, ignoreCase = true) }
        if (denom == null) {
            player.method_43496(MessageManager.get("noValid"))
            return 0
        }

        // Value 50 with count 3 withdraws 150, and this total is checked against the balance
        // before anything is written.
        val total = denom.value.multiply(BigDecimal(count))
        val balance = ConfigManager.getBalance(player.method_5667(), currencyType)
        if (balance < total) {
            player.method_43496(MessageManager.get("insufficientFunds", "currencyType" to currencyType))
            return 0
        }

        val stacks = createStacksForDenom(denom, count)
        ConfigManager.setBalance(player.method_5667(), balance.subtract(total), currencyType)
        stacks.forEach { s -> player.method_31548().method_7398(s) }
        player.method_43496(
            MessageManager.get(
                "withdrawSuccess",
                "amount" to ConfigManager.NumberFormatter.format(total),
                "currencyType" to currencyType
            )
        )
        return 1
    }

    /**
     * Matching ignores case, and the config's own currencyType is passed on so the stored balance
     * key uses the canonical spelling.
     */
    internal fun deposit(context: CommandContext<class_2168>): Int {
        val player = context.source.method_44023() ?: return 0
        val currencyType = StringArgumentType.getString(context, "currencyType")
        val currency = ConfigManager.config.economy.firstOrNull { it.currencyType.equals(currencyType, true) }
        if (currency == null) {
            player.method_43496(
                MessageManager.get("currencyNotFound", "currencyType" to currencyType)
            )
            return 0
        }
        var totalAmount = BigDecimal.ZERO

        // Offers each non-empty stack in method_31548().field_7547 with its full count. Stacks
        // that are not this currency's items return null and are skipped, while each matching
        // stack shrinks and updates the balance as the walk goes.
        player.method_31548().field_7547.forEach { stack ->
            if (stack.method_7960()) return@forEach
            val depositResult = depositStack(player, currency.currencyType, stack, stack.method_7947()) ?: return@forEach
            totalAmount = totalAmount.add(depositResult.value)
        }
        // A zero total means nothing matched, and since depositStack writes only on a match, no
        // balance changed.
        if (totalAmount <= BigDecimal.ZERO) {
            player.method_43496(MessageManager.get("noValid"))
            return 0
        }
        player.method_43496(
            MessageManager.get(
                "depositSuccess",
                "amount" to ConfigManager.NumberFormatter.format(totalAmount),
                "currencyType" to currency.currencyType
            )
        )
        return 1
    }

    /**
     * Outcome of one depositStack call: the items taken and the value credited.
     */
    data class DepositResult(val items: Int, val value: BigDecimal)

    // ---------- Offline functions ----------
    internal fun setBalanceOffline(ctx: CommandContext<class_2168>): Int {
        /**
         * Resolves the name to a UUID through method_3793().method_14515, and a null at any step
         * replies playerNotFound. The amount replaces the balance as given and is reported with
         * the addBalance message.
         */
        val name     = StringArgumentType.getString(ctx, "player")
        val amount   = BigDecimal.valueOf(DoubleArgumentType.getDouble(ctx, "amount"))
        val currency = StringArgumentType.getString(ctx, "currencyType")

        val uuid = ctx.source.method_9211().method_3793()?.method_14515(name)?.orElse(null)?.id
        if (uuid == null) {
            ctx.source.method_45068(MessageManager.get("playerNotFound", "player" to name))
            return 0
        }

        ConfigManager.setBalance(uuid, amount, currency)

        ctx.source.method_45068(
            MessageManager.get(
                "addBalance",
                "amount"    to ConfigManager.NumberFormatter.format(amount),
                "player"    to name,
                "currencyType" to currency
            )
        )
        return 1
    }

    internal fun setBalance(ctx: CommandContext<class_2168>): Int {
        // A CommandSyntaxException from method_9315 is not caught here, so it passes to the
        // Brigadier dispatcher.
        val player   = class_2186.method_9315(ctx, "player")
        val amount   = BigDecimal.valueOf(DoubleArgumentType.getDouble(ctx, "amount"))
        val currency = StringArgumentType.getString(ctx, "currencyType")

        // Writes the amount directly in place of the old balance, with no sign check.
        ConfigManager.setBalance(player.method_5667(), amount, currency)
        ctx.source.method_45068(
            MessageManager.get(
                "addBalance",
                "amount"    to ConfigManager.NumberFormatter.format(amount),
                "player"    to player.method_5477().string,
                "currencyType" to currency
            )
        )
        return 1
    }

/* ---------- balance ---------- */
    internal fun showOfflineBalance(ctx: CommandContext<class_2168>): Int {
        // Shows one currency for a player resolved by name, as in setBalanceOffline; the symbol
        // comes from ConfigManager.getCurrencySymbol, since no config entry is looked up here.
        val name = StringArgumentType.getString(ctx, "player")
        val currency = StringArgumentType.getString(ctx, "currencyType")

        val uuid = ctx.source.method_9211().method_3793()
            ?.method_14515(name)
            ?.orElse(null)?.id
        if (uuid == null) {
            ctx.source.method_45068(MessageManager.get("playerNotFound", "player" to name))
            return 0
        }

        val balance = ConfigManager.getBalance(uuid, currency)
        ctx.source.method_45068(
            MessageManager.get(
                "currencyLineFormat",
                "currency" to currency,
                "amount" to ConfigManager.NumberFormatter.format(balance),
                "symbol" to ConfigManager.getCurrencySymbol(currency)
            )
        )
        return 1
    }

    /* ---------- add ---------- */
    internal fun addOfflineBalance(ctx: CommandContext<class_2168>): Int {
        val name = StringArgumentType.getString(ctx, "player")
        val amount = BigDecimal.valueOf(DoubleArgumentType.getDouble(ctx, "amount"))
        val currency = StringArgumentType.getString(ctx, "currencyType")

        val uuid = ctx.source.method_9211().method_3793()
            ?.method_14515(name)
            ?.orElse(null)?.id
        if (uuid == null) {
            ctx.source.method_45068(MessageManager.get("playerNotFound", "player" to name))
            return 0
        }

        // Reads, adds and writes back in two ConfigManager calls, adding the amount as given.
        val old = ConfigManager.getBalance(uuid, currency)
        val newBalance = old.add(amount)

        ConfigManager.setBalance(uuid, newBalance, currency)

        ctx.source.method_45068(
            MessageManager.get(
                "addBalance",
                "amount" to ConfigManager.NumberFormatter.format(amount),
                "player" to name,
                "currencyType" to currency
            )
        )
        return 1
    }

    /* ---------- remove ---------- */
    internal fun removeOfflineBalance(ctx: CommandContext<class_2168>): Int {
        val name = StringArgumentType.getString(ctx, "player")
        val amount = BigDecimal.valueOf(DoubleArgumentType.getDouble(ctx, "amount"))
        val currency = StringArgumentType.getString(ctx, "currencyType")

        val uuid = ctx.source.method_9211().method_3793()
            ?.method_14515(name)
            ?.orElse(null)?.id
        if (uuid == null) {
            ctx.source.method_45068(MessageManager.get("playerNotFound", "player" to name))
            return 0
        }

        val current = ConfigManager.getBalance(uuid, currency)
        // A stored balance below the amount, such as 40 against 50, is refused and left unchanged.
        if (current < amount) {
            ctx.source.method_45068(
                MessageManager.get("insufficientFunds", "currencyType" to currency)
            )
            return 0
        }

        val newBalance = current.subtract(amount)

        ConfigManager.setBalance(uuid, newBalance, currency)

        ctx.source.method_45068(
            MessageManager.get(
                "removeBalance",
                "amount" to ConfigManager.NumberFormatter.format(amount),
                "player" to name,
                "currencyType" to currency
            )
        )
        return 1
    }

    /**
     * Renames one currency everywhere: it replaces the config entry, saves, migrates stored
     * balances, then updates the menu, deposit and deposit block configs and the renamed-types
     * map.
     */
    internal fun renameCurrency(context: CommandContext<class_2168>): Int {
        val source = context.source
        val oldType = StringArgumentType.getString(context, "oldCurrency")
        val newType = StringArgumentType.getString(context, "newCurrency")
        // The comparison ignores case, so a rename that changes only letter case is refused.
        if (oldType.equals(newType, ignoreCase = true)) {
            source.method_45068(MessageManager.get("renameSameCurrencyType"))
            return 0
        }

        val list = ConfigManager.config.economy
        val idx = list.indexOfFirst { it.currencyType.equals(oldType, ignoreCase = true) }
        if (idx == -1) {
            source.method_45068(MessageManager.get("currencyNotFound", "currencyType" to oldType))
            return 0
        }

        // prevent rename into an existing currency (case-insensitive)
        if (list.any { it.currencyType.equals(newType, ignoreCase = true) }) {
            source.method_45068(MessageManager.get("currencyAlreadyExists", "currencyType" to newType))
            return 0
        }

        // The entry is replaced at the same index, so the currency keeps its position, and the
        // economy list has to allow that assignment.
        val old = list[idx]
        // create copy with new currencyType
        val newCfg = old.copy(currencyType = newType)
        list[idx] = newCfg
        // The config is saved before balances are migrated, and whatever renameCurrencyType
        // returns is shown as migrated in renameSuccess.
        ConfigManager.saveConfig()

        val migrated = ConfigManager.renameCurrencyType(oldType, newType)

        // Update other config references
        org.rensalix.beconomy.config.MenuConfigManager.renameCurrency(oldType, newType)
        org.rensalix.beconomy.config.DepositConfigManager.renameCurrency(oldType, newType)
        DepositBlockManager.renameCurrency(oldType, newType)
        // Update renamed currency types map (any entries pointing to oldType -> newType)
        val renamed = CustomManager.renamedCurrencyTypes
        // Aliases that point at oldType are redirected first, then oldType itself becomes a
        // lowercase key. After renaming a to b and then b to c, both a and b map to c.
        renamed.entries.forEach { e -> if (e.value.equals(oldType, ignoreCase = true)) e.setValue(newType) }
        // Also map oldType -> newType
        renamed[oldType.lowercase()] = newType

        source.method_45068(
            MessageManager.get("renameSuccess", "migrated" to migrated.toString(), "old" to oldType, "new" to newType)
        )
        return 1
    }

    /**
     * Returns the worth of one item of the stack in the given currency, or null if it is not one.
     * Denominations are tried in config order and the first match wins; only then is the base
     * material tried, worth ONE.
     */
    internal fun getDenominationValue(stack: class_1799, currencyType: String): BigDecimal? {
        val cfg = ConfigManager.config.economy.find {
            it.currencyType.equals(currencyType, ignoreCase = true)
        } ?: return null

        val denoms = cfg.denominations ?: emptyList()
        // First, check denominations
        for (d in denoms) {
            val item = class_7923.field_41178.method_10223(class_2960.method_60654(d.material))
            if (stack.method_7909() != item) continue
            // When matchOnlyMaterial is set, a material match alone decides. Otherwise a
            // configured model data of 0 accepts any stack, and a positive one must equal the
            // stack's value; a stack without the component gives null, fails to match 5, and the
            // search goes on.
            if (d.matchOnlyMaterial) return d.value
            val cmd = stack.method_57824(class_9334.field_49637)?.comp_2382()
            if (d.custommodeldata == 0 || cmd == d.custommodeldata) return d.value
        }

        // Then, check base currency material
        val baseItem = class_7923.field_41178.method_10223(class_2960.method_60654(cfg.material))
        if (stack.method_7909() != baseItem) return null
        if (cfg.matchOnlyMaterial) return BigDecimal.ONE
        val baseCmd = stack.method_57824(class_9334.field_49637)?.comp_2382()
        return if (cfg.custommodeldata == 0 || baseCmd == cfg.custommodeldata) BigDecimal.ONE else null
    }

    /**
     * Takes count items from the stack and credits their value; unit 10 with count 12 credits 120.
     * An empty stack, a count outside 1..stack count, an unknown currency or a non-currency item
     * gives null before anything changes.
     */
    internal fun depositStack(player: class_3222, currencyType: String, stack: class_1799, count: Int): DepositResult? {
        if (stack.method_7960() || count <= 0 || count > stack.method_7947()) return null

        val currency = ConfigManager.config.economy.find {
            it.currencyType.equals(currencyType, ignoreCase = true)
        } ?: return null

        val unitValue = getDenominationValue(stack, currency.currencyType) ?: return null
        if (unitValue <= BigDecimal.ZERO) return null

        val depositValue = unitValue * count.toBigDecimal()
        if (depositValue <= BigDecimal.ZERO) return null

        val oldBalance = ConfigManager.getBalance(player.method_5667(), currency.currencyType)
        // The stack is shrunk by method_7934 before the balance read just above is written back
        // with the added value.
        stack.method_7934(count)
        ConfigManager.setBalance(player.method_5667(), oldBalance.add(depositValue), currency.currencyType)
        return DepositResult(items = count, value = depositValue)
    }

    /**
     * Runs once per configured currency. With localSave, each currency lacking data calls
     * initializeUserData, which takes no currency argument. With databaseSave, a missing entry is
     * created and set to balanceStart.
     */
    internal fun initializePlayerData(player: class_3222) {
        val playerUUID = player.method_5667()
        ConfigManager.config.economy.forEach { economy ->
            val currencyType = economy.currencyType
            // Initialize local data if missing
            if (ConfigManager.config.localSave) {
                if (!ConfigManager.hasUserData(playerUUID, currencyType)) {
                    ConfigManager.initializeUserData(playerUUID)
                }
            }

            // Initialize data in database if missing
            if (ConfigManager.config.databaseSave) {
                val adapter = DatabaseManager.adapter
                // A null adapter only prints a notice, once per currency, and does not stop the
                // remaining currencies.
                if (adapter != null) {
                    if (!adapter.hasUserData(playerUUID, currencyType)) {
                        adapter.initializeUserData(playerUUID, currencyType)
                        // Set starting balance
                        adapter.setBalance(playerUUID, economy.balanceStart, currencyType)
                    }
                } else {
                    println("[BEconomy] Database adapter not initialized. Skipping database initialization for $playerUUID.")
                }
            }
        }
    }

    /**
     * ConfigManager must reload first, because DepositConfigManager.reloadAll receives the freshly
     * loaded economy list. Bars are refreshed last, for each player in method_14571, so they use
     * the reloaded bar config.
     */
    internal fun reloadConfig(context: CommandContext<class_2168>): Int {
        // Reload all configuration files
        org.rensalix.beconomy.config.ConfigManager.reloadConfig()
        org.rensalix.beconomy.config.MessageManager.load()
        // Reload bar configuration
        BarConfigManager.reload()
        // Reload deposit configurations
        DepositConfigManager.reloadAll(org.rensalix.beconomy.config.ConfigManager.config.economy)
        // Reload deposit blocks
        DepositBlockManager.reload()
        // Update bars for all online players
        val server = context.source.method_9211()
        val players = server.method_3760().method_14571()
        players.forEach { p ->
            BarManager.updatePlayer(p)
        }

        // Send confirmation message to the command executor
        context.source.method_45068(MessageManager.get("configReloadSuccess"))
        return 1
    }
}
