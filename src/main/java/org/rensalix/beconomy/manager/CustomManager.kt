/*
 * Builds chat commands for each currency from the economy config and decides, each time a command
 * is used, whether a player may see and run it. registerEconomyCommands turns each alias of an
 * economy into a root node, and its balance and top subcommands lead to showEconomyBalance,
 * showTargetEconomyBalance or openEconomyTop. Every requires and executes callback looks up the
 * currency again through getEconomy, so it reads whatever ConfigManager.config and
 * renamedCurrencyTypes hold at that moment. Permission checks fill in a %currencyType% placeholder
 * and hand the node and a fallback level to PermManager.
 */
package org.rensalix.beconomy.manager

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.context.CommandContext
import java.util.Locale
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2561
import net.minecraft.class_3222
import org.rensalix.beconomy.api.BEconomy
import org.rensalix.beconomy.config.ConfigManager
import org.rensalix.beconomy.config.MenuConfigManager
import org.rensalix.beconomy.config.MessageManager
import org.rensalix.beconomy.utils.CustomColorParser

object CustomManager {
    /**
     * getEconomy looks entries up by a lowercased key, so an entry is only followed if its key is
     * stored in lowercase.
     */
    internal val renamedCurrencyTypes = mutableMapOf<String, String>()

    // Register currency custom commands. Enabled==false should not register command; exists check before registering
    // Top command opens the economy top menu
    internal fun registerEconomyCommands(dispatcher: CommandDispatcher<class_2168>) {
        // Only lowercase letters, digits, underscores and hyphens pass; normalize lowercases
        // first, so "Bal" is accepted as "bal".
        val commandRegex = Regex("^[a-z0-9_-]+$")

        // Trims, drops a leading slash and lowercases each entry, logs and drops anything the
        // regex rejects, then removes duplicates, e.g. ["/Bal ", "bal", "my cmd"] becomes ["bal"]
        // with one log line for "my cmd".
        fun normalize(values: List<String>, currencyType: String, type: String): List<String> {
            return values.mapNotNull { raw ->
                val value = raw.trim().removePrefix("/").lowercase(Locale.ROOT)
                if (value.isBlank() || !commandRegex.matches(value)) {
                    println("[BEconomy] Invalid $type command '$raw' for '$currencyType'.")
                    null
                } else {
                    value
                }
            }.distinct()
        }

        ConfigManager.config.economy.forEach { economy ->
            val currencyType = economy.currencyType
            val customCommands = economy.customCommands
            if (!customCommands.enabled) return@forEach
            // && binds tighter than ||, so an economy is skipped only when neither balance nor top
            // is switched on in both places, e.g. customCommands.top true but economy.top false
            // with balance off registers nothing.
            if (!(customCommands.balance && economy.balance || customCommands.top && economy.top)) return@forEach

            val aliases = normalize(customCommands.aliases, currencyType, "root")
            val balanceSubcommands = normalize(customCommands.subcommands.balance, currencyType, "balance subcommand")
            val topSubcommands = normalize(customCommands.subcommands.top, currencyType, "top subcommand")

            aliases.forEach alias@{ alias ->
                val existing = dispatcher.root.children.any { it.name.equals(alias, true) }
                if (existing) {
                    println("[BEconomy] Custom command '/$alias' for '$currencyType' conflicts with an existing command.")
                    return@alias
                }

                // The bare alias runs the default action; its requires check runs at use time, so
                // removing the alias from the config or losing both balance and top access hides
                // it without registering again.
                val root = class_2170.method_9247(alias)
                    .requires { source ->
                        val player = source.method_44023() ?: return@requires false
                        isEconomyAliasActive(currencyType, alias) && canAccessEconomyCommand(player, currencyType)
                    }
                    .executes { ctx -> executeEconomyDefaultAction(ctx, currencyType) }

                // Shared by the balance and top loops, so a name listed for both becomes a balance
                // subcommand and the top entry is logged as already used.
                val seenSubcommands = linkedSetOf<String>()
                if (customCommands.balance && economy.balance) {
                    balanceSubcommands.forEach subcommand@{ subcommand ->
                        if (!seenSubcommands.add(subcommand)) return@subcommand
                        root.then(
                            class_2170.method_9247(subcommand)
                                .requires { source ->
                                    val player = source.method_44023() ?: return@requires false
                                    // Same checks as canAccessEconomyCommand but for balance only,
                                    // so this node can be hidden while the root stays visible for
                                    // top.
                                    canUseEconomyBalance(currencyType) && hasEconomyCommandPermission(player, currencyType) && hasEconomyBalancePermission(player, currencyType)
                                }
                                .executes { ctx -> showEconomyBalance(ctx, currencyType) }
                                .then(
                                    class_2170.method_9244("player", StringArgumentType.string())
                                        .suggests { ctx, builder ->
                                            val source = ctx.source
                                            // Suggests the names of the players listed by the
                                            // source's server, the same list
                                            // showTargetEconomyBalance searches by name; the
                                            // argument is a StringArgumentType string, so names
                                            // needing quotes must be quoted.
                                            source.method_9211().method_3760().method_14571()
                                                .map { it.method_5477().string }
                                                .forEach { builder.suggest(it) }
                                            builder.buildFuture()
                                        }
                                        .requires { source ->
                                            val player = source.method_44023() ?: return@requires false
                                            // Viewing another player's balance also needs the
                                            // balanceOthers permission, whose fallback level is 3
                                            // rather than 2.
                                            canUseEconomyBalance(currencyType) && hasEconomyCommandPermission(player, currencyType) && hasEconomyBalancePermission(player, currencyType) && hasEconomyBalanceOthersPermission(player, currencyType)
                                        }
                                        .executes { ctx -> showTargetEconomyBalance(ctx, currencyType) }
                                )
                        )
                    }
                }

                if (customCommands.top && economy.top) {
                    topSubcommands.forEach subcommand@{ subcommand ->
                        if (!seenSubcommands.add(subcommand)) {
                            println("[BEconomy] Subcommand '/$alias $subcommand' for '$currencyType' is already used.")
                            return@subcommand
                        }

                        root.then(
                            class_2170.method_9247(subcommand)
                                .requires { source ->
                                    val player = source.method_44023() ?: return@requires false
                                    canUseEconomyTop(currencyType) && hasEconomyCommandPermission(player, currencyType) && hasEconomyTopPermission(player, currencyType)
                                }
                                .executes { ctx -> openEconomyTop(ctx, currencyType) }
                        )
                    }
                }

                // Registered only after every subcommand is attached, one root per alias.
                dispatcher.register(root)
            }
        }
    }

