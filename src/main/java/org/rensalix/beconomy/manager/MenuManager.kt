/*
 * Builds and runs a configurable, paginated economy menu for one currency. openEconomyMenu loads
 * the menu config and checks the size, sort modes, leaderboard slots and item types, then builds
 * the first page and opens it with an EconomyMenuInteraction that holds the shared
 * EconomyMenuState. buildPage places fillers first, then the leaderboard heads for the current
 * page, then the configured items, so later layers overwrite earlier ones.
 * executeEconomyMenuAction changes that state and calls a refresh callback. refresh either
 * rebuilds the items in place or, when the title holds changing placeholders, reopens the menu;
 * all text passes through placeholder maps before colour formatting.
 */
package org.rensalix.beconomy.manager

import com.mojang.authlib.GameProfile
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_3419
import net.minecraft.class_3902
import net.minecraft.class_7923
import net.minecraft.class_9280
import net.minecraft.class_9290
import net.minecraft.class_9296
import net.minecraft.class_9334
import org.rensalix.beconomy.api.BEconomy
import org.rensalix.beconomy.config.ConfigManager
import org.rensalix.beconomy.config.MenuConfigManager
import org.rensalix.beconomy.utils.CustomColorParser
import org.rensalix.beconomy.utils.GuiItem
import org.rensalix.beconomy.utils.getGuiScreenHandlerType
import org.rensalix.beconomy.utils.openGui
import org.rensalix.beconomy.utils.updateOpenGui

/**
 * Manages the configurable economy menu UI.
 *
 * Builds the paginated economy menu with its leaderboard, button actions,
 * sorting, paging, and refresh behavior.
 */
object MenuManager {

    /**
     * Returns null instead of throwing when the text names no TopSort constant. The input is
     * trimmed and upper-cased first, so " price_high " matches PRICE_HIGH.
     */
    private fun parseTopSort(value: String): GuiManager.TopSort? {
        return runCatching {
            GuiManager.TopSort.valueOf(value.trim().uppercase())
        }.getOrNull()
    }

    /**
     * Keeps the configured order, drops unknown names and repeats, and falls back to PRICE_HIGH
     * alone when nothing is left, so callers may call first() on the result. Example:
     * ["price_low", "bogus", "PRICE_LOW"] yields [PRICE_LOW].
     */
    private fun getEconomyMenuSortModes(config: MenuConfigManager.EconomyMenuConfig): List<GuiManager.TopSort> {
        return config.menu.leaderboard.sortModes
            .mapNotNull(::parseTopSort)
            .distinct()
            .ifEmpty { listOf(GuiManager.TopSort.PRICE_HIGH) }
    }

    /**
     * Shared by fillers and menu items. It logs the bad material with its source and currency, and
     * returns null when the id cannot be parsed or the lookup gives null or class_1802.field_8162.
     * Callers then skip that entry instead of failing the whole menu.
     */
    private fun createEconomyMenuBaseStack(materialId: String, currencyType: String, source: String): class_1799? {
        // Parsing can throw on malformed ids; runCatching turns that into null so the log below
        // runs.
        val id = runCatching { class_2960.method_60654(materialId.trim()) }.getOrNull()
        if (id == null) {
            println("[BEconomy] Invalid material '$materialId' in $source for '$currencyType'.")
            return null
        }

        val item = runCatching { class_7923.field_41178.method_10223(id) }.getOrNull()
        if (item == null || item == class_1802.field_8162) {
            println("[BEconomy] Unknown material '$materialId' in $source for '$currencyType'.")
            return null
        }

        return class_1799(item)
    }

