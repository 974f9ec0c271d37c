/*
 * Keeps one JSON menu definition per currency under config/beconomy/gui/economies, cached in
 * memory by the lowercased currency name. load builds the built-in defaults and writes them when
 * no file exists. Otherwise it deep-merges the file over those defaults, forces schemaVersion and
 * currencyType, and writes the merged result back so newly added keys appear on disk. loadAll
 * clears the cache first, so currencies absent from the given list disappear from get.
 * renameCurrency moves a file to the new name, backs up any file already there, and reloads.
 */
package org.rensalix.beconomy.config

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardCopyOption

object MenuConfigManager {
    /**
     * Same directory that getFile rebuilds on its own, so both paths must change together.
     */
    private val folder = Paths
        .get("config", "beconomy", "gui", "economies")
        .toFile()

    private val gson: Gson = GsonBuilder()
        .setPrettyPrinting()
        .disableHtmlEscaping()
        .create()
    /**
     * Keys are lowercased currency names, while files use the sanitized fileName, so "Gold Coin"
     * and "gold_coin" get separate entries but share gold_coin.json.
     */
    private val configs = mutableMapOf<String, EconomyMenuConfig>()

    /**
     * Clearing before loading means a failed or skipped currency leaves no stale entry behind.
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
     * Lookup ignores case and returns null for any currency not loaded since the last loadAll, or
     * for the new name after a failed rename.
     */
    fun get(currencyType: String): EconomyMenuConfig? {
        return configs[currencyType.lowercase()]
    }

    /**
     * Every path stores its result in configs before returning, and parse or mapping failures fall
     * back to defaults instead of throwing.
     */
    fun load(currencyType: String): EconomyMenuConfig {
        folder.mkdirs()

        val key = currencyType.lowercase()
        val file = getFile(currencyType)
        val defaultConfig = createDefaultConfig(currencyType)

        // If writing the default file fails, the defaults are still cached and returned, so the
        // menu works for this session without a file.
        if (!file.exists()) {
            runCatching {
                file.writeText(gson.toJson(defaultConfig))
            }.onFailure { e ->
                println("[BEconomy] Failed to create economy menu '${file.name}': ${e.message}")
            }

            configs[key] = defaultConfig
            return defaultConfig
        }

        // A syntax error or a non-object root falls back to defaults and leaves the broken file
        // untouched on disk, so the user's content is not overwritten.
        val existingJson = try {
            JsonParser.parseString(Files.readString(file.toPath())).asJsonObject
        } catch (e: Exception) {
            println("[BEconomy] Failed to parse economy menu '${file.name}': ${e.message}")

            configs[key] = defaultConfig
            return defaultConfig
        }

        val loaded = try {
            // Gson omits null fields such as customModelData and sound here, so those keys appear
            // in the file only when the user adds them.
            val defaultsJson = gson.toJsonTree(defaultConfig).asJsonObject
            val mergedJson = mergeJson(defaultsJson, existingJson)

            // Both values are overwritten, so a file copied from another currency takes the name
            // passed in; load("Gold") on a file saying "gold" stores "Gold".
            mergedJson.addProperty("schemaVersion", 1)
            mergedJson.addProperty("currencyType", currencyType)

            // Because the file is merged over defaults, missing keys get default values, but a
            // wrong type (for example "menu": 5) makes this throw and the whole menu reverts to
            // defaults.
            gson.fromJson(mergedJson, EconomyMenuConfig::class.java)
        } catch (e: Exception) {
            println("[BEconomy] Failed to load economy menu '${file.name}': ${e.message}")

            configs[key] = defaultConfig
            return defaultConfig
        }

        // Writing back adds any new default keys to the user's file while keeping their values and
        // extra keys.
        runCatching {
            file.writeText(gson.toJson(loaded))
        }.onFailure { e ->
            println("[BEconomy] Failed to update economy menu '${file.name}': ${e.message}")
        }

        configs[key] = loaded
        return loaded
    }

    /**
     * Does nothing for a currency that is not cached, and unlike load it lets write errors reach
     * the caller.
     */
    fun save(currencyType: String) {
        val config = get(currencyType) ?: return
        val file = getFile(currencyType)

        file.parentFile.mkdirs()
        file.writeText(gson.toJson(config))
    }

