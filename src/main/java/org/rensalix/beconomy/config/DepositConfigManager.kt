/*
 * Keeps one JSON file per currency type under config/beconomy/gui/deposit describing a deposit
 * GUI, and caches the parsed configs in memory keyed by lowercased currency type. load writes the
 * built-in defaults when the file is missing; otherwise it merges the file over those defaults,
 * forces currencyType to the argument and writes the merged result back. If the file cannot be
 * read, parsed or mapped, load caches the defaults and leaves the file untouched. get only returns
 * what load or loadAll has cached, save writes a cached entry back to disk, and renameCurrency
 * moves a file to the new name and reloads it.
 */
package org.rensalix.beconomy.config

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardCopyOption

object DepositConfigManager {

    /**
     * Relative to the process working directory; getFile builds the same path on its own, so both
     * must change together.
     */
    private val folder = Paths.get("config", "beconomy", "gui", "deposit").toFile()
    private val gson = GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
    /**
     * Keys are only lowercased, while file names are also sanitized, so "Gold Coin" and
     * "gold_coin" get separate cache entries but share gold_coin.json.
     */
    private val configs = mutableMapOf<String, DepositConfig>()

    /**
     * These field defaults differ from createDefaultConfig (size 27 against 36, slots "2-6"
     * against "11-15"); new files are always written from createDefaultConfig.
     */
    data class DepositConfig(
        val currencyType: String,
        val enabled: Boolean = true,
        val title: String = "&f%balance% %symbol%",
        val size: Int = 27,
        val depositSlots: List<String> = listOf("2-6"),
        val behavior: BehaviorConfig = BehaviorConfig(),
        val feedback: FeedbackConfig = FeedbackConfig(),
        val commands: CommandConfig = CommandConfig(),
        val fillersEnabled: Boolean = true,
        val fillers: List<FillerConfig> = listOf(),
        val items: List<ItemConfig> = listOf()
    )

    data class BehaviorConfig(
        val leftClick: String = "STACK",
        val rightClick: String = "ONE",
        val shiftClick: Boolean = true,
        val hotbarKeys: Boolean = true,
        val depositAllIncludesHotbar: Boolean = true
    )

    data class FeedbackConfig(
        val successMessage: String = "",
        val invalidMessage: String = "",
        val successSound: SoundConfig = SoundConfig(true, "minecraft:entity.experience_orb.pickup", 0.5f, 1.5f),
        val invalidSound: SoundConfig = SoundConfig(true, "minecraft:block.note_block.bass", 0.5f, 0.7f)
    )

    data class CommandConfig(
        val enabled: Boolean = false,
        val aliases: List<String> = listOf(),
        val permission: String = "beconomy.depositgui.%currencyType%"
    )

    data class FillerConfig(
        val material: String = "minecraft:black_stained_glass_pane",
        val name: String = " ",
        val lore: List<String> = listOf(),
        val slots: List<String> = listOf(),
        val customModelData: Int? = null,
        val glow: Boolean = false,
        val hideAdditionalTooltip: Boolean = true,
        val hideTooltip: Boolean = true
    )

    data class ItemConfig(
        val slots: List<String> = listOf(),
        val type: String = "item",
        val material: String = "minecraft:stone",
        val name: String = "&fItem",
        val lore: List<String> = listOf(),
        val customModelData: Int? = null,
        val glow: Boolean = false,
        val hideAdditionalTooltip: Boolean = true,
        val hideTooltip: Boolean = false,
        val actions: ClickActionsConfig = ClickActionsConfig()
    )

    data class ClickActionsConfig(
        val leftClick: ActionConfig = ActionConfig(),
        val rightClick: ActionConfig = ActionConfig()
    )

    data class ActionConfig(
        val type: String = "none",
        val value: String = "",
        val closeAfterAction: Boolean = false,
        val sound: SoundConfig? = null
    )

    data class SoundConfig(
        val enabled: Boolean = false,
        val id: String = "minecraft:ui.button.click",
        val volume: Float = 1f,
        val pitch: Float = 1f
    )

    /**
     * Clearing first drops cached entries for currencies no longer in the list; each load also
     * rewrites its file.
     */
    fun loadAll(economies: List<ConfigManager.EconomyConfig>) {
        folder.mkdirs()
        configs.clear()
        economies.forEach { load(it.currencyType) }
    }