    // Follows renamed currency types until a configured economy is found; stops on cycles
    internal fun getEconomy(currencyType: String): ConfigManager.EconomyConfig? {
        // Example: with renames a→b and b→a and neither configured, a and b are visited, adding a
        // again fails and null is returned; a missing link returns null at once.
        var current = currencyType
        val visited = linkedSetOf<String>()

        while (visited.add(current.lowercase(Locale.ROOT))) {
            // The configured currencyType is matched ignoring case, while the rename map is read
            // with a lowercased key.
            ConfigManager.config.economy.firstOrNull { it.currencyType.equals(current, true) }?.let { return it }
            current = renamedCurrencyTypes[current.lowercase(Locale.ROOT)] ?: return null
        }

        return null
    }

    /**
     * Compares the raw config entries after trimming and removing the slash, ignoring case; unlike
     * normalize, the regex is not applied here.
     */
    private fun isEconomyAliasActive(currencyType: String, alias: String): Boolean {
        val economy = getEconomy(currencyType) ?: return false
        val customCommands = economy.customCommands
        return customCommands.enabled && customCommands.aliases.any {
            it.trim().removePrefix("/").equals(alias, true)
        }
    }

    private fun resolveEconomyPermission(permission: String, currencyType: String): String {
        // Example: currency "Gold Coins" becomes "gold_coins", so "eco.%currencyType%.bal"
        // resolves to "eco.gold_coins.bal".
        val safeCurrency = currencyType.lowercase(Locale.ROOT).replace(Regex("[^a-z0-9._-]"), "_")
        return permission.replace("%currencyType%", safeCurrency, ignoreCase = true)
    }

