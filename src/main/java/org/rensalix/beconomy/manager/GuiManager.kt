/*
 * Builds and runs a paged GUI that ranks player balances for each currency. openTopBalanceGui
 * picks the currencies and the starting state. buildPage then fills a slot array with fillers,
 * player heads and buttons, taking rows from getAllPlayersSortedByBalance, which merges database
 * and local JSON balances. One mutable TopGuiState is shared by the click handler and buildPage: a
 * click changes the page, currency or sort, then refresh rebuilds the page and pushes it into the
 * open screen, reopening the whole GUI if that update is not handled. All config text goes through
 * CustomColorParser, with method_10978(false) applied to the style.
 */
package org.rensalix.beconomy.manager

import com.mojang.authlib.GameProfile
import java.math.BigDecimal
import java.util.UUID
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_3902
import net.minecraft.class_5242
import net.minecraft.class_7923
import net.minecraft.class_9280
import net.minecraft.class_9290
import net.minecraft.class_9296
import net.minecraft.class_9334
import net.minecraft.server.MinecraftServer
import org.rensalix.beconomy.config.ConfigManager
import org.rensalix.beconomy.config.GuiConfigManager
import org.rensalix.beconomy.database.DatabaseManager
import org.rensalix.beconomy.utils.CustomColorParser
import org.rensalix.beconomy.utils.GuiItem
import org.rensalix.beconomy.utils.getGuiScreenHandlerType
import org.rensalix.beconomy.utils.openGui
import org.rensalix.beconomy.utils.updateOpenGui

object GuiManager {
    /**
     * Matches the 8-4-4-4-12 hex UUID form, anchored at both ends, so createPlayerHeadItem can
     * treat a stored name that is only a UUID string as a placeholder.
     */
    internal val uuid_like_regex =
        Regex("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$")

    /**
     * Turns slot expressions from config into distinct, in-range slot indexes, and the
     * LinkedHashSet keeps them in first-seen order. Parts are split on commas, semicolons or
     * spaces, and each is a single index or a range written "a..b" or "a-b", in either direction.
     * Example with size 27: ["0-2, 26 30", "5..3"] gives [0,1,2,26,3,4,5], and 30 is dropped.
     */
    internal fun parseSlots(
        exprs: List<String>,
        size: Int,
    ): List<Int> {
        val out = LinkedHashSet<Int>()

        for (expr in exprs) {
            expr
                .split(',', ';', ' ')
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .forEach { part ->
                    val rangeParts = part.split("..", "-")
                    // Exactly two pieces means a range. Anything else, such as "1..5..9", falls
                    // through to the single-number parse, which fails and drops the part. "-3"
                    // also splits into two pieces, and its empty first piece gets it dropped.
                    if (rangeParts.size == 2) {
                        val a = rangeParts[0].toIntOrNull()
                        val b = rangeParts[1].toIntOrNull()
                        if (a != null && b != null) {
                            // Reversed bounds are swapped and clamped to 0..size-1. "40..60" with
                            // size 54 adds 40 to 53, and a range lying wholly above size gives lo
                            // > hi and adds nothing.
                            val lo = maxOf(0, minOf(a, b))
                            val hi = minOf(size - 1, maxOf(a, b))
                            for (i in lo..hi) {
                                out.add(i)
                            }
                        }
                        // A two-piece part never reaches the single-index parse, even when its
                        // numbers were invalid.
                        return@forEach
                    }

                    // A single index outside 0 until size is ignored, not clamped as range ends
                    // are.
                    part.toIntOrNull()?.let { idx ->
                        if (idx in 0 until size) out.add(idx)
                    }
                }
        }

        return out.toList()
    }