    fun reloadAll(economies: List<ConfigManager.EconomyConfig>) {
        loadAll(economies)
    }

    /**
     * Lookup ignores case and returns null for any currency not loaded since the last loadAll.
     */
    operator fun get(currencyType: String): DepositConfig? = configs[currencyType.lowercase()]

    fun load(currencyType: String): DepositConfig {
        folder.mkdirs()
        val key = currencyType.lowercase()
        val file = getFile(currencyType)
        val defaults = createDefaultConfig(currencyType)
        // A failed write is only logged, and the defaults are still cached and returned.
        if (!file.exists()) {
            runCatching { file.writeText(gson.toJson(defaults)) }
                .exceptionOrNull()?.let { println("[BEconomy] Failed to create deposit GUI '${file.name}': ${it.message}") }
            configs[key] = defaults
            return defaults
        }

        // Invalid JSON, or a root that is not an object (asJsonObject throws), falls back to
        // defaults without rewriting, so the user's broken file is kept as written.
        val existingJson = try {
            JsonParser.parseString(Files.readString(file.toPath())).asJsonObject
        } catch (error: Exception) {
            println("[BEconomy] Failed to parse deposit GUI '${file.name}': ${error.message}")
            configs[key] = defaults
            return defaults
        }

        // Missing keys in the file are filled from the defaults
        val parsed = try {
            val defaultJson = gson.toJsonTree(defaults).asJsonObject
            // Overwriting currencyType means the file cannot change it: a file holding "gold"
            // loaded as "Gold" is cached and saved with "Gold".
            val mergedJson = mergeJson(defaultJson, existingJson).also { merged ->
                merged.addProperty("currencyType", currencyType)
            }
            // A value of the wrong type, such as "size": "abc", throws here and falls back to
            // defaults.
            gson.fromJson(mergedJson, DepositConfig::class.java)
        } catch (error: Exception) {
            println("[BEconomy] Failed to load deposit GUI '${file.name}': ${error.message}")
            configs[key] = defaults
            return defaults
        }

        // Writing back adds newly introduced default keys and pretty-prints the file.
        runCatching { file.writeText(gson.toJson(parsed)) }
            .exceptionOrNull()?.let { println("[BEconomy] Failed to update deposit GUI '${file.name}': ${it.message}") }
        configs[key] = parsed
        return parsed
    }

    /**
     * Does nothing for an uncached currency; unlike load, write failures propagate to the caller.
     */
    fun save(currencyType: String) {
        val config = get(currencyType) ?: return
        val file = getFile(currencyType)
        file.parentFile.mkdirs()
        file.writeText(gson.toJson(config))
    }

    /**
     * Returns true when the file was moved or both names map to the same file. Both cache entries
     * are dropped first so neither keeps stale data.
     */
    fun renameCurrency(oldCurrencyType: String, newCurrencyType: String): Boolean {
        folder.mkdirs()
        val oldKey = oldCurrencyType.lowercase()
        val newKey = newCurrencyType.lowercase()
        val oldFile = getFile(oldCurrencyType)
        val newFile = getFile(newCurrencyType)

        configs.remove(oldKey)
        configs.remove(newKey)

        // Names differing only in case or stripped characters, such as "Gold" and "gold", share
        // gold.json, so only a reload is needed.
        if (oldFile.toPath().toAbsolutePath().normalize() == newFile.toPath().toAbsolutePath().normalize()) {
            load(newCurrencyType)
            return true
        }

        // With nothing to move, load creates a default file for the new name, but the result is
        // still false.
        if (!oldFile.exists()) {
            load(newCurrencyType)
            return false
        }

        var backupFile: File? = null
        return try {
            newFile.parentFile.mkdirs()
            if (newFile.exists()) {
                // An existing target is kept as, for example, gold.backup-<millis>.json; it is not
                // deleted after a successful move.
                backupFile = File(newFile.parentFile, "${newFile.nameWithoutExtension}.backup-${System.currentTimeMillis()}.json")
                Files.move(newFile.toPath(), backupFile.toPath(), StandardCopyOption.REPLACE_EXISTING)
            }
            Files.move(oldFile.toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING)
            load(newCurrencyType)
            true
        } catch (error: Exception) {
            println("[BEconomy] Failed to rename deposit GUI '$oldCurrencyType' to '$newCurrencyType': ${error.message}")
            // The backup is restored only if the target is now absent, meaning the failure
            // happened before the old file took its place.
            if (!newFile.exists() && backupFile?.exists() == true) {
                runCatching { Files.move(backupFile!!.toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING) }
            }
            // Re-caches the old currency if its file was not moved, so get(old) still works after
            // a failed rename.
            if (oldFile.exists()) {
                runCatching { load(oldCurrencyType) }
            }
            false
        }
    }

