/*
 * Registers chat commands that open a per-economy deposit menu, builds that menu's title and items
 * from config with placeholder text, and carries out the actions configured on its buttons.
 * registerCommands checks and registers aliases, and each command looks its economy up again when
 * run before calling openDepositMenu. openDepositMenu validates size, slots and item types,
 * creates a DepositState, and hands the built items and a DepositMenuInteraction to
 * openDepositGui. That one DepositState is read by buildTitle, buildItems, refresh and
 * executeAction, so totals added by a "deposit_all" action appear in placeholders once refresh
 * redraws the menu.
 */
package org.rensalix.beconomy.manager

import com.mojang.brigadier.CommandDispatcher
import java.math.BigDecimal
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_3419
import net.minecraft.class_3902
import net.minecraft.class_5250
import net.minecraft.class_7923
import net.minecraft.class_9280
import net.minecraft.class_9290
import net.minecraft.class_9334
import org.rensalix.beconomy.api.BEconomy
import org.rensalix.beconomy.config.ConfigManager
import org.rensalix.beconomy.config.DepositConfigManager
import org.rensalix.beconomy.utils.CustomColorParser
import org.rensalix.beconomy.utils.GuiItem
import org.rensalix.beconomy.utils.openDepositGui
import org.rensalix.beconomy.utils.updateOpenDepositGui

object DepositManager {

    /**
     * Running totals for one opened menu, both starting at zero. executeAction adds only
     * successful deposit_all results to them, and they feed the %deposited_amount%,
     * %raw_deposited_amount% and %deposited_items% placeholders.
     */
    internal data class DepositState(
        var depositedItems: Int = 0,
        var depositedValue: BigDecimal = BigDecimal.ZERO
    )

    /**
     * Registers the configured deposit command aliases of every economy,
     * skipping invalid, duplicate and already registered names.
     */
    internal fun registerCommands(dispatcher: CommandDispatcher<class_2168>) {
        /**
         * Holds normalized aliases across all economies, so an alias configured for two currencies
         * is registered only for the first economy in config order.
         */
        val registeredAliases = linkedSetOf<String>()

        for (economy in ConfigManager.config.economy) {
            // Uses get without the load fallback that openDepositMenu has, so an economy with no
            // deposit config available here gets no commands.
            val config = DepositConfigManager.get(economy.currencyType) ?: continue
            val commandConfig = config.commands

            if (!commandConfig.enabled) continue

            for (configuredAlias in commandConfig.aliases) {
                // Example: " /Deposit " becomes "deposit"; every check below and the registered
                // literal use this form.
                val alias = configuredAlias.trim().removePrefix("/").lowercase()

                if (alias.isBlank() || alias.contains(" ")) {
                    println(
                        "[BEconomy] Invalid deposit command alias '$configuredAlias' for '${economy.currencyType}'."
                    )
                    continue
                }

                // add returns false when the alias is already in the set, which marks it as a
                // duplicate.
                if (!registeredAliases.add(alias)) {
                    println(
                        "[BEconomy] Duplicate deposit command alias '/$alias' for '${economy.currencyType}'."
                    )
                    continue
                }

                // Looks only at the dispatcher root, so a name registered before this call is
                // skipped rather than merged with it.
                if (dispatcher.root.getChild(alias) != null) {
                    println(
                        "[BEconomy] Deposit command alias '/$alias' for '${economy.currencyType}' conflicts with an existing command."
                    )
                    continue
                }

                // Resolved once at registration. Example: "beconomy.deposit.%currencyType%" with
                // currency "Gold" becomes "beconomy.deposit.gold".
                val permission = resolvePermission(
                    commandConfig.permission,
                    economy.currencyType
                )

                dispatcher.register(
                    class_2170.method_9247(alias)
                        .requires { source ->
                            val player = source.method_44023() ?: return@requires false
                            // A source whose method_44023 is null fails the requirement outright,
                            // and the command is never offered to it.
                            PermManager.hasPermission(player, permission, 2)
                        }
                        .executes { context ->
                            val player = context.source.method_44023() ?: return@executes 0
                            // The economy and deposit config are looked up again at run time
                            // instead of reusing the captured ones. If a later config no longer
                            // has this currency, or has the menu or its commands disabled, the
                            // command returns 0 and opens nothing.
                            val currentEconomy = ConfigManager.config.economy.firstOrNull {
                                it.currencyType.equals(economy.currencyType, ignoreCase = true)
                            } ?: return@executes 0
                            val currentConfig = DepositConfigManager.get(
                                currentEconomy.currencyType
                            ) ?: return@executes 0

                            if (
                                !currentConfig.enabled ||
                                !currentConfig.commands.enabled
                            ) return@executes 0

                            // Returns 1 only when openDepositMenu actually opened the menu.
                            if (openDepositMenu(player, currentEconomy.currencyType)) 1 else 0
                        }
                )
            }
        }
    }