    /**
     * Builds a filler stack. Its name and lore have their placeholders replaced, are formatted
     * with the player as context, and are restyled through method_10978(false). Custom model data,
     * glow and the two tooltip flags are set only when configured. Returns null when the material
     * is invalid.
     */
    private fun createEconomyMenuFiller(
        cfg: MenuConfigManager.FillerConfig,
        player: class_3222,
        economy: ConfigManager.EconomyConfig,
        replacements: Map<String, String>
    ): class_1799? {
        val stack = createEconomyMenuBaseStack(cfg.material, economy.currencyType, "filler") ?: return null

        stack.method_57379(
            class_9334.field_49631,
            CustomColorParser.processAllFormats(replaceEconomyMenuPlaceholders(cfg.name, replacements), player)
                .method_27694 { it.method_10978(false) }
        )
        // Zero or negative custom model data counts as unset, so no component is written.
        cfg.customModelData?.takeIf { it > 0 }?.let {
            stack.method_57379(class_9334.field_49637, class_9280(it))
        }
        // The lore component is written only when lines exist, so empty lore leaves the stack's
        // default.
        if (cfg.lore.isNotEmpty()) {
            stack.method_57379(
                class_9334.field_49632,
                class_9290(
                    cfg.lore.map { line ->
                        CustomColorParser.processAllFormats(replaceEconomyMenuPlaceholders(line, replacements), player)
                            .method_27694 { it.method_10978(false) }
                    }
                )
            )
        }
        if (cfg.glow) stack.method_57379(class_9334.field_49641, true)
        if (cfg.hideAdditionalTooltip) stack.method_57379(class_9334.field_49638, class_3902.field_17274)
        if (cfg.hideTooltip) stack.method_57379(class_9334.field_50074, class_3902.field_17274)

        return stack
    }

    /**
     * Follows the same steps as createEconomyMenuFiller, but reads MenuItemConfig and logs the
     * source "menu item". A change to one of these two builders has to be copied into the other to
     * keep fillers and items consistent.
     */
    private fun createEconomyMenuItem(
        cfg: MenuConfigManager.MenuItemConfig,
        player: class_3222,
        economy: ConfigManager.EconomyConfig,
        replacements: Map<String, String>
    ): class_1799? {
        val stack = createEconomyMenuBaseStack(cfg.material, economy.currencyType, "menu item") ?: return null

        stack.method_57379(
            class_9334.field_49631,
            CustomColorParser.processAllFormats(replaceEconomyMenuPlaceholders(cfg.name, replacements), player)
                .method_27694 { it.method_10978(false) }
        )
        cfg.customModelData?.takeIf { it > 0 }?.let {
            stack.method_57379(class_9334.field_49637, class_9280(it))
        }
        if (cfg.lore.isNotEmpty()) {
            stack.method_57379(
                class_9334.field_49632,
                class_9290(
                    cfg.lore.map { line ->
                        CustomColorParser.processAllFormats(replaceEconomyMenuPlaceholders(line, replacements), player)
                            .method_27694 { it.method_10978(false) }
                    }
                )
            )
        }
        if (cfg.glow) stack.method_57379(class_9334.field_49641, true)
        if (cfg.hideAdditionalTooltip) stack.method_57379(class_9334.field_49638, class_3902.field_17274)
        if (cfg.hideTooltip) stack.method_57379(class_9334.field_50074, class_3902.field_17274)

        return stack
    }

