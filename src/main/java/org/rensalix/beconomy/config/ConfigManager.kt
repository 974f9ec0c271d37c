/*
 * Loads config.json merged with built-in defaults, and keeps per-player balances in local JSON
 * files, in the database adapter, or in both, as useLocal and useDatabase decide. loadConfig has
 * to run before anything reads config, because the field is lateinit. Balance reads try the local
 * file before the database; writes go to every active store. renameCurrencyType moves stored
 * balances to a new key in both stores.
 */
package org.rensalix.beconomy.config

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.math.BigDecimal
import java.nio.file.Files
import java.nio.file.Paths
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.UUID
import org.rensalix.beconomy.database.DatabaseManager

object ConfigManager {
    /**
     * Both paths are relative to the server's working directory.
     */
    private val configFile: File = Paths.get("config", "beconomy", "config.json").toFile()
    private val userFolder: File = Paths.get("config", "beconomy", "user").toFile()
    /**
     * serializeNulls writes null fields such as username and password explicitly.
     */
    private val gson = GsonBuilder().setPrettyPrinting().disableHtmlEscaping().serializeNulls().create()

    /**
     * Reading it before loadConfig throws UninitializedPropertyAccessException. Only loadConfig
     * assigns it.
     */
    lateinit var config: Config
        private set

    data class Config(
        val economy: MutableList<EconomyConfig> = mutableListOf(),
        val localSave: Boolean = true,
        val databaseSave: Boolean = false,
        val database: DatabaseConfig = DatabaseConfig()
    )

    data class DatabaseConfig(
        val type: String = "sqlite",
        val host: String = "localhost",
        val port: Int = 3306,
        val databaseName: String = "beconomy",
        val username: String? = null,
        val password: String? = null
    )

    /**
     * currencyType is the key under which balances are stored. Lookups elsewhere compare it
     * ignoring case.
     */
    data class EconomyConfig(
        val currencyType: String,
        val name: String,
        val symbol: String,
        val lore: List<String> = emptyList(),
        val material: String = "minecraft:gold_nugget",
        val custommodeldata: Int = 0,
        val matchOnlyMaterial: Boolean = false,
        val balanceStart: BigDecimal = BigDecimal.ZERO,
        val isPrimary: Boolean = false,
        val balance: Boolean = true,
        val top: Boolean = true,
        val transfer: Boolean = true,
        val withdraw: Boolean = true,
        val showInGlobalBalance: Boolean = true,
        val showInGlobalTop: Boolean = true,
        val pay: PayConfig = PayConfig(),
        val denominations: List<DenominationConfig>? = emptyList(),
        val customCommands: CustomCommandsConfig = CustomCommandsConfig()
    )

    // A negative maximumAmount means no maximum.
    data class PayConfig(
        val minimumAmount: BigDecimal = BigDecimal.ZERO,
        val maximumAmount: BigDecimal = BigDecimal.ONE.negate()
    )

    /**
     * id may be null, which is also how the merge template below is built.
     */
    data class DenominationConfig(
        val id: String?,
        val value: BigDecimal,
        val material: String,
        val custommodeldata: Int = 0,
        val name: String,
        val lore: List<String> = emptyList(),
        val matchOnlyMaterial: Boolean = false
    )

    data class CustomCommandsConfig(
        val enabled: Boolean = false,
        val balance: Boolean = true,
        val top: Boolean = true,
        val aliases: List<String> = emptyList(),
        val subcommands: SubcommandsConfig = SubcommandsConfig(),
        val permissions: CommandPermissionsConfig = CommandPermissionsConfig(),
        val defaultAction: String = "balance"
    )

    data class SubcommandsConfig(
        val balance: List<String> = listOf("balance", "bal"),
        val top: List<String> = listOf("top")
    )

    // A blank permission lets everyone through.
    data class CommandPermissionsConfig(
        val command: String = "",
        val balance: String = "",
        val balanceOthers: String = "beconomy.%currencyType%.balance.others",
        val top: String = ""
    )

    /**
     * Uses US symbols, comma grouping and at most two decimals: 1234.567 formats as "1,234.57" and
     * 5 as "5". A new DecimalFormat is built on every call.
     */
    object NumberFormatter {
        fun format(value: BigDecimal): String =
            DecimalFormat("#,##0.##", DecimalFormatSymbols(Locale.US)).format(value)
    }