    /**
     * Builds and opens the configured deposit menu.
     */
    internal fun openDepositMenu(
        player: class_3222,
        currencyType: String
    ): Boolean {
        // Matched case-insensitively. Later lookups use the economy's own spelling of
        // currencyType.
        val economy = ConfigManager.config.economy.firstOrNull {
            it.currencyType.equals(currencyType, ignoreCase = true)
        } ?: return false

        // Falls back to load when nothing is cached, so the menu can still open for a currency
        // whose config was not available when commands were registered.
        val depositConfig = DepositConfigManager.get(economy.currencyType)
            ?: DepositConfigManager.load(economy.currencyType)

        if (!depositConfig.enabled) return false

        // The size must be a multiple of 9 from 9 to 54. For example, 45 is kept, while 30 or 63
        // log a warning and fall back to 27.
        val size = if (
            depositConfig.size in 9..54 &&
            depositConfig.size % 9 == 0
        ) {
            depositConfig.size
        } else {
            println(
                "[BEconomy] Invalid deposit GUI size '${depositConfig.size}' for '${economy.currencyType}'. Using 27."
            )
            27
        }

        // Parsed against the final size and kept as a set for membership checks. Fillers and items
        // never occupy these slots.
        val depositSlots = GuiManager
            .parseSlots(depositConfig.depositSlots, size)
            .toSet()

        // Warns only when slots were listed but none parsed. An empty list quietly means no
        // deposit slots, and the menu still opens.
        if (depositConfig.depositSlots.isNotEmpty() && depositSlots.isEmpty()) {
            println(
                "[BEconomy] Deposit GUI for '${economy.currencyType}' has no valid deposit slots."
            )
        }

        // Keeps only types "item" and "button", ignoring case and surrounding spaces. This
        // filtered list is also passed to the interaction and to refreshes, so rejected entries
        // are never drawn and never matched by getItemAtSlot.
        val validItems = depositConfig.items.filter { item ->
            val type = item.type.trim().lowercase()
            val valid = type == "item" || type == "button"

            if (!valid) {
                println(
                    "[BEconomy] Invalid deposit GUI item type '${item.type}' for '${economy.currencyType}'."
                )
            }

            valid
        }

        // This loop and the next one only log warnings and change nothing. Fillers are checked
        // here even when fillersEnabled is false.
        depositConfig.fillers.forEach { filler ->
            if (
                filler.slots.isNotEmpty() &&
                GuiManager.parseSlots(filler.slots, size).isEmpty()
            ) {
                println(
                    "[BEconomy] Deposit GUI filler has no valid slots for '${economy.currencyType}'."
                )
            }
        }

        validItems.forEach { item ->
            if (
                item.slots.isNotEmpty() &&
                GuiManager.parseSlots(item.slots, size).isEmpty()
            ) {
                println(
                    "[BEconomy] Deposit GUI item '${item.name}' has no valid slots for '${economy.currencyType}'."
                )
            }
        }

        // Created before the title and items so the first render and the interaction share the
        // same instance.
        val state = DepositState()
        val title = buildTitle(depositConfig, player, economy, state)

        openDepositGui(
            player = player,
            title = title,
            guiItems = buildItems(
                size = size,
                player = player,
                economy = economy,
                state = state,
                depositConfig = depositConfig,
                validItems = validItems,
                depositSlots = depositSlots
            ),
            inventorySize = size,
            currencyType = economy.currencyType,
            depositSlots = depositSlots,
            behavior = depositConfig.behavior,
            interaction = DepositMenuInteraction(
                state,
                economy,
                depositConfig,
                player,
                size,
                validItems,
                depositSlots
            )
        )

        return true
    }