    /**
     * Builds one leaderboard head for a ranked player. It works out a display name and a profile,
     * merges row-specific placeholders over the page-wide ones, and applies the configured head
     * name, lore, model data, glow and tooltip flags. position is the one-based rank passed in by
     * buildPage.
     */
    private fun createEconomyLeaderboardHead(
        viewer: class_3222,
        playerData: GuiManager.PlayerBalance,
        position: Int,
        economy: ConfigManager.EconomyConfig,
        menuConfig: MenuConfigManager.EconomyMenuConfig,
        replacements: Map<String, String>
    ): class_1799 {
        // Looks up the listed player among the online players by UUID; the result is null when
        // they are offline, and later choices depend on that.
        val onlinePlayer = viewer.field_13995.method_3760().method_14602(playerData.uuid)
        val stack = class_1799(class_7923.field_41178.method_10223(class_2960.method_60654("minecraft:player_head")))
        // An online player's current name wins. A stored name of "Unknown", in any case, or one
        // matching uuid_like_regex is shown as "Unknown" instead.
        val displayName = when {
            onlinePlayer != null -> onlinePlayer.method_5477().getString()
            playerData.name.equals("Unknown", ignoreCase = true) -> "Unknown"
            GuiManager.uuid_like_regex.matches(playerData.name) -> "Unknown"
            else -> playerData.name
        }

        // Prefers the online player's own profile, else asks the server's profile cache by UUID,
        // and ends as null when neither has one.
        val cachedProfile = onlinePlayer?.method_7334()
            ?: viewer.field_13995.method_3793()
                ?.method_14512(playerData.uuid)
                ?.orElse(null)

        // Cached name if it is not blank, else the display name unless it is "Unknown", else
        // "Player", cut to 16 characters. Example: no cache and a display name of "Unknown" gives
        // "Player".
        val profileName = (
            cachedProfile?.name?.takeIf { it.isNotBlank() }
                ?: displayName.takeIf { it != "Unknown" }
                ?: "Player"
        ).take(16)

        // The cached profile is reused only when its name equals the cut name; otherwise a new
        // GameProfile is built from the UUID and that name. A cached name longer than 16
        // characters therefore always leads to a new profile.
        val profile = cachedProfile?.takeIf { it.name == profileName }
            ?: GameProfile(playerData.uuid, profileName)
        stack.method_57379(class_9334.field_49617, class_9296(profile))

        val head = menuConfig.menu.leaderboard.head
        // Map plus keeps the right-hand value for a repeated key, so these row values replace the
        // empty %clicked_*% entries from the page-wide map. The status strings keep their & codes
        // for the formatting pass that follows.
        val headReplacements = replacements + mapOf(
            "%position%" to position.toString(),
            "%top_player%" to displayName,
            "%playerName%" to displayName,
            "%top_uuid%" to playerData.uuid.toString(),
            "%top_balance%" to ConfigManager.NumberFormatter.format(playerData.balance),
            "%raw_top_balance%" to playerData.balance.toPlainString(),
            "%status%" to if (onlinePlayer != null) "&aOnline" else "&cOffline",
            "%clicked_player%" to displayName,
            "%clicked_uuid%" to playerData.uuid.toString(),
            "%clicked_balance%" to ConfigManager.NumberFormatter.format(playerData.balance),
            "%raw_clicked_balance%" to playerData.balance.toPlainString(),
            "%clicked_position%" to position.toString(),
            "%clicked_status%" to if (onlinePlayer != null) "&aOnline" else "&cOffline"
        )

        // Formats in the context of the listed player when online, otherwise in the viewer's
        // context.
        stack.method_57379(
            class_9334.field_49631,
            CustomColorParser.processAllFormats(replaceEconomyMenuPlaceholders(head.name, headReplacements), onlinePlayer ?: viewer)
                .method_27694 { it.method_10978(false) }
        )
        if (head.lore.isNotEmpty()) {
            stack.method_57379(
                class_9334.field_49632,
                class_9290(
                    head.lore.map { line ->
                        CustomColorParser.processAllFormats(replaceEconomyMenuPlaceholders(line, headReplacements), onlinePlayer ?: viewer)
                            .method_27694 { it.method_10978(false) }
                    }
                )
            )
        }
        head.customModelData?.takeIf { it > 0 }?.let {
            stack.method_57379(class_9334.field_49637, class_9280(it))
        }
        if (head.glow) stack.method_57379(class_9334.field_49641, true)
        if (head.hideAdditionalTooltip) stack.method_57379(class_9334.field_49638, class_3902.field_17274)
        if (head.hideTooltip) stack.method_57379(class_9334.field_50074, class_3902.field_17274)

        return stack
    }

    /**
     * Same parse and registry check as createEconomyMenuBaseStack, but without logging. Returns
     * false for a malformed id, a missing entry or class_1802.field_8162.
     */
    private fun isEconomyMenuMaterialValid(materialId: String): Boolean {
        val id = runCatching { class_2960.method_60654(materialId.trim()) }.getOrNull() ?: return false
        return class_7923.field_41178.method_17966(id).map { it != class_1802.field_8162 }.orElse(false)
    }