    /**
     * Returns true when the file was moved or both names share one file, and false when the old
     * file was missing or a move failed; in all cases it ends by loading some config.
     */
    fun renameCurrency(oldCurrencyType: String, newCurrencyType: String): Boolean {
        folder.mkdirs()

        val oldKey = oldCurrencyType.lowercase()
        val newKey = newCurrencyType.lowercase()

        val oldFile = getFile(oldCurrencyType)
        val newFile = getFile(newCurrencyType)

        // Remove stale in-memory entries first.
        configs.remove(oldKey)
        configs.remove(newKey)

        // Names that sanitize to the same file, such as "Gold" and "gold", need no move, only a
        // reload under the new name.
        val samePath = oldFile.toPath()
            .toAbsolutePath()
            .normalize() == newFile.toPath().toAbsolutePath().normalize()

        if (samePath) {
            load(newCurrencyType)
            return true
        }

        // With nothing to move, load creates a default file for the new name, and false is
        // returned.
        if (!oldFile.exists()) {
            load(newCurrencyType)
            return false
        }

        var backupFile: File? = null

        return try {
            newFile.parentFile.mkdirs()

            // An existing target becomes gold.backup-<millis>.json beside it rather than being
            // overwritten.
            if (newFile.exists()) {
                backupFile = File(
                    newFile.parentFile,
                    "${newFile.nameWithoutExtension}.backup-${System.currentTimeMillis()}.json"
                )

                Files.move(
                    newFile.toPath(),
                    backupFile.toPath(),
                    StandardCopyOption.REPLACE_EXISTING
                )

                println(
                    "[BEconomy] Existing economy menu '${newFile.name}' " +
                            "was backed up as '${backupFile.name}'."
                )
            }

            // REPLACE_EXISTING matters only if another file appeared at the target after the
            // backup step.
            Files.move(
                oldFile.toPath(),
                newFile.toPath(),
                StandardCopyOption.REPLACE_EXISTING
            )

            // Reloading rewrites the moved file with the new currencyType.
            load(newCurrencyType)
            true
        } catch (e: Exception) {
            println(
                "[BEconomy] Failed to rename economy menu " +
                        "'$oldCurrencyType' to '$newCurrencyType': ${e.message}"
            )

            // Restore the backed-up target menu if the move left nothing in its place.
            if (!newFile.exists() && backupFile?.exists() == true) {
                // A failed restore is ignored, so the backup may remain next to an empty target.
                runCatching {
                    Files.move(
                        backupFile!!.toPath(),
                        newFile.toPath(),
                        StandardCopyOption.REPLACE_EXISTING
                    )
                }
            }

            // The old currency is cached again so it stays usable, and the new name remains
            // uncached.
            if (oldFile.exists()) {
                runCatching {
                    load(oldCurrencyType)
                }
            }

            false
        }
    }

    fun getFile(currencyType: String): File {
        return Paths
            .get("config", "beconomy", "gui", "economies", "${fileName(currencyType)}.json")
            .toFile()
    }

    /**
     * For example, "  Gold Coins! " becomes "gold coins!", then "gold_coins_", then "gold_coins";
     * a name made only of symbols, such as "!!!", trims to empty and maps to economy.json.
     */
    fun fileName(currencyType: String): String {
        val raw = currencyType
            .trim()
            .lowercase()
            .replace(Regex("[^a-z0-9._-]+"), "_")
            .trim('_')

        return raw.ifBlank { "economy" }
    }

    data class EconomyMenuConfig(
        val schemaVersion: Int = 1,
        val currencyType: String,
        val balanceMessage: BalanceMessageConfig = BalanceMessageConfig(),
        val menu: MenuConfig = MenuConfig()
    )

    /**
     * load's merge base replaces this one-line default with the five-line list from
     * createDefaultConfig.
     */
    data class BalanceMessageConfig(
        val enabled: Boolean = true,
        val lines: List<String> = listOf(
            "&7Your &f%currencyType% &7balance is &e%balance% %symbol%"
        )
    )

    /**
     * A size of 54 matches the slot numbers 0 to 53 used by the default fillers and buttons.
     */
    data class MenuConfig(
        val enabled: Boolean = true,
        val title: String = "&6%currencyType% Menu",
        val size: Int = 54,
        val fillersEnabled: Boolean = true,
        val fillers: List<FillerConfig> = emptyList(),
        val leaderboard: LeaderboardConfig = LeaderboardConfig(),
        val items: List<MenuItemConfig> = emptyList()
    )

    /**
     * Slots are strings, so the default layout can mix single slots with ranges like "0-8".
     */
    data class FillerConfig(
        val material: String = "minecraft:black_stained_glass_pane",
        val name: String = " ",
        val lore: List<String> = emptyList(),
        val slots: List<String> = emptyList(),
        val customModelData: Int? = null,
        val glow: Boolean = false,
        val hideAdditionalTooltip: Boolean = true,
        val hideTooltip: Boolean = true
    )

    /**
     * These 21 slots are rows one to three inside the default border fillers; slots 37 to 43 are
     * not included.
     */
    data class LeaderboardConfig(
        val enabled: Boolean = true,
        val slots: List<Int> = listOf(
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34
        ),
        val defaultSort: String = "PRICE_HIGH",
        val sortModes: List<String> = listOf(
            "PRICE_HIGH",
            "PRICE_LOW",
            "A_Z"
        ),
        val head: LeaderboardHeadConfig = LeaderboardHeadConfig()
    )