    private fun buildItems(
        size: Int,
        player: class_3222,
        economy: ConfigManager.EconomyConfig,
        state: DepositState,
        depositConfig: DepositConfigManager.DepositConfig,
        validItems: List<DepositConfigManager.ItemConfig>,
        depositSlots: Set<Int>
    ): List<GuiItem> {
        // Indexed by slot so later writes can replace or be blocked by earlier ones. Slots left
        // null are dropped on return.
        val guiItems = MutableList<GuiItem?>(size) { null }
        // Computed once per build, so every stack in one build shows the same balance snapshot.
        val replacements = getReplacements(player, economy, state)

        // Fillers go in first, the first filler to claim a slot keeps it, and deposit slots never
        // receive a filler.
        if (depositConfig.fillersEnabled) {
            depositConfig.fillers.forEach { filler ->
                val stack = createFiller(filler, player, economy, replacements)
                    ?: return@forEach

                GuiManager.parseSlots(filler.slots, size).forEach { slot ->
                    if (slot in depositSlots) return@forEach
                    if (guiItems[slot] != null) return@forEach
                    // Each slot gets its own method_7972() result from the single stack built for
                    // this filler.
                    guiItems[slot] = GuiItem(stack.method_7972(), slot)
                }
            }
        }

        // Items are written after fillers without the null check, so an item replaces a filler in
        // the same slot and a later item replaces an earlier one. This matches getItemAtSlot,
        // which searches in reverse.
        validItems.forEach { item ->
            val stack = createItem(item, player, economy, replacements)
                ?: return@forEach

            GuiManager.parseSlots(item.slots, size).forEach { slot ->
                if (slot !in depositSlots) {
                    guiItems[slot] = GuiItem(stack.method_7972(), slot)
                }
            }
        }

        // Removing nulls leaves unfilled slots and deposit slots empty; each GuiItem carries its
        // own slot index.
        return guiItems.filterNotNull()
    }

    private fun buildTitle(
        depositConfig: DepositConfigManager.DepositConfig,
        player: class_3222,
        economy: ConfigManager.EconomyConfig,
        state: DepositState
    ): class_5250 {
        // Placeholders are replaced first, then formats are processed, then
        // style.method_10978(false) is applied. Item names and lore lines follow the same order.
        return CustomColorParser
            .processAllFormats(
                replacePlaceholders(
                    depositConfig.title,
                    getReplacements(player, economy, state)
                ),
                player
            )
            .method_27694 { style -> style.method_10978(false) }
    }

    /**
     * Rebuilds the title and all items from the current state, using the depositConfig and
     * validItems captured when the menu opened rather than re-reading DepositConfigManager. The
     * size is passed as expectedSize.
     */
    internal fun refresh(
        player: class_3222,
        size: Int,
        economy: ConfigManager.EconomyConfig,
        state: DepositState,
        depositConfig: DepositConfigManager.DepositConfig,
        validItems: List<DepositConfigManager.ItemConfig>,
        depositSlots: Set<Int>
    ) {
        updateOpenDepositGui(
            player = player,
            newItems = buildItems(
                size = size,
                player = player,
                economy = economy,
                state = state,
                depositConfig = depositConfig,
                validItems = validItems,
                depositSlots = depositSlots
            ),
            title = buildTitle(depositConfig, player, economy, state),
            expectedSize = size
        )
    }

    /**
     * Returns the last configured item covering a non-deposit slot, or null.
     */
    internal fun getItemAtSlot(
        items: List<DepositConfigManager.ItemConfig>,
        slot: Int,
        size: Int,
        depositSlots: Set<Int>
    ): DepositConfigManager.ItemConfig? {
        // A deposit slot never resolves to an item, even if an item lists it, which matches
        // buildItems skipping those slots.
        if (slot in depositSlots) return null
        // Searching in reverse makes the last matching item win. For example, if items A and B
        // both list slot 13, B is the one drawn and the one returned. Slots are parsed again for
        // each item on every lookup.
        return items.asReversed().firstOrNull { item ->
            slot in GuiManager.parseSlots(item.slots, size)
        }
    }

