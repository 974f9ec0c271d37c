/*
 * Registers placeholders in the "beco" namespace with the Placeholders API: a name, symbol and
 * balance entry for each currency in ConfigManager.config, plus a primary-currency balance and the
 * player's name. Resolvers that need a player take it from the PlaceholderContext and return an
 * invalid result when there is none. Balance resolvers look up the player's UUID, fetch a
 * BigDecimal through ConfigManager.getBalance and format it with ConfigManager.NumberFormatter.
 * The currency list is read only when registerPlaceholders runs, so currencies configured
 * afterwards get no keys until it runs again.
 */
package org.rensalix.beconomy.utils

import eu.pb4.placeholders.api.PlaceholderContext
import eu.pb4.placeholders.api.PlaceholderResult
import eu.pb4.placeholders.api.Placeholders
import net.minecraft.class_2561
import net.minecraft.class_2960
import org.rensalix.beconomy.config.ConfigManager
import java.math.BigDecimal
import java.util.UUID

object PlaceholderUtil {

    fun registerPlaceholders() {
        val config = ConfigManager.config

        // Register placeholders for each currency in the economy list
        for (currency in config.economy) {
            // The key comes from currencyType, not the display name, so two types that format
            // alike, such as "Star Bucks" and "star_bucks", both produce the key prefix
            // "star_bucks".
            val currencyName = formatCurrencyName(currency.currencyType)

            // Register <beco:currencyname_name> placeholder
            Placeholders.register(class_2960.method_60655("beco", "${currencyName}_name")) { _, _ ->
                PlaceholderResult.value(class_2561.method_43470(stripColorCodes(currency.name)))
            }

            // Register <beco:currencyname_symbol> placeholder
            Placeholders.register(class_2960.method_60655("beco", "${currencyName}_symbol")) { _, _ ->
                PlaceholderResult.value(class_2561.method_43470(currency.symbol))
            }

            // Register <beco:currencyname_balance> placeholder
            Placeholders.register(class_2960.method_60655("beco", "${currencyName}_balance")) { ctx, _ ->
                getPlayerBalance(ctx, currency.currencyType)
            }
        }

        // Register <beco:primary_currency> placeholder
        Placeholders.register(class_2960.method_60655("beco", "primary_currency")) { ctx, _ ->
            getPrimaryCurrencyBalance(ctx)
        }

        // Register <beco:player_name> placeholder
        Placeholders.register(class_2960.method_60655("beco", "player_name")) { ctx, _ ->
            getPlayerName(ctx)
        }
    }

    private fun getPlayerBalance(ctx: PlaceholderContext, currencyType: String): PlaceholderResult {
        val player = ctx.player() ?: return PlaceholderResult.invalid("No player found!")
        val uuid = player.method_5667()
        val balance = getBalanceForPlayer(uuid, currencyType)
        val formatted = ConfigManager.NumberFormatter.format(balance)
        return PlaceholderResult.value(class_2561.method_43470(formatted))
    }

    /**
     * Unlike the per-currency balance, the currency is looked up on every resolution, so it
     * follows whatever getPrimaryCurrency returns at that moment. The player check comes first, so
     * a missing player is reported before a missing currency.
     */
    private fun getPrimaryCurrencyBalance(ctx: PlaceholderContext): PlaceholderResult {
        val player = ctx.player() ?: return PlaceholderResult.invalid("No player found!")
        val primaryCurrency = ConfigManager.getPrimaryCurrency()
            ?: return PlaceholderResult.invalid("No primary currency configured!")

        val uuid = player.method_5667()
        val balance = getBalanceForPlayer(uuid, primaryCurrency.currencyType)
        val formatted = ConfigManager.NumberFormatter.format(balance)
        return PlaceholderResult.value(class_2561.method_43470(formatted))
    }

    private fun getPlayerName(ctx: PlaceholderContext): PlaceholderResult {
        val player = ctx.player() ?: return PlaceholderResult.invalid("No player found!")
        return PlaceholderResult.value(class_2561.method_43470(player.method_5477().string))
    }

    // ConfigManager reads from the save mode in effect (local files after a failed database connection).
    private fun getBalanceForPlayer(playerId: UUID, currencyType: String): BigDecimal =
        ConfigManager.getBalance(playerId, currencyType)

    private fun formatCurrencyName(currencyType: String): String {
        // Format the currency name for the placeholder key
        // Example: "Gold" -> "gold", "Star Co-Bucks" -> "star_co-bucks"
        return currencyType.lowercase().replace("[^a-z0-9_-]".toRegex(), "_")
    }

    private fun stripColorCodes(text: String): String {
        // Removes a section sign or ampersand followed by one lowercase format character (0-9,
        // a-f, k-o, r). For example, "§6Gold&l" becomes "Gold", while "&A" is kept because
        // uppercase letters do not match.
        return text.replace("\u00a7[0-9a-fk-or]|&[0-9a-fk-or]".toRegex(), "")
    }
}