    private fun hasEconomyPermission(player: class_3222, currencyType: String, permission: String, level: Int): Boolean {
        // A blank permission in the config means the check is skipped and access is granted.
        if (permission.isBlank()) return true
        return PermManager.hasPermission(player, resolveEconomyPermission(permission, currencyType), level)
    }

    private fun hasEconomyCommandPermission(player: class_3222, currencyType: String): Boolean {
        val economy = getEconomy(currencyType) ?: return false
        // Resolved with the configured currencyType rather than the name passed in, so a renamed
        // type is checked against the current currency's node.
        return hasEconomyPermission(player, economy.currencyType, economy.customCommands.permissions.command, 2)
    }

    private fun hasEconomyBalancePermission(player: class_3222, currencyType: String): Boolean {
        val economy = getEconomy(currencyType) ?: return false
        return hasEconomyPermission(player, economy.currencyType, economy.customCommands.permissions.balance, 2)
    }

    private fun hasEconomyBalanceOthersPermission(player: class_3222, currencyType: String): Boolean {
        val economy = getEconomy(currencyType) ?: return false
        return hasEconomyPermission(player, economy.currencyType, economy.customCommands.permissions.balanceOthers, 3)
    }

    private fun hasEconomyTopPermission(player: class_3222, currencyType: String): Boolean {
        val economy = getEconomy(currencyType) ?: return false
        return hasEconomyPermission(player, economy.currencyType, economy.customCommands.permissions.top, 2)
    }

    private fun canUseEconomyBalance(currencyType: String): Boolean {
        val economy = getEconomy(currencyType) ?: return false
        return economy.balance && economy.customCommands.enabled && economy.customCommands.balance
    }

    private fun canUseEconomyTop(currencyType: String): Boolean {
        val economy = getEconomy(currencyType) ?: return false
        return economy.top && economy.customCommands.enabled && economy.customCommands.top
    }

    /**
     * The root alias is usable only with the command permission plus at least one of balance or
     * top that is both switched on and permitted.
     */
    private fun canAccessEconomyCommand(player: class_3222, currencyType: String): Boolean {
        if (!hasEconomyCommandPermission(player, currencyType)) return false
        val balanceAllowed = canUseEconomyBalance(currencyType) && hasEconomyBalancePermission(player, currencyType)
        val topAllowed = canUseEconomyTop(currencyType) && hasEconomyTopPermission(player, currencyType)
        return balanceAllowed || topAllowed
    }

    private fun executeEconomyDefaultAction(context: CommandContext<class_2168>, currencyType: String): Int {
        val player = context.source.method_44023() ?: return 0
        val economy = getEconomy(currencyType) ?: return 0
        val customCommands = economy.customCommands
        if (!customCommands.enabled) return 0
        if (!hasEconomyCommandPermission(player, currencyType)) return 0

        // defaultAction is matched ignoring case; each branch repeats its own checks and returns 0
        // when they fail, and an unknown value is logged on every use.
        return when (customCommands.defaultAction.lowercase(Locale.ROOT)) {
            "balance" -> if (canUseEconomyBalance(currencyType) && hasEconomyBalancePermission(player, currencyType)) showEconomyBalance(context, currencyType) else 0
            "top" -> if (canUseEconomyTop(currencyType) && hasEconomyTopPermission(player, currencyType)) openEconomyTop(context, currencyType) else 0
            "none" -> 0
            else -> {
                println("[BEconomy] Invalid defaultAction '${customCommands.defaultAction}' for '$currencyType'.")
                0
            }
        }
    }

    private fun openEconomyTop(context: CommandContext<class_2168>, currencyType: String): Int {
        val player = context.source.method_44023() ?: return 0
        val economy = getEconomy(currencyType) ?: return 0

        // Checked again here because this executor is reached both from the top subcommand and
        // from the default action.
        if (!economy.top || !economy.customCommands.top) return 0
        org.rensalix.beconomy.manager.MenuManager.openEconomyMenu(player, economy)
        return 1
    }