    fun getFile(currencyType: String): File =
        Paths.get("config", "beconomy", "gui", "deposit", "${fileName(currencyType)}.json").toFile()

    /**
     * Example: "  Gold Coin! " trims to "Gold Coin!", lowercases to "gold coin!", has each run of
     * other characters replaced giving "gold_coin_", then loses edge underscores to give
     * "gold_coin". "!!!" becomes "_", then empty, then "economy".
     */
    private fun fileName(currencyType: String): String =
        currencyType.trim()
            .lowercase()
            .replace(Regex("[^a-z0-9._-]+"), "_")
            .trim('_')
            .ifBlank { "economy" }

    /**
     * File values win; JSON nulls are skipped so the default stays; objects present on both sides
     * merge recursively; arrays and scalars replace the default whole; keys unknown to the
     * defaults are kept. Example: {"behavior":{"leftClick":"ONE"}} keeps the other four behavior
     * defaults.
     */
    private fun mergeJson(defaultJson: JsonObject, existingJson: JsonObject): JsonObject {
        val merged = defaultJson.deepCopy()
        existingJson.entrySet().forEach { (key, value) ->
            if (value.isJsonNull) return@forEach
            val defaultValue = merged.get(key)
            if (value.isJsonObject && defaultValue != null && defaultValue.isJsonObject) {
                merged.add(key, mergeJson(defaultValue.asJsonObject, value.asJsonObject))
            } else {
                merged.add(key, value.deepCopy())
            }
        }
        return merged
    }

    /**
     * Builds a 36-slot layout: filler ranges cover every slot except 4, 11-15 and 31, leaving
     * 11-15 as deposit slots and 4 and 31 for the two buttons.
     */
    private fun createDefaultConfig(currencyType: String): DepositConfig {
        val depositSlots = listOf("11-15")

        val behavior = BehaviorConfig(
            leftClick = "STACK",
            rightClick = "ONE",
            shiftClick = true,
            hotbarKeys = true,
            depositAllIncludesHotbar = true
        )

        return DepositConfig(
            currencyType = currencyType,
            size = 36,
            depositSlots = depositSlots,
            behavior = behavior,
            commands = CommandConfig(
                enabled = false,
                aliases = emptyList(),
                permission = "beconomy.depositgui.%currencyType%"
            ),
            fillers = listOf(
                FillerConfig(
                    material = "minecraft:black_stained_glass_pane",
                    name = " ",
                    slots = listOf("0-3", "5-10", "16-30", "32-35"),
                    hideAdditionalTooltip = true,
                    hideTooltip = true
                )
            ),
            items = listOf(
                ItemConfig(
                    slots = listOf("4"),
                    type = "button",
                    material = "minecraft:emerald",
                    name = "&aDeposit All",
                    lore = listOf(
                        "&7Deposit every valid",
                        "&7%currencyType% banknote.",
                        "",
                        "&fBalance: &e%balance% %symbol%"
                    ),
                    hideTooltip = false,
                    actions = ClickActionsConfig(
                        leftClick = ActionConfig(type = "deposit_all"),
                        rightClick = ActionConfig(type = "deposit_all")
                    )
                ),
                ItemConfig(
                    slots = listOf("31"),
                    type = "button",
                    material = "minecraft:barrier",
                    name = "&cClose",
                    actions = ClickActionsConfig(
                        leftClick = ActionConfig(type = "close"),
                        rightClick = ActionConfig(type = "close")
                    )
                )
            )
        )
    }
}