    /**
     * Executes one configured action, then closes if requested.
     */
    internal fun executeAction(
        action: DepositConfigManager.ActionConfig,
        player: class_3222,
        economy: ConfigManager.EconomyConfig,
        behavior: DepositConfigManager.BehaviorConfig,
        state: DepositState,
        refresh: () -> Unit
    ) {
        // The action's sound plays before the action runs, whatever its type, even for an unknown
        // one.
        playSound(action.sound, player, economy)
        var closed = false

        // The type is trimmed and lowercased, so " Deposit_All " matches "deposit_all".
        when (action.type.trim().lowercase()) {

            "deposit_all" -> {
                val result = depositAll(
                    player,
                    economy.currencyType,
                    behavior.depositAllIncludesHotbar
                )

                if (result != null) {
                    state.depositedItems += result.items
                    state.depositedValue = state.depositedValue
                        .add(result.value)

                    // The feedback config is fetched here with !! instead of being passed in. A
                    // deposit config must therefore be cached for this currency when the action
                    // runs.
                    val depositConfig = DepositConfigManager.get(
                        economy.currencyType
                    )!!

                    sendDepositFeedback(
                        player = player,
                        economy = economy,
                        state = state,
                        feedback = depositConfig.feedback,
                        result = result,
                        success = true
                    )
                    // Refreshing only after a success makes the balance and deposited placeholders
                    // show the new totals. A failed deposit sends feedback but leaves the menu as
                    // it was.
                    refresh()
                } else {
                    val depositConfig = DepositConfigManager.get(
                        economy.currencyType
                    )!!

                    sendDepositFeedback(
                        player = player,
                        economy = economy,
                        state = state,
                        feedback = depositConfig.feedback,
                        result = null,
                        success = false
                    )
                }
            }

            "refresh" -> refresh()

            "console_command" ->
                executeConsoleCommand(action, player, economy, state)

            "player_command" ->
                executePlayerCommand(action, player, economy, state)

            "close" -> {
                // Setting the flag keeps the closeAfterAction branch below from calling
                // method_7346 a second time.
                closed = true
                player.method_7346()
            }

            "", "none" -> Unit

            else -> println(
                "[BEconomy] Unknown deposit GUI action '${action.type}' for '${economy.currencyType}'."
            )
        }

        // Applies after every other type, including unknown types and failed deposits.
        if (!closed && action.closeAfterAction) {
            player.method_7346()
        }
    }

    /**
     * Walks every index of field_7547 and passes each stack for which method_7960 is false, with
     * its full method_7947 count, to EcoManager.depositStack. It sums the items and value that
     * each call reports.
     */
    private fun depositAll(
        player: class_3222,
        currencyType: String,
        includeHotbar: Boolean
    ): EcoManager.DepositResult? {
        var totalItems = 0
        var totalValue = BigDecimal.ZERO
        val inventorySize = player.method_31548().field_7547.size

        for (slot in 0 until inventorySize) {
            // Indices 0 through 8 are skipped when the hotbar is excluded.
            if (!includeHotbar && slot in 0..8) continue

            val stack = player.method_31548().method_5438(slot)
            if (stack.method_7960()) continue

            // A null result skips the slot and adds nothing to the totals.
            val result = EcoManager.depositStack(
                player,
                currencyType,
                stack,
                stack.method_7947()
            ) ?: continue

            totalItems += result.items
            totalValue = totalValue.add(result.value)

            // The same stack object is checked again after depositStack. If method_7960 is now
            // true, the slot is set to field_8037.
            if (stack.method_7960()) {
                player.method_31548().method_5447(
                    slot,
                    class_1799.field_8037
                )
            }
        }

        // Both totals must be positive. For example, 5 items worth 0 make this return null, and
        // the calls that follow are skipped.
        if (totalItems <= 0 || totalValue <= BigDecimal.ZERO) {
            return null
        }

        player.method_31548().method_5431()
        player.field_7512.method_7623()
        return EcoManager.DepositResult(totalItems, totalValue)
    }

    /**
     * Runs the action's command with player.method_5671() as the source. executeConsoleCommand
     * follows the same steps but uses the server's method_3739 source.
     */
    private fun executePlayerCommand(
        action: DepositConfigManager.ActionConfig,
        player: class_3222,
        economy: ConfigManager.EconomyConfig,
        state: DepositState
    ) {
        // Checked before substitution. The second check below also skips a command that becomes
        // blank once placeholders are replaced and the result is trimmed.
        if (action.value.isBlank()) return

        val command = replacePlaceholders(
            action.value,
            getReplacements(player, economy, state)
        ).trim()

        if (command.isBlank()) return

        // Any exception is caught and logged, so a failing command does not stop the action or the
        // close that may follow.
        runCatching {
            player.field_13995
                .method_3734()
                .method_44252(player.method_5671(), command)
        }.onFailure { error ->
            println(
                "[BEconomy] Failed deposit player_command '$command' for '${economy.currencyType}': ${error.message}"
            )
        }
    }