    /**
     * Walks the items from last to first, so when several configs claim one slot the later config
     * wins, the same as in buildPage, where later items overwrite earlier ones. Only items that
     * render in the current state and have a valid material count. Returns null when the slot
     * holds a filler, a head or nothing.
     */
    internal fun getEconomyMenuItemAtSlot(
        items: List<MenuConfigManager.MenuItemConfig>,
        slot: Int,
        size: Int,
        state: EconomyMenuState,
        maxPage: Int,
        leaderboardEnabled: Boolean,
        sortModes: List<GuiManager.TopSort>
    ): MenuConfigManager.MenuItemConfig? {
        return items.asReversed().firstOrNull { item ->
            GuiManager.parseSlots(item.slots, size).contains(slot) &&
                shouldRenderEconomyMenuItem(item, state, maxPage, leaderboardEnabled, sortModes) &&
                isEconomyMenuMaterialValid(item.material)
        }
    }

    /**
     * Non-button items always render. A button with no real actions, or with any action other than
     * paging or sorting, always renders. Otherwise it is shown when at least one of its actions
     * could act now. Example: left next_page and right previous_page on page 2 of maxPage 2 stays
     * visible because of previous_page.
     */
    private fun shouldRenderEconomyMenuItem(
        item: MenuConfigManager.MenuItemConfig,
        state: EconomyMenuState,
        maxPage: Int,
        leaderboardEnabled: Boolean,
        sortModes: List<GuiManager.TopSort>
    ): Boolean {
        if (!item.type.equals("button", ignoreCase = true)) return true

        // Both click kinds are checked; blank types and "none" are ignored.
        val actionTypes = listOf(
            item.actions.leftClick.type.trim().lowercase(),
            item.actions.rightClick.type.trim().lowercase()
        ).filter { it.isNotBlank() && it != "none" }

        if (actionTypes.isEmpty()) return true
        // A button with any non-paging action is always shown
        if (actionTypes.any { it !in setOf("next_page", "previous_page", "change_sort") }) return true

        return actionTypes.any { action ->
            when (action) {
                "next_page" -> leaderboardEnabled && state.page < maxPage
                "previous_page" -> leaderboardEnabled && state.page > 0
                "change_sort" -> leaderboardEnabled && sortModes.size > 1
                else -> false
            }
        }
    }

    /**
     * Returns without logging when the config is missing, disabled or has a blank id. It logs and
     * returns for a malformed or unknown id. Volume is clamped to at least 0 and pitch to at least
     * 0.01 before playing.
     */
    private fun playEconomyMenuSound(soundConfig: MenuConfigManager.SoundConfig?, player: class_3222, economy: ConfigManager.EconomyConfig) {
        if (soundConfig == null || !soundConfig.enabled || soundConfig.id.isBlank()) return

        val id = runCatching { class_2960.method_60654(soundConfig.id.trim()) }.getOrNull()
        if (id == null) {
            println("[BEconomy] Invalid sound '${soundConfig.id}' for '${economy.currencyType}'.")
            return
        }

        val sound = class_7923.field_41172.method_17966(id).orElse(null)
        if (sound == null) {
            println("[BEconomy] Unknown sound '${soundConfig.id}' for '${economy.currencyType}'.")
            return
        }

        player.method_17356(
            sound,
            class_3419.field_15250,
            soundConfig.volume.coerceAtLeast(0f),
            soundConfig.pitch.coerceAtLeast(0.01f)
        )
    }

