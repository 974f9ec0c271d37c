/*
 * Keeps the plugin's chat message templates in a JSON file, merges that file with built-in
 * defaults, and renders templates with placeholders filled in. The first access to the object runs
 * load, which either writes the defaults to a new file or reads the existing file. It then fills
 * in absent or null keys, drops unknown keys, writes the merged JSON back and maps it into the
 * messages field. getRaw looks up a template by key, substitutes %prefix% and the caller's
 * placeholders, and get passes that text to CustomColorParser.
 */
package org.rensalix.beconomy.config

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import java.io.File
import net.minecraft.class_5250
import org.rensalix.beconomy.utils.CustomColorParser

/**
 * A Kotlin object is a single instance per class loader, so every caller shares one messages
 * field.
 */
object MessageManager {

    /**
     * The relative path resolves against the process working directory, not against the mod's own
     * location.
     */
    private val file = File("config/beconomy/messages.json")

    // Prune keys that no longer exist in Messages (flip to false to keep them)
    private const val PRUNE_UNUSED_KEYS = true

    /**
     * Each property name is both the JSON key in the file and the key that raw matches. A new
     * message therefore needs a field here and a case in raw. The default values form the template
     * that load merges into the user's file.
     */
    data class Messages(
        val prefix: String = "&8[<#f2ff59>BEconomy</#>&8] ",
        val paymentSuccess: String = "%prefix% <#95f151>Successfully paid</#> <#f9fdcb>%amount%</#> <#95f151>to</#> <#cbfdef>%player%!</#>",
        val paymentReceived: String = "%prefix% <#95f151>You have received</#> <#f9fdcb>%amount%</#> <#95f151>from</#> <#cbfdef>%player%!</#>",
        val insufficientFunds: String = "%prefix% <#a75948>Insufficient funds!</#>",
        val addBalance: String = "%prefix% <#95f151>Added</#> <#f9fdcb>%amount%</#> <#95f151>to</#> <#cbfdef>%player%!</#>",
        val withdrawSuccess: String = "%prefix% <#95f151>Successfully withdrew</#> <#f9fdcb>%amount%</#> <#d1d1d1>%currencyType%!</#>",
        val withdrawFail: String = "%prefix% <#a75948>Insufficient funds!</#>",
        val removeBalance: String = "%prefix% <#a75948>Removed</#> <#f9fdcb>%amount%</#> <#a75948>from</#> <#cbfdef>%player%!</#>",
        val depositSuccess: String = "%prefix% <#95f151>Successfully deposited</#> <#f9fdcb>%amount%</#> <#d1d1d1>%currencyType%!</#>",
        val depositBlockSet: String = "%prefix% <#95f151>Deposit block set for</#> <#d1d1d1>%currencyType%</#><#95f151>!</#>",
        val depositBlockRemoved: String = "%prefix% <#95f151>Deposit block removed successfully!</#>",
        val depositBlockNotSet: String = "%prefix% <#a75948>The selected block is not a deposit block!</#>",
        val depositBlockNoTarget: String = "%prefix% <#a75948>You must look at a block within 5 blocks!</#>",
        val depositGuiDisabled: String = "%prefix% <#a75948>The Deposit GUI is not available for</#> <#d1d1d1>%currencyType%</#><#a75948>!</#>",
        val noValid: String = "%prefix% <#a75948>Invalid funds!</#>",
        val playerNotFound: String = "%prefix% <#a75948>Player</#> <#cbfdef>%player%</#> <#a75948>not found.</#>",
        val currencyNotFound: String = "%prefix% <#a75948>Currency configuration not found for</#> <#d1d1d1>%currencyType%!</#>",
        val configReloadSuccess: String = "%prefix% <#95f151>Configuration reloaded successfully!</#>",
        val balanceHeader: String = "%prefix% &6Balance&8:",
        val currencyLineFormat: String = "&8-> <#d1d1d1>%currency%:</#> <#f9fdcb>%amount%</#> <#f2ff59>%symbol%</#>",
        val transferNotAllowed: String = "%prefix% <#a75948>Transfers are not allowed for the</#> <#d1d1d1>%currencyType%</#> <#a75948>currency!</#>",
        val payBelowMinimum: String = "%prefix% <#a75948>The minimum payment for</#> <#d1d1d1>%currencyType%</#> <#a75948>is</#> <#f9fdcb>%minimum%</#><#a75948>!</#>",
        val payAboveMaximum: String = "%prefix% <#a75948>The maximum payment for</#> <#d1d1d1>%currencyType%</#> <#a75948>is</#> <#f9fdcb>%maximum%</#><#a75948>!</#>",
        val invalidTarget: String = "%prefix% <#a75948>The selected target</#> <#f9fdcb>%target%</#> <#a75948>is not valid for this command!</#>",
        val withdrawNotAllowed: String = "%prefix% <#a75948>Withdrawals are not allowed for the</#> <#d1d1d1>%currencyType%</#> <#a75948>currency!</#>",
        val renameSameCurrencyType: String = "%prefix% <#a75948>Old and new currency type cannot be the same!</#>",
        val renameSuccess: String = "%prefix% <#95f151>Migrated balances for</#> <#f9fdcb>%migrated%</#> <#95f151>players from</#> <#d1d1d1>%old%</#> <#95f151>to</#> <#d1d1d1>%new%</#>!",
        val currencyAlreadyExists: String = "%prefix% <#a75948>Currency type</#> <#d1d1d1>%currencyType%</#> <#a75948>already exists in config!</#>"
    )