    /**
     * Looks up the icon id in class_7923.field_41178 and sets the formatted name. Custom model
     * data is added only when positive and lore only when non-empty, and the glow and
     * tooltip-hiding entries only when their flags are on.
     */
    private fun createFillerItem(cfg: GuiConfigManager.FillerConfig): class_1799 {
        val item = class_7923.field_41178.method_10223(class_2960.method_60654(cfg.icon))
        val stack = class_1799(item)

        val customName =
            CustomColorParser
                .processAllFormats(cfg.name)
                .method_27694 { it.method_10978(false) }
        stack.method_57379(class_9334.field_49631, customName)

        cfg.customModelData?.let { value ->
            if (value > 0) {
                stack.method_57379(class_9334.field_49637, class_9280(value))
            }
        }

        if (cfg.lore.isNotEmpty()) {
            val loreText =
                cfg.lore.map { line ->
                    CustomColorParser
                        .processAllFormats(line)
                        .method_27694 { it.method_10978(false) }
                }
            stack.method_57379(class_9334.field_49632, class_9290(loreText))
        }

        if (cfg.glow) {
            stack.method_57379(class_9334.field_49641, true)
        }
        if (cfg.hideAdditionalTooltip) {
            stack.method_57379(class_9334.field_49638, class_3902.field_17274)
        }
        if (cfg.hideTooltip) {
            stack.method_57379(class_9334.field_50074, class_3902.field_17274)
        }

        return stack
    }

    /**
     * Rebuilds the page for the current state and pushes it into the screen already open. When
     * updateOpenGui returns false, the GUI is opened from scratch with the current currency and
     * sort, which resets the page to 0.
     */
    internal fun refreshTopBalanceGui(
        player: class_3222,
        size: Int,
        currencies: List<ConfigManager.EconomyConfig>,
        state: TopGuiState,
        lockCurrency: Boolean,
        guiConfig: GuiConfigManager.GuiConfig,
        page: Int,
    ) {
        val newItems = buildPage(size, guiConfig, currencies, state, player, lockCurrency, page)
        val handled = updateOpenGui(player, newItems, size)
        if (!handled) {
            openTopBalanceGui(player, currencies[state.currencyIndex].currencyType, state.sort, lockCurrency)
        }
    }

    /**
     * With lockCurrency, currencies hidden from the global top still count, but the list is
     * narrowed to the one matching initialCurrencyType, ignoring case, and the currency button is
     * neither drawn nor acted on.
     */
    internal fun openTopBalanceGui(
        player: class_3222,
        initialCurrencyType: String? = null,
        initialSort: TopSort = TopSort.PRICE_HIGH,
        lockCurrency: Boolean = false,
    ) {
        val guiConfig = GuiConfigManager.config
        // Only sizes from 9 to 54 that are multiples of 9 are kept: 27 stays, while 30 or 0 become
        // 54.
        val size = guiConfig.size.takeIf { it in 9..54 && it % 9 == 0 } ?: 54
        val handlerType = getGuiScreenHandlerType(size)

        val currencies =
            ConfigManager.config.economy
                .filter { it.top && (lockCurrency || it.showInGlobalTop) }
        val filteredCurrencies =
            if (lockCurrency && initialCurrencyType != null) {
                currencies.filter { it.currencyType.equals(initialCurrencyType, ignoreCase = true) }
            } else {
                currencies
            }
        // Returns before any GUI opens, so every later index into filteredCurrencies, and its use
        // as a modulus, works on a non-empty list.
        if (filteredCurrencies.isEmpty()) {
            player.method_7353(class_2561.method_43470("[BEconomy] No economies have Top enabled."), false)
            return
        }

        // The starting currency is the requested type if present, else the first primary currency,
        // else index 0. A requested type that is absent falls through to the primary choice.
        val initialIndex =
            initialCurrencyType
                ?.let { currencyType ->
                    filteredCurrencies.indexOfFirst { it.currencyType.equals(currencyType, ignoreCase = true) }.takeIf { it >= 0 }
                }
                ?: filteredCurrencies.indexOfFirst { it.isPrimary }.takeIf { it >= 0 }
                ?: 0

        // This one state object is captured by the click handler and changed by both the handler
        // and buildPage for as long as the screen is open.
        val state = TopGuiState(page = 0, currencyIndex = initialIndex, sort = initialSort)
        val title =
            CustomColorParser
                .processAllFormats(guiConfig.title)
                .method_27694 { it.method_10978(false) }

        openGui(
            player = player,
            title = title,
            guiItems = buildPage(size, guiConfig, filteredCurrencies, state, player, lockCurrency, page = 0),
            inventorySize = size,
            screenHandlerType = handlerType,
            interaction = TopBalanceGuiInteraction(filteredCurrencies, state, guiConfig, lockCurrency, player, size),
        )
    }