    /**
     * Runs one configured click action. refresh receives the target page; the caller decides how
     * that page is redrawn.
     */
    internal fun executeEconomyMenuAction(
        action: MenuConfigManager.ActionConfig,
        player: class_3222,
        economy: ConfigManager.EconomyConfig,
        state: EconomyMenuState,
        sortModes: List<GuiManager.TopSort>,
        maxPage: Int,
        leaderboardEnabled: Boolean,
        refresh: (Int) -> Unit,
        clicked: EconomyMenuClickedPlayer? = null
    ) {
        // The sound plays before the type is checked, so it plays for "none", unknown types and
        // paging that is refused.
        playEconomyMenuSound(action.sound, player, economy)

        when (action.type.trim().lowercase()) {
            "", "none" -> return
            "close" -> {
                player.method_7346()
                return
            }
            "refresh" -> {
                refresh(state.page)
                return
            }
            "next_page" -> {
                // Bounds are checked again here as well as in shouldRenderEconomyMenuItem, so a
                // click arriving from a stale page cannot move past maxPage or below 0.
                if (leaderboardEnabled && state.page < maxPage) refresh(state.page + 1)
                return
            }
            "previous_page" -> {
                if (leaderboardEnabled && state.page > 0) refresh(state.page - 1)
                return
            }
            "change_sort" -> {
                // Cycles to the next mode with wrap-around; a current sort that is not in the list
                // restarts at the first mode. Example: modes [A, B, C] with C current gives index
                // 2, (2 + 1) % 3 = 0, so A.
                if (!leaderboardEnabled || sortModes.size <= 1) return
                val index = sortModes.indexOf(state.sort)
                state.sort = if (index == -1) sortModes.first() else sortModes[(index + 1) % sortModes.size]
                // A new sort reorders the whole ranking, so paging restarts at 0 in both the state
                // and the refresh argument.
                state.page = 0
                refresh(0)
                return
            }
            "player_command" -> {
                if (action.value.isBlank()) return
                // %clicked_*% placeholders come from clicked; when clicked is null they become
                // empty strings.
                val command = replaceEconomyMenuPlaceholders(
                    action.value,
                    getEconomyMenuReplacements(player, economy, state, maxPage, clicked)
                ).trim()
                if (command.isBlank()) return
                // Command errors are logged and not rethrown, and closeAfterAction still applies
                // after a failure.
                runCatching {
                    player.field_13995.method_3734().method_44252(player.method_5671(), command)
                }.onFailure {
                    println("[BEconomy] Failed player_command '$command' for '${economy.currencyType}': ${it.message}")
                }
                if (action.closeAfterAction) player.method_7346()
                return
            }
            "console_command" -> {
                if (action.value.isBlank()) return
                val command = replaceEconomyMenuPlaceholders(
                    action.value,
                    getEconomyMenuReplacements(player, economy, state, maxPage, clicked)
                ).trim()
                if (command.isBlank()) return
                runCatching {
                    // Same flow as player_command, but the command runs with the server's
                    // method_3739 source instead of the player's own source.
                    player.field_13995.method_3734().method_44252(player.field_13995.method_3739(), command)
                }.onFailure {
                    println("[BEconomy] Failed console_command '$command' for '${economy.currencyType}': ${it.message}")
                }
                if (action.closeAfterAction) player.method_7346()
                return
            }
            else -> {
                // Unknown types are only logged; the sound has already played.
                println("[BEconomy] Unknown economy menu action '${action.type}' for '${economy.currencyType}'.")
            }
        }
    }

