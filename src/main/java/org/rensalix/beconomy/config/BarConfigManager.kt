/*
 * Loads, fills in and writes back the action-bar settings kept as pretty-printed JSON in
 * config/beconomy/actionbar.json. load is the entry point: if the file is missing it writes
 * defaults, and otherwise it lays the file's JSON over the default tree so absent keys take
 * default values, then saves the merged result. The loaded value is held in one shared field that
 * getConfig and save read, so load must run before either.
 */
package org.rensalix.beconomy.config

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths

object BarConfigManager {
    private val configFile: File = Paths.get("config", "beconomy", "actionbar.json").toFile()
    private val gson = GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()

    /**
     * Set only by load; reading it earlier throws because it is lateinit.
     */
    private lateinit var config: BarConfig

    data class BarConfig(
        val enabled: Boolean = false,
        val updateIntervalTicks: Int = 20,
        val layout: String = "%economies%",
        val separator: String = "   ",
        val economies: List<BarEconomyConfig> = emptyList()
    )

    // Every field has a default, so Gson builds entries through the no-argument constructor and missing keys keep them.
    data class BarEconomyConfig(
        val currencyType: String = "",
        val enabled: Boolean = true,
        val format: String = "&f%balance% %symbol%",
        val prefix: String = "",
        val suffix: String = "",
        val hideWhenZero: Boolean = false
    )

    fun load(): BarConfig {
        configFile.parentFile.mkdirs()

        if (!configFile.exists()) {
            config = createDefaultConfig()
            save()
            return getConfig()
        }

        val existingJson = try {
            JsonParser.parseString(Files.readString(configFile.toPath())).asJsonObject
        } catch (e: Exception) {
            println("[BEconomy] Failed to load actionbar.json: ${e.message}")
            config = createDefaultConfig()
            return getConfig()
        }

        val loaded = try {
            // Merging into the default tree fills keys missing from older files; e.g. a file
            // holding only {"enabled": true} loads with enabled true and updateIntervalTicks 20.
            val defaultJson = gson.toJsonTree(createDefaultConfig()).asJsonObject
            val mergedJson = mergeJson(defaultJson, existingJson)

            gson.fromJson(mergedJson, BarConfig::class.java)
        } catch (e: Exception) {
            println("[BEconomy] Failed to parse actionbar.json: ${e.message}")
            config = createDefaultConfig()
            return getConfig()
        }

        config = loaded
        /**
         * Rewrites the file so the filled-in default keys appear in it.
         */
        save()
        return getConfig()
    }

    fun getConfig(): BarConfig {
        return config
    }

    fun reload(): BarConfig {
        return load()
    }

    fun save() {
        configFile.parentFile.mkdirs()
        val json = gson.toJson(getConfig())
        configFile.writeText(json)
    }

    // Values from the existing file override defaults; nested objects are merged recursively.
    private fun mergeJson(defaults: JsonObject, existing: JsonObject): JsonObject {
        val result = defaults.deepCopy()
        for ((key, value) in existing.entrySet()) {
            // An explicit null keeps the default instead of clearing it.
            if (value.isJsonNull) continue
            val defaultValue = result.get(key)
            if (value.isJsonObject && defaultValue?.isJsonObject == true) {
                result.add(key, mergeJson(defaultValue.asJsonObject, value.asJsonObject))
            } else {
                // Arrays and scalars replace the default whole, so the economies list is never
                // merged entry by entry.
                result.add(key, value.deepCopy())
            }
        }
        return result
    }

    private fun createDefaultConfig(): BarConfig {
        // layout is not passed and takes its constructor default.
        return BarConfig(enabled = false, updateIntervalTicks = 20, separator = "   ", economies = emptyList())
    }
}