    private val gson: Gson = GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()

    /**
     * Starts as the defaults, so lookups still work when load returns early because the file could
     * not be parsed.
     */
    private var messages: Messages = Messages()

    /**
     * load runs once, when the object is first referenced; later reloads must call load
     * explicitly.
     */
    init {
        load()
    }

    /**
     * The order matters: merge first, then prune, then write, and only then replace messages. The
     * in-memory set therefore always matches what was last written.
     */
    fun load() {
        // Default template as JsonObject (preserves all fields)
        val defaults = gson.toJsonTree(Messages()).asJsonObject

        if (!file.exists()) {
            // Creates config/beconomy if needed; without it, writeText would fail on a first run.
            file.parentFile.mkdirs()
            file.writeText(gson.toJson(defaults))
            // Maps the defaults tree rather than reusing Messages(), so the first run goes through
            // the same Gson mapping as later loads.
            messages = gson.fromJson(defaults, Messages::class.java)
            return
        }

        // Read existing file; one that can't be read is left as it is and the messages in use stay.
        val existing: JsonObject = try {
            // Gson returns null for an empty file, so an empty file becomes an empty object and
            // then receives every default key.
            gson.fromJson(file.readText(), JsonObject::class.java) ?: JsonObject()
        } catch (e: Exception) {
            println("[BEconomy] Failed to load messages.json (the file is left as it is): ${e.message}")
            // Returning here skips the rewrite, so a file with broken JSON is never overwritten
            // with defaults.
            return
        }

        // Add any missing keys from defaults
        for ((k, v) in defaults.entrySet()) {
            // A key set to null counts as missing. For example, "prefix": null is replaced by the
            // default prefix.
            if (!existing.has(k) || existing[k].isJsonNull) {
                existing.add(k, v) // v is an element from defaults; safe to reuse in this freshly-built tree
            }
        }

        if (PRUNE_UNUSED_KEYS) {
            // Keys are copied into a list before removal, so the entry set is not changed while it
            // is being iterated.
            val toRemove = existing.entrySet().map { it.key }.filter { !defaults.has(it) }
            toRemove.forEach { existing.remove(it) }
        }

        // Persist user & merged structure
        file.writeText(gson.toJson(existing))

        // Only map known fields into the data class; extra props (if prune=false) are ignored
        messages = gson.fromJson(existing, Messages::class.java)
    }

    // Internal: resolve raw template by key
    private fun raw(key: String): String = when (key) {
        "prefix" -> messages.prefix
        "noValid" -> messages.noValid
        "playerNotFound" -> messages.playerNotFound
        "currencyNotFound" -> messages.currencyNotFound
        "paymentSuccess" -> messages.paymentSuccess
        "paymentReceived" -> messages.paymentReceived
        "insufficientFunds" -> messages.insufficientFunds
        "addBalance" -> messages.addBalance
        "removeBalance" -> messages.removeBalance
        "withdrawSuccess" -> messages.withdrawSuccess
        "withdrawFail" -> messages.withdrawFail
        "depositSuccess" -> messages.depositSuccess
        "depositBlockSet" -> messages.depositBlockSet
        "depositBlockRemoved" -> messages.depositBlockRemoved
        "depositBlockNotSet" -> messages.depositBlockNotSet
        "depositBlockNoTarget" -> messages.depositBlockNoTarget
        "depositGuiDisabled" -> messages.depositGuiDisabled
        "configReloadSuccess" -> messages.configReloadSuccess
        "balanceHeader" -> messages.balanceHeader
        "currencyLineFormat" -> messages.currencyLineFormat
        "transferNotAllowed" -> messages.transferNotAllowed
        "payBelowMinimum" -> messages.payBelowMinimum
        "payAboveMaximum" -> messages.payAboveMaximum
        "invalidTarget" -> messages.invalidTarget
        "withdrawNotAllowed" -> messages.withdrawNotAllowed
        "renameSameCurrencyType" -> messages.renameSameCurrencyType
        "renameSuccess" -> messages.renameSuccess
        "currencyAlreadyExists" -> messages.currencyAlreadyExists
        else -> "&cUnknown message key: $key"
    }

    // Public: get the raw string with placeholders substituted
    fun getRaw(key: String, vararg args: Pair<String, String>): String {
        // An unknown key yields the "Unknown message key" text, which still goes through the
        // replacements below.
        var s = raw(key)
        // The prefix is inserted before the caller's arguments. A %prefix% inside an argument
        // value, such as a player name, therefore stays literal. Placeholders inside the prefix
        // text, however, are filled by the arguments.
        s = s.replace("%prefix%", raw("prefix"))
        // Names are passed without percent signs. For example, "amount" to "50" turns every
        // %amount% into 50. Pairs apply in order, so text inserted by an earlier pair can be
        // matched by a later one. Placeholders with no pair stay as written.
        for ((ph, v) in args) s = s.replace("%$ph%", v)
        return s
    }

    // Public: convenience to get a colored Component ready to send
    fun get(key: String, vararg args: Pair<String, String>): class_5250 =
        CustomColorParser.processAllFormats(getRaw(key, *args))
}