    /**
     * Replaces each placeholder case-sensitively, in the map's iteration order, so a value that
     * contains another placeholder can be replaced by a later entry.
     */
    private fun replaceGuiPlaceholders(
        text: String,
        replacements: Map<String, String>,
    ): String {
        var result = text
        replacements.forEach { (placeholder, value) ->
            result = result.replace(placeholder, value, ignoreCase = false)
        }
        return result
    }

    /**
     * Built the same way as createFillerItem, but it takes the item from cfg.material and applies
     * the replacements to the name and to each lore line before formatting.
     */
    private fun createTopButton(
        cfg: GuiConfigManager.ButtonConfig,
        replacements: Map<String, String> = emptyMap(),
    ): class_1799 {
        val item = class_7923.field_41178.method_10223(class_2960.method_60654(cfg.material))
        val stack = class_1799(item)

        if (cfg.customModelData > 0) {
            stack.method_57379(class_9334.field_49637, class_9280(cfg.customModelData))
        }

        val customName =
            CustomColorParser
                .processAllFormats(replaceGuiPlaceholders(cfg.name, replacements))
                .method_27694 { it.method_10978(false) }
        stack.method_57379(class_9334.field_49631, customName)

        if (cfg.lore.isNotEmpty()) {
            val loreText =
                cfg.lore.map { line ->
                    CustomColorParser.processAllFormats(replaceGuiPlaceholders(line, replacements))
                        .method_27694 { it.method_10978(false) }
                }
            stack.method_57379(class_9334.field_49632, class_9290(loreText))
        }

        if (cfg.glow) {
            stack.method_57379(class_9334.field_49641, true)
        }
        if (cfg.hideAdditionalTooltip) {
            stack.method_57379(class_9334.field_49638, class_3902.field_17274)
        }
        if (cfg.hideTooltip) {
            stack.method_57379(class_9334.field_50074, class_3902.field_17274)
        }

        return stack
    }

    /**
     * Builds the head for one leaderboard row. position is the 1-based rank, and null leaves
     * %position% empty in the lore.
     */
    private fun createPlayerHeadItem(
        playerUuid: UUID,
        playerName: String,
        balance: BigDecimal,
        server: MinecraftServer,
        position: Int? = null,
    ): class_1799 {
        val onlinePlayer = server.method_3760().method_14602(playerUuid)
        val playerHeadItem = class_7923.field_41178.method_10223(class_2960.method_60654("minecraft:player_head"))
        val playerHead = class_1799(playerHeadItem)

        // For an online player the display name is method_7334().name, or method_5477().string
        // when that is null. For an offline player the stored name is kept unless it looks like a
        // placeholder: "Unknown" in any case, a UUID string, or a string shorter than 36
        // characters that starts the text of class_5242.method_27643(). Those become "Unknown".
        val safePlayerName =
            onlinePlayer?.let { player ->
                player.method_7334().name ?: player.method_5477().string
            } ?: run {
                val isPlaceholderName =
                    playerName.equals("Unknown", ignoreCase = true) ||
                        uuid_like_regex.matches(playerName) ||
                        (playerName.length < 36 && class_5242.method_27643().toString().startsWith(playerName))
                if (isPlaceholderName) {
                    "Unknown"
                } else {
                    playerName
                }
            }
        // The profile comes from the online player or from method_3793().method_14512. The head's
        // own name prefers that profile's non-blank name, then the display name, and falls back to
        // "Player" when the display name is "Unknown".
        val cachedProfile = onlinePlayer?.method_7334() ?: server.method_3793()?.method_14512(playerUuid)?.orElse(null)
        val headName =
            cachedProfile?.name?.takeIf { it.isNotBlank() } ?: safePlayerName.takeIf { it != "Unknown" } ?: "Player"
        // Cut to 16 characters. The found profile is reused only when its name equals that string
        // exactly; otherwise a new GameProfile is built from the UUID and the cut name, so a
        // 20-character profile name always leads to a new profile.
        val cleanName = headName.take(16)
        val profile = cachedProfile?.takeIf { it.name == cleanName } ?: GameProfile(playerUuid, cleanName)
        playerHead.method_57379(class_9334.field_49617, class_9296(profile))

        val playerNameText =
            CustomColorParser
                .processAllFormats("&e$safePlayerName")
                .method_27694 { it.method_10978(false) }
        playerHead.method_57379(class_9334.field_49631, playerNameText)

        // Each headLore line gets the name, the formatted balance, the online status and the rank.
        // The status values carry & color codes for processAllFormats, which also receives the
        // online player or null.
        val loreText =
            buildList {
                GuiConfigManager.config.headLore.forEach { line ->
                    val positionText = position?.toString() ?: ""
                    val processedLine =
                        line
                            .replace("%playerName%", safePlayerName, ignoreCase = false)
                            .replace("%balance%", ConfigManager.NumberFormatter.format(balance), ignoreCase = false)
                            .replace("%status%", if (onlinePlayer != null) "&aOnline" else "&cOffline", ignoreCase = false)
                            .replace("%position%", positionText, ignoreCase = false)

                    add(
                        CustomColorParser.processAllFormats(processedLine, onlinePlayer).method_27694 { style -> style.method_10978(false) },
                    )
                }
            }
        playerHead.method_57379(class_9334.field_49632, class_9290(loreText))

        return playerHead
    }