    private fun executeConsoleCommand(
        action: DepositConfigManager.ActionConfig,
        player: class_3222,
        economy: ConfigManager.EconomyConfig,
        state: DepositState
    ) {
        if (action.value.isBlank()) return

        val command = replacePlaceholders(
            action.value,
            getReplacements(player, economy, state)
        ).trim()

        if (command.isBlank()) return

        // The command comes from the same placeholder substitution, but it runs with
        // field_13995.method_3739() as its source instead of the player's.
        runCatching {
            player.field_13995
                .method_3734()
                .method_44252(
                    player.field_13995.method_3739(),
                    command
                )
        }.onFailure { error ->
            println(
                "[BEconomy] Failed deposit console_command '$command' for '${economy.currencyType}': ${error.message}"
            )
        }
    }

    private fun createFiller(
        config: DepositConfigManager.FillerConfig,
        player: class_3222,
        economy: ConfigManager.EconomyConfig,
        replacements: Map<String, String>
    ): class_1799? {
        // Returns null when the material cannot be resolved, and buildItems then skips this filler
        // in every slot.
        val stack = createBaseStack(
            config.material,
            economy.currencyType,
            "deposit filler"
        ) ?: return null

        applyStackDisplay(
            stack = stack,
            player = player,
            name = config.name,
            lore = config.lore,
            customModelData = config.customModelData,
            glow = config.glow,
            hideAdditionalTooltip = config.hideAdditionalTooltip,
            hideTooltip = config.hideTooltip,
            replacements = replacements
        )
        return stack
    }

    private fun createItem(
        config: DepositConfigManager.ItemConfig,
        player: class_3222,
        economy: ConfigManager.EconomyConfig,
        replacements: Map<String, String>
    ): class_1799? {
        val stack = createBaseStack(
            config.material,
            economy.currencyType,
            "deposit item"
        ) ?: return null

        applyStackDisplay(
            stack = stack,
            player = player,
            name = config.name,
            lore = config.lore,
            customModelData = config.customModelData,
            glow = config.glow,
            hideAdditionalTooltip = config.hideAdditionalTooltip,
            hideTooltip = config.hideTooltip,
            replacements = replacements
        )
        return stack
    }

    private fun createBaseStack(
        materialId: String,
        currencyType: String,
        source: String
    ): class_1799? {
        // runCatching turns a parse exception into null, which is reported as an invalid material.
        val id = runCatching {
            class_2960.method_60654(materialId.trim())
        }.getOrNull()

        if (id == null) {
            println(
                "[BEconomy] Invalid material '$materialId' in $source for '$currencyType'."
            )
            return null
        }

        val item = class_7923.field_41178.method_17966(id).orElse(null)

        // A registry result equal to field_8162 is treated the same as a missing one and logged as
        // an unknown material.
        if (item != null && item != class_1802.field_8162) {
            return class_1799(item)
        }

        println(
            "[BEconomy] Unknown material '$materialId' in $source for '$currencyType'."
        )
        return null
    }

    private fun applyStackDisplay(
        stack: class_1799,
        player: class_3222,
        name: String,
        lore: List<String>,
        customModelData: Int?,
        glow: Boolean,
        hideAdditionalTooltip: Boolean,
        hideTooltip: Boolean,
        replacements: Map<String, String>
    ) {
        // The name is always set, even when it is blank. Placeholders are replaced before formats
        // are processed.
        val itemName = CustomColorParser.processAllFormats(
            replacePlaceholders(name, replacements),
            player
        )
        stack.method_57379(
            class_9334.field_49631,
            itemName.method_27694 { style -> style.method_10978(false) }
        )

        // Only positive values are applied. Null or 0 leaves that component unset.
        if (customModelData != null && customModelData > 0) {
            stack.method_57379(
                class_9334.field_49637,
                class_9280(customModelData)
            )
        }

        // Each lore line is substituted, formatted and styled on its own. An empty list leaves the
        // component unset.
        if (lore.isNotEmpty()) {
            val loreLines = lore.map { rawLine ->
                CustomColorParser
                    .processAllFormats(replacePlaceholders(rawLine, replacements), player)
                    .method_27694 { style -> style.method_10978(false) }
            }
            stack.method_57379(class_9334.field_49632, class_9290(loreLines))
        }

        if (glow) stack.method_57379(class_9334.field_49641, true)
        if (hideAdditionalTooltip) {
            stack.method_57379(class_9334.field_49638, class_3902.field_17274)
        }
        if (hideTooltip) {
            stack.method_57379(class_9334.field_50074, class_3902.field_17274)
        }
    }