    private fun replaceEconomyMessagePlaceholders(
        text: String,
        target: class_3222,
        viewer: class_3222?,
        economy: ConfigManager.EconomyConfig
    ): String {
        // Three balances are read for the target: the stored one, the inventory value and the
        // effective balance from the API.
        val balance = ConfigManager.getBalance(target.method_5667(), economy.currencyType)
        val api = BEconomy.API
        val inventoryBalance = api.getInventoryValue(target.method_5667(), economy.currencyType)
        val effectiveBalance = api.getEffectiveBalance(target.method_5667(), economy.currencyType)
        // The raw forms use toPlainString, so a value such as 1E+3 is written as "1000" rather
        // than in exponent form.
        val replacements = mapOf(
            "%player%" to target.method_5477().string,
            "%uuid%" to target.method_5667().toString(),
            "%viewer%" to (viewer?.method_5477()?.string ?: target.method_5477().string),
            "%currency%" to economy.name,
            "%currencyType%" to economy.currencyType,
            "%symbol%" to economy.symbol,
            "%balance%" to ConfigManager.NumberFormatter.format(balance),
            "%raw_balance%" to balance.toPlainString(),
            "%inventory_balance%" to ConfigManager.NumberFormatter.format(inventoryBalance),
            "%raw_inventory_balance%" to inventoryBalance.toPlainString(),
            "%effective_balance%" to ConfigManager.NumberFormatter.format(effectiveBalance),
            "%raw_effective_balance%" to effectiveBalance.toPlainString()
        )

        // Each key is replaced in turn on the result of the previous step, following the map's
        // insertion order.
        return replacements.entries.fold(text) { acc, (key, value) -> acc.replace(key, value) }
    }

    private fun sendEconomyBalanceMessage(viewer: class_3222, target: class_3222, economy: ConfigManager.EconomyConfig) {
        val menuConfig = MenuConfigManager.get(economy.currencyType)
        // Configured balance lines for this currency take precedence; otherwise the generic header
        // and currency line messages below are used.
        if (menuConfig != null && menuConfig.balanceMessage.enabled) {
            val message = class_2561.method_43470("")
            menuConfig.balanceMessage.lines.forEachIndexed { index, rawLine ->
                val line = replaceEconomyMessagePlaceholders(rawLine, target, viewer, economy)
                // Colours and formats are parsed after placeholders are filled, with the target as
                // context; a newline goes between lines but not after the last one.
                message.method_10852(CustomColorParser.processAllFormats(line, target))
                if (index < menuConfig.balanceMessage.lines.lastIndex) {
                    message.method_27693("\n")
                }
            }
            viewer.method_7353(message, false)
            return
        }

        // The fallback message passes the currencyType rather than the display name as "currency".
        val message = class_2561.method_43470("")
            .method_10852(MessageManager.get("balanceHeader"))
            .method_27693("\n")
        val balance = ConfigManager.getBalance(target.method_5667(), economy.currencyType)
        message.method_10852(
            MessageManager.get(
                "currencyLineFormat",
                "currency" to economy.currencyType,
                "amount" to ConfigManager.NumberFormatter.format(balance),
                "symbol" to economy.symbol
            )
        )
        viewer.method_7353(message, false)
    }

    private fun showEconomyBalance(context: CommandContext<class_2168>, currencyType: String): Int {
        val player = context.source.method_44023() ?: return 0
        val economy = getEconomy(currencyType)
        if (economy == null) {
            // Only this executor reports a missing currency to the player; the others return 0
            // without a message.
            player.method_43496(MessageManager.get("currencyNotFound", "currencyType" to currencyType))
            return 0
        }

        if (!economy.balance || !economy.customCommands.balance) return 0
        sendEconomyBalanceMessage(player, player, economy)
        return 1
    }

    private fun showTargetEconomyBalance(context: CommandContext<class_2168>, currencyType: String): Int {
        val viewer = context.source.method_44023() ?: return 0
        val economy = getEconomy(currencyType) ?: return 0
        if (!economy.balance || !economy.customCommands.balance) return 0

        val targetName = StringArgumentType.getString(context, "player")
        // The target is looked up by the typed name on the source's server; if none is found,
        // playerNotFound is sent and 0 is returned.
        val target = context.source.method_9211().method_3760().method_14566(targetName)
        if (target == null) {
            viewer.method_43496(MessageManager.get("playerNotFound", "player" to targetName))
            return 0
        }

        sendEconomyBalanceMessage(viewer, target, economy)
        return 1
    }

}