    /**
     * A button whose configured slot lies outside the inventory is skipped. Direct assignment
     * replaces any filler or head already in that slot.
     */
    private fun addButton(
        size: Int,
        items: MutableList<GuiItem?>,
        cfg: GuiConfigManager.ButtonConfig,
        replacements: Map<String, String> = emptyMap(),
    ) {
        if (cfg.slot in 0 until size) {
            items[cfg.slot] =
                GuiItem(
                    itemStack = createTopButton(cfg, replacements),
                    slot = cfg.slot,
                )
        }
    }

    /**
     * Lays out one page in three layers: fillers, then heads, then buttons, so later layers
     * overwrite earlier ones in the same slot. Empty slots are dropped from the result, and the
     * clamped page is written back into state.page.
     */
    private fun buildPage(
        size: Int,
        guiConfig: GuiConfigManager.GuiConfig,
        currencies: List<ConfigManager.EconomyConfig>,
        state: TopGuiState,
        player: class_3222,
        lockCurrency: Boolean,
        page: Int,
    ): List<GuiItem> {
        val items = MutableList<GuiItem?>(size) { null }

        if (guiConfig.fillersEnabled) {
            guiConfig.fillers.forEach { fillerCfg ->
                val fillerStack = createFillerItem(fillerCfg)
                for (slot in parseSlots(fillerCfg.slots, size)) {
                    // The first filler config that covers a slot keeps it, and later fillers only
                    // fill gaps. Each slot gets its own result of method_7972 on the shared
                    // fillerStack.
                    if (items[slot] == null) items[slot] = GuiItem(fillerStack.method_7972(), slot)
                }
            }
        }

        val currency = currencies[state.currencyIndex]
        val sortedPlayers = getAllPlayersSortedByBalance(player.field_13995, currency.currencyType, state.sort)
        val slotsPerPage = guiConfig.headSlots.size
        // With no head slots there is nothing to page, and no buttons are added either.
        if (slotsPerPage == 0) return items.filterNotNull()

        // Last zero-based page. Example: 30 players and 28 head slots give (30-1)/28 = 1, so there
        // are pages 0 and 1, and the second shows ranks 29 and 30.
        val maxPage = if (sortedPlayers.isEmpty()) 0 else (sortedPlayers.size - 1) / slotsPerPage
        // Clamps the page asked for by the next and previous buttons, so a click on next from the
        // last page just redraws it.
        state.page = page.coerceIn(0, maxPage)
        val startIndex = state.page * slotsPerPage
        sortedPlayers
            .drop(startIndex)
            .take(slotsPerPage)
            .forEachIndexed { index, playerData ->
                guiConfig.headSlots.getOrNull(index)?.let { slot ->
                    if (slot in 0 until size) {
                        items[slot] =
                            GuiItem(
                                itemStack = createPlayerHeadItem(playerData.uuid, playerData.name, playerData.balance, player.field_13995, startIndex + index + 1),
                                slot = slot,
                            )
                    }
                }
            }

        addButton(size, items, guiConfig.closeButton)
        // Next and previous are drawn only when a page exists in that direction.
        if (state.page < maxPage) addButton(size, items, guiConfig.nextPageButton)
        if (state.page > 0) addButton(size, items, guiConfig.prevPageButton)
        val buttonReplacements =
            mapOf(
                "%currency%" to currency.name,
                "%currencyType%" to currency.currencyType,
                "%sort%" to state.sort.displayName,
            )
        if (!lockCurrency) {
            addButton(size, items, guiConfig.currencyButton, buttonReplacements)
        }
        addButton(size, items, guiConfig.sortButton, buttonReplacements)

        return items.filterNotNull()
    }