    data class LeaderboardHeadConfig(
        val name: String = "&e#%position% &f%top_player%",
        val lore: List<String> = listOf(
            "&7Balance: &e%top_balance% %symbol%"
        ),
        val customModelData: Int? = null,
        val glow: Boolean = false,
        val hideAdditionalTooltip: Boolean = true,
        val hideTooltip: Boolean = false,
        val actions: ClickActionsConfig = ClickActionsConfig()
    )

    data class MenuItemConfig(
        val slots: List<String> = emptyList(),
        val type: String = "item",
        val material: String = "minecraft:stone",
        val name: String = "&fItem",
        val lore: List<String> = emptyList(),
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

    /**
     * Because sound defaults to null, Gson leaves it out of written files until a user adds it.
     */
    data class ActionConfig(
        val type: String = "none",
        val value: String = "",
        val closeAfterAction: Boolean = false,
        val sound: SoundConfig? = null
    )

    data class SoundConfig(
        val enabled: Boolean = false,
        val id: String = "minecraft:ui.button.click",
        val volume: Float = 1.0f,
        val pitch: Float = 1.0f
    )

    /**
     * Example: defaults {"menu":{"size":54,"title":"x"}} and file {"menu":{"size":27},"extra":1}
     * give {"menu":{"size":27,"title":"x"},"extra":1}. Only objects are merged recursively: arrays
     * and primitives from the file replace the default entirely, and explicit nulls are skipped so
     * the default stays.
     */
    private fun mergeJson(defaults: JsonObject, existing: JsonObject): JsonObject {
        val result = defaults.deepCopy()

        existing.entrySet().forEach { (key, value) ->
            if (value.isJsonNull) return@forEach

            val defaultValue = result.get(key)

            if (
                value.isJsonObject &&
                defaultValue != null &&
                defaultValue.isJsonObject
            ) {
                result.add(
                    key,
                    mergeJson(defaultValue.asJsonObject, value.asJsonObject)
                )
            } else {
                result.add(key, value.deepCopy())
            }
        }

        return result
    }

    /**
     * The default layout puts a filler border on the outer slots, the leaderboard in the interior,
     * and five buttons in the bottom row, whose slots also fall inside the filler range "45-53".
     */
    private fun createDefaultConfig(currencyType: String): EconomyMenuConfig {
        return EconomyMenuConfig(
            currencyType = currencyType,
            balanceMessage = BalanceMessageConfig(
                enabled = true,
                lines = listOf(
                    "",
                    "&6%currencyType%",
                    "&7Player: &f%player%",
                    "&7Balance: &e%balance% %symbol%",
                    ""
                )
            ),
            menu = MenuConfig(
                enabled = true,
                title = "&6%currencyType% Menu",
                size = 54,
                fillersEnabled = true,
                fillers = listOf(
                    FillerConfig(
                        slots = listOf(
                            "0-8",
                            "9",
                            "17",
                            "18",
                            "26",
                            "27",
                            "35",
                            "36",
                            "44",
                            "45-53"
                        )
                    )
                ),
                leaderboard = LeaderboardConfig(),
                items = listOf(
                    MenuItemConfig(
                        slots = listOf("46"),
                        type = "button",
                        material = "minecraft:arrow",
                        name = "&aPrevious Page",
                        actions = ClickActionsConfig(
                            leftClick = ActionConfig(type = "previous_page")
                        )
                    ),
                    MenuItemConfig(
                        slots = listOf("48"),
                        type = "button",
                        material = "minecraft:hopper",
                        name = "&bSort: &f%sort%",
                        lore = listOf(
                            "&7Click to change sorting"
                        ),
                        actions = ClickActionsConfig(
                            leftClick = ActionConfig(type = "change_sort")
                        )
                    ),
                    MenuItemConfig(
                        slots = listOf("49"),
                        type = "button",
                        material = "minecraft:barrier",
                        name = "&cClose",
                        actions = ClickActionsConfig(
                            leftClick = ActionConfig(type = "close"),
                            rightClick = ActionConfig(type = "close")
                        )
                    ),
                    MenuItemConfig(
                        slots = listOf("50"),
                        type = "button",
                        material = "minecraft:clock",
                        name = "&eRefresh",
                        actions = ClickActionsConfig(
                            leftClick = ActionConfig(type = "refresh")
                        )
                    ),
                    MenuItemConfig(
                        slots = listOf("52"),
                        type = "button",
                        material = "minecraft:arrow",
                        name = "&aNext Page",
                        actions = ClickActionsConfig(
                            leftClick = ActionConfig(type = "next_page")
                        )
                    )
                )
            )
        )
    }
}