    /**
     * Entry point for a currency's menu. initialPage and initialSort let a reopen keep the
     * viewer's position; both are checked against the config before use.
     */
    internal fun openEconomyMenu(
        player: class_3222,
        economy: ConfigManager.EconomyConfig,
        initialPage: Int = 0,
        initialSort: GuiManager.TopSort? = null
    ) {
        // Uses the cached config when present, otherwise loads it.
        val menuConfig = MenuConfigManager.get(economy.currencyType)
            ?: MenuConfigManager.load(economy.currencyType)

        // A disabled menu falls back to the top-balance GUI locked to this currency.
        if (!menuConfig.menu.enabled) {
            GuiManager.openTopBalanceGui(
                player = player,
                initialCurrencyType = economy.currencyType,
                lockCurrency = true
            )
            return
        }

        val menu = menuConfig.menu
        // True when the title holds any placeholder that changes with balance, sort or page.
        // updateOpenGui receives no title, so refresh must reopen the menu for such titles instead
        // of updating it in place.
        val dynamicTitle = listOf(
            "%balance%",
            "%raw_balance%",
            "%inventory_balance%",
            "%raw_inventory_balance%",
            "%effective_balance%",
            "%raw_effective_balance%",
            "%sort%",
            "%page%",
            "%max_page%"
        ).any { placeholder -> menu.title.contains(placeholder) }
        // Size must be a multiple of 9 from 9 to 54; anything else is logged and replaced by 54.
        // Example: 45 is kept, 50 becomes 54.
        val size = menu.size.takeIf { it in 9..54 && it % 9 == 0 } ?: run {
            println("[BEconomy] Invalid menu size '${menu.size}' for '${economy.currencyType}'. Using 54.")
            54
        }
        val screenHandlerType = getGuiScreenHandlerType(size)
        val sortModes = getEconomyMenuSortModes(menuConfig)
        // The configured default applies only if it is one of the allowed modes, else the first
        // mode. initialSort is checked the same way.
        val defaultSort = parseTopSort(menu.leaderboard.defaultSort)?.takeIf { it in sortModes } ?: sortModes.first()
        val state = EconomyMenuState(
            page = initialPage,
            sort = initialSort?.takeIf { it in sortModes } ?: defaultSort
        )
        // Slots outside the menu are dropped and repeats removed, keeping order; this order sets
        // which slot shows which rank.
        val leaderboardSlots = menu.leaderboard.slots.filter { it in 0 until size }.distinct()
        // Warns only when slots were configured but none survived the filter.
        if (menu.leaderboard.enabled && menu.leaderboard.slots.isNotEmpty() && leaderboardSlots.isEmpty()) {
            println("[BEconomy] No valid leaderboard slots for '${economy.currencyType}'.")
        }

        // Only the types "item" and "button" survive, ignoring case and surrounding spaces; others
        // are logged and dropped.
        val validMenuItems = menu.items.filter { item ->
            when (item.type.trim().lowercase()) {
                "item", "button" -> true
                else -> {
                    println("[BEconomy] Invalid menu item type '${item.type}' for '${economy.currencyType}'.")
                    false
                }
            }
        }

        // These checks only warn; configs with no valid slots stay in the lists and simply place
        // nothing.
        menu.fillers.forEach { filler ->
            if (filler.slots.isNotEmpty() && GuiManager.parseSlots(filler.slots, size).isEmpty()) {
                println("[BEconomy] Filler has no valid slots for '${economy.currencyType}'.")
            }
        }
        validMenuItems.forEach { item ->
            if (item.slots.isNotEmpty() && GuiManager.parseSlots(item.slots, size).isEmpty()) {
                println("[BEconomy] Menu item '${item.name}' has no valid slots for '${economy.currencyType}'.")
            }
        }

        // The page is clamped before the title is built so %page% and %max_page% match the page
        // shown. buildPage fetches the players again and clamps again.
        val initialPlayers = getLeaderboardPlayers(menu, leaderboardSlots, player, economy, state)
        val initialMaxPage = getMaxPage(menu, leaderboardSlots, initialPlayers)
        state.page = state.page.coerceIn(0, initialMaxPage)

        val title = CustomColorParser.processAllFormats(
            replaceEconomyMenuPlaceholders(
                menu.title,
                getEconomyMenuReplacements(player, economy, state, initialMaxPage)
            ),
            player
        ).method_27694 { it.method_10978(false) }

        // The same state object goes to the interaction, so changes made by actions are seen by
        // later page builds.
        openGui(
            player,
            title,
            buildPage(size, state, player, economy, menu, leaderboardSlots, validMenuItems, menuConfig, sortModes, state.page),
            size,
            screenHandlerType,
            EconomyMenuInteraction(
                menu,
                leaderboardSlots,
                validMenuItems,
                size,
                state,
                sortModes,
                economy,
                player,
                dynamicTitle,
                menuConfig
            )
        )
    }

