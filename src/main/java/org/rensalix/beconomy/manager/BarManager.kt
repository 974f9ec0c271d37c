/*
 * Shows each online player's configured currency balances on the action bar and refreshes them
 * every configured number of server ticks. tick counts calls in the shared ticks field and, when
 * the interval is reached, hands every player to updatePlayer. updatePlayer builds one string per
 * enabled bar entry that matches an economy showing balances, fills in placeholders, joins the
 * strings into the layout and sends the result. When nothing qualifies, it clears the bar instead.
 */
package org.rensalix.beconomy.manager

import java.math.BigDecimal
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer
import org.rensalix.beconomy.api.BEconomy
import org.rensalix.beconomy.config.BarConfigManager
import org.rensalix.beconomy.config.ConfigManager
import org.rensalix.beconomy.utils.CustomColorParser

object BarManager {
    /**
     * Counts ticks since the last refresh; only tick reads or changes it.
     */
    private var ticks = 0

    internal fun tick(server: MinecraftServer) {
        val config = BarConfigManager.getConfig()
        if (!config.enabled) {
            // Resetting here means that after the bar is re-enabled, a full interval passes before
            // the first refresh.
            ticks = 0
            return
        }

        // An interval of 20 refreshes on the 20th call and then restarts the count; zero or
        // negative values act as 1, which refreshes every tick.
        val interval = config.updateIntervalTicks.coerceAtLeast(1)
        ticks++
        if (ticks < interval) return
        ticks = 0

        server.method_3760().method_14571().forEach(::updatePlayer)
    }

    internal fun updatePlayer(player: class_3222) {
        val config = BarConfigManager.getConfig()
        if (!config.enabled) {
            clear(player)
            return
        }

        // Entries that are skipped become null and drop out, so the remaining entries keep their
        // configured order on the bar.
        val economies = config.economies.mapNotNull { entry ->
            if (!entry.enabled) return@mapNotNull null

            // Matching ignores case and takes the first economy with that currency type; an entry
            // naming no configured economy is skipped.
            val economy = ConfigManager.config.economy
                .firstOrNull { configuredEconomy ->
                    configuredEconomy.currencyType.equals(entry.currencyType, ignoreCase = true)
                }
                ?: return@mapNotNull null

            if (!economy.balance) return@mapNotNull null

            val rawBalance = ConfigManager.getBalance(player.method_5667(), economy.currencyType)
            // compareTo treats 0 and 0.00 as equal, which equals would not; only the raw balance
            // is checked, not the inventory or effective values.
            if (entry.hideWhenZero && rawBalance.compareTo(BigDecimal.ZERO) == 0) return@mapNotNull null

            val inventoryValue = BEconomy.API.getInventoryValue(player.method_5667(), economy.currencyType)
            val effectiveBalance = BEconomy.API.getEffectiveBalance(player.method_5667(), economy.currencyType)
            // The raw_ variants use toPlainString, so the value is never written in exponent
            // notation.
            val values = mapOf(
                "%player%" to player.method_5477().string,
                "%uuid%" to player.method_5667().toString(),
                "%currency%" to economy.name,
                "%currencyType%" to economy.currencyType,
                "%symbol%" to economy.symbol,
                "%balance%" to ConfigManager.NumberFormatter.format(rawBalance),
                "%raw_balance%" to rawBalance.toPlainString(),
                "%inventory_balance%" to ConfigManager.NumberFormatter.format(inventoryValue),
                "%raw_inventory_balance%" to inventoryValue.toPlainString(),
                "%effective_balance%" to ConfigManager.NumberFormatter.format(effectiveBalance),
                "%raw_effective_balance%" to effectiveBalance.toPlainString()
            )

            val economyText = replacePlaceholders(entry.format, values)
            val prefix = replacePlaceholders(entry.prefix, values)
            val suffix = replacePlaceholders(entry.suffix, values)
            "$prefix$economyText$suffix"
        }

        if (economies.isEmpty()) {
            clear(player)
            return
        }

        // Only %economies%, %player% and %uuid% are filled in the layout. Entries "A" and "B" with
        // separator " | " give "A | B".
        val text = config.layout
            .replace("%economies%", economies.joinToString(config.separator))
            .replace("%player%", player.method_5477().string)
            .replace("%uuid%", player.method_5667().toString())

        // Shown on the action bar
        player.method_7353(CustomColorParser.processAllFormats(text, player), true)
    }

    internal fun clear(player: class_3222) {
        // Uses the same action-bar flag as updatePlayer, so it overwrites the line shown there.
        player.method_7353(class_2561.method_43473(), true)
    }

    /**
     * Keys are replaced in the map's insertion order, so text inserted by an earlier key is still
     * scanned for later placeholders.
     */
    private fun replacePlaceholders(text: String, values: Map<String, String>): String =
        values.entries.fold(text) { result, (placeholder, value) ->
            result.replace(placeholder, value)
        }
}