    fun loadConfig(): Config {
        configFile.parentFile.mkdirs()
        // A file that cannot be read is left as it is; the defaults are used in memory.
        var readable = true
        val existingJson = if (configFile.exists()) {
            try {
                // Content that is not a JSON object throws as well, and counts as unreadable.
                JsonParser.parseString(Files.readString(configFile.toPath())).asJsonObject
            } catch (e: Exception) {
                println("[BEconomy] Failed to load config.json (the file is left as it is, defaults are used): ${e.message}")
                readable = false
                JsonObject()
            }
        } else {
            JsonObject()
        }

        val defaults = createDefaultConfig()
        // The defaults tree and the file contents are merged through GuiConfigManager.mergeJson.
        val merged = GuiConfigManager.mergeJson(gson.toJsonTree(defaults).asJsonObject, existingJson)
        // Each currency and denomination is merged with a default one, so fields missing from the file get values.
        val denominationTemplate = gson.toJsonTree(DenominationConfig(null, BigDecimal.ZERO, "", name = "")).asJsonObject
        // Entries that are not objects, or that have no currencyType, stay unmerged.
        merged.getAsJsonArray("economy")?.forEachIndexed { index, element ->
            if (!element.isJsonObject) return@forEachIndexed
            val currencyType = element.asJsonObject.get("currencyType")?.asString ?: return@forEachIndexed
            // Each currency gets its own template, with currencyType as the name and an empty
            // symbol.
            val template = gson.toJsonTree(EconomyConfig(currencyType, currencyType, "")).asJsonObject
            val currency = GuiConfigManager.mergeJson(template, element.asJsonObject)
            val denominations = currency.getAsJsonArray("denominations")
            denominations?.forEachIndexed { i, denomination ->
                if (denomination.isJsonObject) denominations.set(i, GuiConfigManager.mergeJson(denominationTemplate, denomination.asJsonObject))
            }
            // The merged currency replaces the original element in the merged array.
            merged.getAsJsonArray("economy").set(index, currency)
        }
        config = gson.fromJson(merged, Config::class.java)
        // Only a readable or missing file is rewritten, which also adds any fields that were
        // missing. A damaged file is never overwritten.
        if (readable) saveConfig()

        // The gui section comes from the raw file, not from the merged tree.
        GuiConfigManager.load(existingJson.get("gui")?.takeIf { it.isJsonObject }?.asJsonObject)
        // Runs after config is set, since it receives the new currency list.
        MenuConfigManager.loadAll(config.economy)
        return config
    }

    fun reloadConfig(): Config = loadConfig()

    fun saveConfig() {
        configFile.parentFile.mkdirs()
        // Overwrites the whole file with the current in-memory config.
        configFile.writeText(gson.toJson(config))
    }

    // The database counts only when databaseSave is on and its adapter connected; otherwise balances stay local.
    internal fun useDatabase(): Boolean = config.databaseSave && DatabaseManager.adapter != null

    /**
     * At least one store is always active. With localSave false, databaseSave true and no adapter,
     * local files are used.
     */
    internal fun useLocal(): Boolean = config.localSave || !useDatabase()

    private fun userFile(uuid: UUID): File = File(userFolder, "$uuid.json")

    // Players with a local balance file.
    internal fun localUsers(): List<UUID> =
        userFolder.listFiles { file -> file.extension == "json" }
            ?.mapNotNull { runCatching { UUID.fromString(it.nameWithoutExtension) }.getOrNull() }
            .orEmpty()

    /**
     * A missing or unparsable file gives an empty object. Parse errors are only printed.
     */
    internal fun readUser(uuid: UUID): JsonObject {
        val file = userFile(uuid)
        if (!file.exists()) return JsonObject()
        return try {
            JsonParser.parseString(Files.readString(file.toPath())).asJsonObject
        } catch (e: Exception) {
            println("[BEconomy] Failed to read ${file.name}: ${e.message}")
            JsonObject()
        }
    }

    internal fun writeUser(uuid: UUID, data: JsonObject) {
        userFolder.mkdirs()
        userFile(uuid).writeText(gson.toJson(data))
    }

    /**
     * The local value wins when the file has the key; otherwise the database is asked if active.
     * With both stores on and no "gold" key in the file, the database value is returned.
     */
    fun getBalance(uuid: UUID, currencyType: String): BigDecimal {
        if (useLocal()) {
            readUser(uuid).get(currencyType)?.let { return it.asBigDecimal }
        }
        if (useDatabase()) {
            return DatabaseManager.adapter?.getBalance(uuid, currencyType) ?: BigDecimal.ZERO
        }
        return BigDecimal.ZERO
    }