    /**
     * Gathers balances for one currency from the database adapter and from
     * config/beconomy/user/<uuid>.json files, each only when its save mode is on. The files are
     * read after the database, so a UUID found in both keeps the file's balance.
     */
    internal fun getAllPlayersSortedByBalance(
        server: MinecraftServer,
        currencyType: String,
        sort: TopSort,
    ): List<PlayerBalance> {
        val balances = linkedMapOf<UUID, BigDecimal>()

        if (ConfigManager.useDatabase()) {
            DatabaseManager.adapter?.getAllBalances(currencyType)?.let { balances.putAll(it) }
        }

        if (ConfigManager.useLocal()) {
            ConfigManager.localUsers().forEach { uuid ->
                // A file or value that can't be read leaves that player out of the ranking.
                val balance = runCatching { ConfigManager.readUser(uuid).get(currencyType)?.asBigDecimal }.getOrNull() ?: return@forEach
                balances[uuid] = balance
            }
        }

        // If neither source gave any balance, only online players are ranked, each read through
        // ConfigManager.getBalance. Otherwise names come from resolveName.
        val players =
            if (balances.isEmpty()) {
                server.method_3760().method_14571().map { player ->
                    PlayerBalance(
                        uuid = player.method_5667(),
                        name = player.method_5477().string,
                        balance = ConfigManager.getBalance(player.method_5667(), currencyType),
                    )
                }
            } else {
                balances.map { (uuid, balance) ->
                    PlayerBalance(uuid = uuid, name = resolveName(server, uuid), balance = balance)
                }
            }

        // Ties are broken by name for the price sorts and by descending balance for A_Z. Names
        // compare in case-sensitive String order.
        return when (sort) {
            TopSort.PRICE_HIGH -> players.sortedWith(compareByDescending<PlayerBalance> { it.balance }.thenBy { it.name })
            TopSort.PRICE_LOW -> players.sortedWith(compareBy<PlayerBalance> { it.balance }.thenBy { it.name })
            TopSort.A_Z -> players.sortedWith(compareBy<PlayerBalance> { it.name }.thenByDescending { it.balance })
        }
    }

    /**
     * Tries the online player's method_7334().name, then their method_5477().string, then a
     * non-blank name from method_3793().method_14512, and returns "Unknown" last.
     * createPlayerHeadItem also treats "Unknown" as a placeholder.
     */
    private fun resolveName(
        server: MinecraftServer,
        uuid: UUID,
    ): String =
        server.method_3760().method_14602(uuid)?.let { player ->
            player.method_7334().name ?: player.method_5477().string
        }
            ?: server
                .method_3793()
                ?.method_14512(uuid)
                ?.orElse(null)
                ?.name
                ?.takeIf { it.isNotBlank() }
            ?: "Unknown"

    /**
     * State for one open screen. page holds the value clamped by the last buildPage call.
     */
    internal data class TopGuiState(
        var page: Int,
        var currencyIndex: Int,
        var sort: TopSort,
    )

    data class PlayerBalance(
        val uuid: UUID,
        val name: String,
        val balance: BigDecimal,
    )

    enum class TopSort(
        val displayName: String,
    ) {
        PRICE_HIGH("Price High"),
        PRICE_LOW("Price Low"),
        A_Z("A-Z"),
        ;

        /**
         * Cycles in declaration order and wraps: PRICE_HIGH, PRICE_LOW, A_Z, then PRICE_HIGH
         * again.
         */
        fun next(): TopSort = entries[(ordinal + 1) % entries.size]
    }
}
