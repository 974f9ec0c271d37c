/*
 * Loads the top-balance menu layout from a JSON file, fills in any keys the file lacks from
 * built-in defaults, and writes the merged result back to disk. load takes its source from the
 * file if it exists, otherwise from an optional legacy object, otherwise from an empty object. It
 * then runs the sortButton migration, overlays the source onto a Gson tree of the defaults and
 * deserializes the result into config. save writes config back to disk, so load must have run
 * first.
 */
package org.rensalix.beconomy.config

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.nio.file.Files
import java.nio.file.Paths

object GuiConfigManager {
    private val configFile = Paths.get("config", "beconomy", "gui", "menu_top.json").toFile()
    private val gson = GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()

    /**
     * Only load assigns this; reading it before the first load throws because it is lateinit.
     */
    lateinit var config: GuiConfig
        private set

    data class ButtonConfig(
        val slot: Int,
        val material: String,
        val name: String,
        val customModelData: Int = 0,
        val lore: List<String> = emptyList(),
        val glow: Boolean = false,
        val hideAdditionalTooltip: Boolean = true,
        val hideTooltip: Boolean = false
    )

    data class FillerConfig(
        val name: String = " ",
        val lore: List<String> = emptyList(),
        val icon: String = "minecraft:black_stained_glass_pane",
        val slots: List<String> = emptyList(),
        val customModelData: Int? = null,
        val glow: Boolean = false,
        val hideAdditionalTooltip: Boolean = true,
        val hideTooltip: Boolean = true
    )

    data class GuiConfig(
        val title: String = "&6ᴛᴏᴘ ᴘʟᴀʏᴇʀ ʙᴀʟᴀɴᴄᴇs",
        val size: Int = 54,
        val fillersEnabled: Boolean = true,
        val fillers: MutableList<FillerConfig> = mutableListOf(),
        val headSlots: List<Int> = emptyList(),
        val nextPageButton: ButtonConfig,
        val prevPageButton: ButtonConfig,
        val closeButton: ButtonConfig,
        val headLore: List<String> = emptyList(),
        val currencyButton: ButtonConfig,
        val sortButton: ButtonConfig
    )

    fun load(legacyGui: JsonObject? = null): GuiConfig {
        configFile.parentFile.mkdirs()
        /**
         * The migration is forced only when no file exists yet and a legacy object was supplied.
         */
        val migratingFromLegacyConfig = !configFile.exists() && legacyGui != null
        val sourceJson = when {
            // An existing file wins over the legacy object, and unparsable or non-object JSON
            // makes load throw.
            configFile.exists() -> JsonParser.parseString(Files.readString(configFile.toPath())).asJsonObject
            // The copy keeps the migration below from editing the caller's object.
            legacyGui != null -> legacyGui.deepCopy()
            else -> JsonObject()
        }
        migrateLegacySortButton(sourceJson, migratingFromLegacyConfig)
        val defaultJson = gson.toJsonTree(createDefaultConfig()).asJsonObject
        /**
         * The defaults are rebuilt on every call, so keys added to the defaults reach older files.
         */
        val mergedJson = mergeJson(defaultJson, sourceJson)
        config = gson.fromJson(mergedJson, GuiConfig::class.java)
        /**
         * Writing back puts any new default keys and the migrated button into the file.
         */
        save()
        return config
    }

    fun reload(): GuiConfig = load()

    fun save() {
        configFile.parentFile.mkdirs()
        configFile.writeText(gson.toJson(config))
    }

    // Older configs used "sortButton" for the currency selector; move it to "currencyButton" when it looks like one.
    private fun migrateLegacySortButton(json: JsonObject, forceLegacy: Boolean) {
        // If currencyButton is present, sortButton is taken to be the real sort button and left
        // alone.
        if (json.has("currencyButton")) return
        val legacySort = json.get("sortButton") ?: return
        if (!legacySort.isJsonObject) return
        val sortObject = legacySort.asJsonObject
        // A missing or non-string name becomes empty, and the lore lines are joined so one
        // contains check covers them all.
        val oldName = sortObject.get("name")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
        val oldLore = sortObject.get("lore")?.takeIf { it.isJsonArray }?.asJsonArray
            ?.joinToString(" ") { it.asString }.orEmpty()
        val looksLikeOldCurrencyButton = oldName.contains("%currency%") ||
            oldLore.contains("%currency%") ||
            oldName.contains("Currency", ignoreCase = true)
        // For example, a name of "&bSort: &f%sort%" stays under sortButton unless the move is
        // forced. Once the old button is moved, the merge supplies the default sortButton.
        if (forceLegacy || looksLikeOldCurrencyButton) {
            json.add("currencyButton", sortObject.deepCopy())
            json.remove("sortButton")
        }
    }

    // Overlays existing values onto the defaults, recursing into nested objects and skipping nulls.
    internal fun mergeJson(defaults: JsonObject, existing: JsonObject): JsonObject {
        val result = defaults.deepCopy()
        for ((key, value) in existing.entrySet()) {
            // Skipping null values leaves the default value in place.
            if (value.isJsonNull) continue
            val current = result.get(key)
            // Only objects on both sides are merged key by key; arrays and primitives replace the
            // default whole. For example, a 7-entry headSlots list replaces all 28 default slots.
            // Keys that the defaults lack are copied over as they are.
            if (value.isJsonObject && current?.isJsonObject == true) {
                result.add(key, mergeJson(current.asJsonObject, value.asJsonObject))
            } else {
                result.add(key, value.deepCopy())
            }
        }
        return result
    }

    private fun createDefaultConfig(): GuiConfig {
        val fillers = mutableListOf(
            FillerConfig(" ", emptyList(), "minecraft:black_stained_glass_pane", listOf("0,1,2,3,4,5,6,7,8,9,17,18,26,27,35,36,44,45,46,47,48,49,50,51,52,53"))
        )
        // The arguments are positional, so they must follow the constructor order of GuiConfig.
        return GuiConfig(
            "&6ᴛᴏᴘ ᴘʟᴀʏᴇʀ ʙᴀʟᴀɴᴄᴇs", 54, true, fillers,
            listOf(10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34,37,38,39,40,41,42,43),
            ButtonConfig(53, "minecraft:arrow", "&aɴᴇxᴛ ᴘᴀɢᴇ"),
            ButtonConfig(45, "minecraft:arrow", "&aᴘʀᴇᴠɪᴏᴜs ᴘᴀɢᴇ"),
            ButtonConfig(49, "minecraft:barrier", "&cᴄʟᴏsᴇ"),
            listOf("&7ɴᴀᴍᴇ: &8%playerName%","&7ʙᴀʟᴀɴᴄᴇ: &8&e%balance%","&7sᴛᴀᴛᴜs: %status%"),
            ButtonConfig(51, "minecraft:emerald", "&bCurrency: &f%currencyType%", lore = listOf("&7ʟᴇꜰᴛ-ᴄʟɪᴄᴋ: ᴄʜᴀɴɢᴇ ᴄᴜʀʀᴇɴᴄʏ")),
            ButtonConfig(47, "minecraft:compass", "&bSort: &f%sort%", lore = listOf("&7ʟᴇꜰᴛ-ᴄʟɪᴄᴋ: ᴄʜᴀɴɢᴇ sᴏʀᴛɪɴɢ"))
        )
    }
}