    internal fun sendDepositFeedback(
        player: class_3222,
        economy: ConfigManager.EconomyConfig,
        state: DepositState,
        feedback: DepositConfigManager.FeedbackConfig,
        result: EcoManager.DepositResult?,
        success: Boolean
    ) {
        // The sound is chosen by success and plays even when the message turns out to be blank.
        playSound(
            if (success) feedback.successSound else feedback.invalidSound,
            player,
            economy
        )

        val message = if (success) feedback.successMessage else feedback.invalidMessage
        if (message.isBlank()) return

        // Adds three result-based placeholders to the standard ones. On failure, %amount% is a
        // formatted zero and both %raw_amount% and %items% are "0".
        val replacements = getReplacements(player, economy, state).toMutableMap()
        val value = result?.value ?: BigDecimal.ZERO
        replacements["%amount%"] = ConfigManager.NumberFormatter.format(value)
        // toPlainString avoids exponent notation, so a value of 1E+3 is written as "1000".
        replacements["%raw_amount%"] = result?.value?.toPlainString() ?: "0"
        replacements["%items%"] = (result?.items ?: 0).toString()

        player.method_43496(
            CustomColorParser.processAllFormats(
                replacePlaceholders(message, replacements),
                player
            )
        )
    }

    private fun playSound(
        config: DepositConfigManager.SoundConfig?,
        player: class_3222,
        economy: ConfigManager.EconomyConfig
    ) {
        // A null config, a disabled config or a blank id returns silently without logging.
        if (config == null || !config.enabled || config.id.isBlank()) return

        val id = runCatching {
            class_2960.method_60654(config.id.trim())
        }.getOrNull()

        if (id == null) {
            println(
                "[BEconomy] Invalid deposit sound '${config.id}' for '${economy.currencyType}'."
            )
            return
        }

        val sound = class_7923.field_41172.method_17966(id).orElse(null)

        if (sound == null) {
            println(
                "[BEconomy] Unknown deposit sound '${config.id}' for '${economy.currencyType}'."
            )
            return
        }

        // Volume is clamped to at least 0 and pitch to at least 0.01, so a configured pitch of -1
        // plays at 0.01.
        player.method_17356(
            sound,
            class_3419.field_15250,
            config.volume.coerceAtLeast(0f),
            config.pitch.coerceAtLeast(0.01f)
        )
    }

    private fun getReplacements(
        player: class_3222,
        economy: ConfigManager.EconomyConfig,
        state: DepositState
    ): Map<String, String> {
        // Reads the stored balance from ConfigManager, and the inventory and effective values from
        // BEconomy.API, on every call. Each value is exposed in both a formatted and a raw
        // toPlainString form.
        val uuid = player.method_5667()
        val balance = ConfigManager.getBalance(uuid, economy.currencyType)
        val api = BEconomy.API
        val inventoryBalance = api.getInventoryValue(
            uuid,
            economy.currencyType
        )
        val effectiveBalance = api.getEffectiveBalance(
            uuid,
            economy.currencyType
        )

        return mapOf(
            "%player%" to player.method_5477().string,
            "%uuid%" to uuid.toString(),
            "%currency%" to economy.name,
            "%currencyType%" to economy.currencyType,
            "%symbol%" to economy.symbol,
            "%balance%" to ConfigManager.NumberFormatter.format(balance),
            "%raw_balance%" to balance.toPlainString(),
            "%inventory_balance%" to ConfigManager.NumberFormatter.format(
                inventoryBalance
            ),
            "%raw_inventory_balance%" to inventoryBalance.toPlainString(),
            "%effective_balance%" to ConfigManager.NumberFormatter.format(
                effectiveBalance
            ),
            "%raw_effective_balance%" to effectiveBalance.toPlainString(),
            "%deposited_amount%" to ConfigManager.NumberFormatter.format(
                state.depositedValue
            ),
            "%raw_deposited_amount%" to state.depositedValue.toPlainString(),
            "%deposited_items%" to state.depositedItems.toString()
        )
    }

    private fun resolvePermission(
        permission: String,
        currencyType: String
    ): String {
        // Only %currencyType% is replaced, and with the lowercased currency, so the node matches
        // the form used at registration.
        return permission.replace(
            "%currencyType%",
            currencyType.lowercase()
        )
    }

    private fun replacePlaceholders(
        text: String,
        replacements: Map<String, String>
    ): String {
        // Applies each entry to the output of the previous one in map order, using plain text
        // replacement. A token with no entry in the map is left as written.
        return replacements.entries.fold(text) { result, (placeholder, value) ->
            result.replace(placeholder, value)
        }
    }
}