    /**
     * Writes to both stores when both are active.
     */
    fun setBalance(uuid: UUID, amount: BigDecimal, currencyType: String) {
        if (useLocal()) {
            val data = readUser(uuid)
            data.addProperty(currencyType, amount)
            writeUser(uuid, data)
        }
        if (useDatabase()) {
            DatabaseManager.adapter?.setBalance(uuid, amount, currencyType)
        }
    }

    fun hasUserData(uuid: UUID, currencyType: String): Boolean {
        // When local storage is active, only the file is consulted, never the database.
        if (useLocal()) return readUser(uuid).has(currencyType)
        return DatabaseManager.adapter?.hasUserData(uuid, currencyType) ?: false
    }

    /**
     * Works on local files only. Missing currencies get their balanceStart, existing keys are
     * kept, and the file is written only if something changed.
     */
    fun initializeUserData(uuid: UUID) {
        if (!useLocal()) return
        val data = readUser(uuid)
        var changed = false
        config.economy.forEach { economy ->
            if (!data.has(economy.currencyType)) {
                data.addProperty(economy.currencyType, economy.balanceStart)
                changed = true
            }
        }
        if (changed) writeUser(uuid, data)
    }

    /**
     * An unknown currency gets the primary's symbol, and "" when no currency is configured.
     */
    fun getCurrencySymbol(currencyType: String): String =
        config.economy.firstOrNull { it.currencyType.equals(currencyType, ignoreCase = true) }?.symbol
            ?: getPrimaryCurrency()?.symbol
            ?: ""

    /**
     * The first currency flagged primary, otherwise the first entry, and null when the list is
     * empty.
     */
    fun getPrimaryCurrency(): EconomyConfig? =
        config.economy.firstOrNull { it.isPrimary } ?: config.economy.firstOrNull()

    // Moves every stored balance from the old key to the new one and returns how many players moved.
    fun renameCurrencyType(oldCurrencyType: String, newCurrencyType: String): Int {
        // A set, so a player found in both stores is counted once.
        val moved = mutableSetOf<UUID>()
        localUsers().forEach { uuid ->
            val data = readUser(uuid)
            // Matches the old key ignoring case. Only the first matching key is moved.
            val oldKey = data.keySet().firstOrNull { it.equals(oldCurrencyType, ignoreCase = true) } ?: return@forEach
            // data.remove returns the old element, which is stored under the new key, replacing
            // any value already there.
            data.add(newCurrencyType, data.remove(oldKey))
            writeUser(uuid, data)
            moved.add(uuid)
        }
        if (useDatabase()) {
            // useDatabase has just checked that the adapter is non-null.
            val adapter = DatabaseManager.adapter!!
            // Rows are copied under the new type. This loop does not delete the old rows.
            adapter.getAllBalances(oldCurrencyType).forEach { (uuid, balance) ->
                adapter.setBalance(uuid, balance, newCurrencyType)
                moved.add(uuid)
            }
        }
        return moved.size
    }

    /**
     * One primary "gold" currency with three paper denominations. It serves as the base that the
     * file is merged onto.
     */
    private fun createDefaultConfig(): Config {
        val gold = EconomyConfig(
            currencyType = "gold",
            name = "&6Gold Coin",
            symbol = "G",
            lore = listOf("&7A coin of the realm."),
            material = "minecraft:gold_nugget",
            custommodeldata = 1001,
            balanceStart = BigDecimal(100),
            isPrimary = true,
            denominations = listOf(
                DenominationConfig("gold_100", BigDecimal(100), "minecraft:paper", 1100, "&6100 Gold Note", listOf("&7Worth 100 gold.")),
                DenominationConfig("gold_50", BigDecimal(50), "minecraft:paper", 1050, "&650 Gold Note", listOf("&7Worth 50 gold.")),
                DenominationConfig("gold_10", BigDecimal(10), "minecraft:paper", 1010, "&610 Gold Note", listOf("&7Worth 10 gold."))
            ),
            customCommands = CustomCommandsConfig(enabled = true, aliases = listOf("gold"))
        )
        return Config(economy = mutableListOf(gold))
    }
}