    /**
     * Builds the page-wide placeholder values. Balance comes from ConfigManager; inventory and
     * effective balances come from BEconomy.API. Page and max page are shown one-based. The
     * clicked entries are empty strings when no clicked player is given, and the clicked player's
     * online status is taken from the online player list.
     */
    private fun getEconomyMenuReplacements(
        player: class_3222,
        economy: ConfigManager.EconomyConfig,
        state: EconomyMenuState,
        maxPage: Int,
        clicked: EconomyMenuClickedPlayer? = null
    ): Map<String, String> {
        val uuid = player.method_5667()
        val balance = ConfigManager.getBalance(uuid, economy.currencyType)
        val api = BEconomy.API
        val inventoryBalance = api.getInventoryValue(uuid, economy.currencyType)
        val effectiveBalance = api.getEffectiveBalance(uuid, economy.currencyType)
        val clickedData = clicked?.data
        val clickedOnline = clickedData != null && player.field_13995.method_3760().method_14602(clickedData.uuid) != null

        return mapOf(
            "%player%" to player.method_5477().getString(),
            "%uuid%" to uuid.toString(),
            "%currency%" to economy.name,
            "%currencyType%" to economy.currencyType,
            "%symbol%" to economy.symbol,
            "%balance%" to ConfigManager.NumberFormatter.format(balance),
            "%raw_balance%" to balance.toPlainString(),
            "%inventory_balance%" to ConfigManager.NumberFormatter.format(inventoryBalance),
            "%raw_inventory_balance%" to inventoryBalance.toPlainString(),
            "%effective_balance%" to ConfigManager.NumberFormatter.format(effectiveBalance),
            "%raw_effective_balance%" to effectiveBalance.toPlainString(),
            "%sort%" to state.sort.displayName,
            "%page%" to (state.page + 1).toString(),
            "%max_page%" to (maxPage + 1).toString(),
            "%clicked_player%" to clickedData?.name.orEmpty(),
            "%clicked_uuid%" to clickedData?.uuid?.toString().orEmpty(),
            "%clicked_balance%" to clickedData?.balance?.let { ConfigManager.NumberFormatter.format(it) }.orEmpty(),
            "%raw_clicked_balance%" to clickedData?.balance?.toPlainString().orEmpty(),
            "%clicked_position%" to clicked?.position?.toString().orEmpty(),
            "%clicked_status%" to when {
                clickedData == null -> ""
                clickedOnline -> "&aOnline"
                else -> "&cOffline"
            }
        )
    }

    /**
     * Replaces each placeholder across the whole text in the map's entry order; placeholders not
     * in the map stay as written.
     */
    private fun replaceEconomyMenuPlaceholders(text: String, replacements: Map<String, String>): String {
        return replacements.entries.fold(text) { result, (placeholder, value) ->
            result.replace(placeholder, value)
        }
    }

    /**
     * Returns an empty list when the leaderboard is off or has no usable slots, so no ranking is
     * fetched; otherwise all players are sorted by state.sort.
     */
    internal fun getLeaderboardPlayers(
        menu: MenuConfigManager.MenuConfig,
        leaderboardSlots: List<Int>,
        player: class_3222,
        economy: ConfigManager.EconomyConfig,
        state: EconomyMenuState
    ): List<GuiManager.PlayerBalance> {
        if (!menu.leaderboard.enabled || leaderboardSlots.isEmpty()) return emptyList()
        return GuiManager.getAllPlayersSortedByBalance(player.field_13995, economy.currencyType, state.sort)
    }

    /**
     * Returns the zero-based index of the last page. Example: 25 players and 10 slots give (25 -
     * 1) / 10 = 2, so pages 0 to 2. Exactly 20 players give 1. No players, or no leaderboard, give
     * 0.
     */
    internal fun getMaxPage(
        menu: MenuConfigManager.MenuConfig,
        leaderboardSlots: List<Int>,
        players: List<GuiManager.PlayerBalance>
    ): Int {
        return if (menu.leaderboard.enabled && leaderboardSlots.isNotEmpty() && players.isNotEmpty()) {
            (players.size - 1) / leaderboardSlots.size
        } else {
            0
        }
    }

    /**
     * Builds the item list for one page from three layers, fillers, heads and items, and writes
     * the clamped page back into the shared state.
     */
    private fun buildPage(
        size: Int,
        state: EconomyMenuState,
        player: class_3222,
        economy: ConfigManager.EconomyConfig,
        menu: MenuConfigManager.MenuConfig,
        leaderboardSlots: List<Int>,
        validMenuItems: List<MenuConfigManager.MenuItemConfig>,
        menuConfig: MenuConfigManager.EconomyMenuConfig,
        sortModes: List<GuiManager.TopSort>,
        page: Int
    ): List<GuiItem> {
        // One nullable entry per slot index; later layers decide by writing or checking these
        // entries.
        val items = MutableList(size) { null as GuiItem? }
        val players = getLeaderboardPlayers(menu, leaderboardSlots, player, economy, state)
        val maxPage = getMaxPage(menu, leaderboardSlots, players)
        // Clamping against a freshly fetched list keeps the page in range even if the ranking
        // shrank since the last build.
        state.page = page.coerceIn(0, maxPage)
        // One placeholder map serves every stack on the page.
        val replacements = getEconomyMenuReplacements(player, economy, state, maxPage)

        if (menu.fillersEnabled) {
            menu.fillers.forEach { filler ->
                val stack = createEconomyMenuFiller(filler, player, economy, replacements) ?: return@forEach
                // A filler writes a slot only while it is empty, so among fillers the earlier
                // config keeps a contested slot.
                GuiManager.parseSlots(filler.slots, size).forEach { slot ->
                    if (items[slot] == null) items[slot] = GuiItem(stack.method_7972(), slot)
                }
            }
        }

        if (menu.leaderboard.enabled && leaderboardSlots.isNotEmpty()) {
            // Offset of the first rank on this page. Example: page 1 with 10 slots starts at 10,
            // so ranks 11 to 20 fill the slots in order; a short last page leaves the rest as
            // fillers.
            val start = state.page * leaderboardSlots.size
            players.drop(start).take(leaderboardSlots.size).forEachIndexed { index, playerData ->
                val slot = leaderboardSlots[index]
                items[slot] = GuiItem(
                    createEconomyLeaderboardHead(player, playerData, start + index + 1, economy, menuConfig, replacements),
                    slot
                )
            }
        }

        // Items overwrite both fillers and heads. Paging buttons get the same leaderboard check
        // that getLeaderboardPlayers uses.
        validMenuItems.forEach { itemConfig ->
            if (!shouldRenderEconomyMenuItem(itemConfig, state, maxPage, menu.leaderboard.enabled && leaderboardSlots.isNotEmpty(), sortModes)) {
                return@forEach
            }

            val stack = createEconomyMenuItem(itemConfig, player, economy, replacements) ?: return@forEach
            GuiManager.parseSlots(itemConfig.slots, size).forEach { slot ->
                items[slot] = GuiItem(stack.method_7972(), slot)
            }
        }

        // Empty slots are dropped; each GuiItem carries its own slot.
        return items.filterNotNull()
    }

    /**
     * Redraws the menu after an action for the requested page, clamped against a fresh ranking. A
     * dynamic title forces the menu to reopen with the current page and sort. Otherwise only the
     * items are rebuilt, and the menu is reopened when updateOpenGui returns false.
     */
    internal fun refresh(
        state: EconomyMenuState,
        dynamicTitle: Boolean,
        player: class_3222,
        economy: ConfigManager.EconomyConfig,
        size: Int,
        menu: MenuConfigManager.MenuConfig,
        leaderboardSlots: List<Int>,
        validMenuItems: List<MenuConfigManager.MenuItemConfig>,
        menuConfig: MenuConfigManager.EconomyMenuConfig,
        sortModes: List<GuiManager.TopSort>,
        page: Int
    ) {
        val players = getLeaderboardPlayers(menu, leaderboardSlots, player, economy, state)
        val maxPage = getMaxPage(menu, leaderboardSlots, players)
        state.page = page.coerceIn(0, maxPage)
        if (dynamicTitle) {
            // method_7346 is the same call the close action uses; the menu is then reopened so a
            // fresh title is built.
            player.method_7346()
            openEconomyMenu(player, economy, state.page, state.sort)
            return
        }
        val items = buildPage(size, state, player, economy, menu, leaderboardSlots, validMenuItems, menuConfig, sortModes, state.page)
        if (!updateOpenGui(player, items, size)) {
            openEconomyMenu(player, economy, state.page, state.sort)
        }
    }

    /**
     * Mutable state shared by page builds and actions; page is zero-based, and sort is always one
     * of the allowed modes when set here.
     */
    internal data class EconomyMenuState(
        var page: Int,
        var sort: GuiManager.TopSort
    )

    /**
     * Pairs a leaderboard entry with its one-based rank, which feeds the %clicked_*% placeholders
     * in command actions.
     */
    internal data class EconomyMenuClickedPlayer(
        val data: GuiManager.PlayerBalance,
        val position: Int
    )

}
