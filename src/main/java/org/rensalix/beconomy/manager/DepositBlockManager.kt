/*
 * Keeps an in-memory map from a dimension string and position to a currency type, mirrored to a
 * pretty-printed JSON file. load fills the map from that file, or writes an empty file if there is
 * none. Each change that alters the map rewrites the whole file at once. A failed read blocks
 * every save until a later load succeeds.
 */
package org.rensalix.beconomy.manager

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths
import net.minecraft.class_1937
import net.minecraft.class_2338
import net.minecraft.class_3218

object DepositBlockManager {

    /**
     * One saved entry: the map key is split into dimension and x, y, z on save and rebuilt on
     * load.
     */
    data class DepositBlock(
        val dimension: String,
        val x: Int,
        val y: Int,
        val z: Int,
        var currencyType: String
    )

    private data class DepositBlockData(
        val blocks: MutableList<DepositBlock> = mutableListOf()
    )

    private val file: File = Paths.get(
        "config",
        "beconomy",
        "data",
        "deposit_blocks.json"
    ).toFile()
    private val gson: Gson = GsonBuilder()
        .setPrettyPrinting()
        .disableHtmlEscaping()
        .create()

    /**
     * Key is the dimension id string paired with the position, and the value is the currency type.
     */
    private val blocks: MutableMap<Pair<String, class_2338>, String> = mutableMapOf()

    // False while deposit_blocks.json can't be read; save then leaves the file as it is.
    private var readable = true

    fun load() {
        file.parentFile.mkdirs()
        // Clearing first means a reload drops entries no longer in the file, and a failed read
        // leaves the map empty.
        blocks.clear()
        readable = true

        if (!file.exists()) {
            save()
            return
        }

        val data = try {
            val raw = Files.readString(file.toPath())
            val root = JsonParser.parseString(raw)
            // fromJson can return null, which is treated as a file with no blocks.
            gson.fromJson(root, DepositBlockData::class.java) ?: DepositBlockData()
        } catch (e: Exception) {
            println("[BEconomy] Failed to load deposit_blocks.json (the file is left as it is): ${e.message}")
            readable = false
            return
        }
        data.blocks.forEach {
            // If the file lists the same dimension and coordinates twice, the later entry wins.
            blocks[it.dimension to class_2338(it.x, it.y, it.z)] = it.currencyType
        }
    }

    fun reload() {
        load()
    }

    fun save() {
        if (!readable) return
        file.parentFile.mkdirs()
        val data = DepositBlockData(
            blocks = blocks.map { (pos, currencyType) ->
                DepositBlock(
                    pos.first,
                    pos.second.method_10263(),
                    pos.second.method_10264(),
                    pos.second.method_10260(),
                    currencyType
                )
            }.sortedWith(compareBy({ it.dimension }, { it.x }, { it.y }, { it.z })).toMutableList()
        )

        try {
            file.writeText(gson.toJson(data))
        } catch (e: Throwable) {
            println("[BEconomy] Failed to save deposit_blocks.json: ${e.message}")
        }
    }

    fun set(world: class_3218, pos: class_2338, currencyType: String) {
        blocks[getKey(world, pos)] = currencyType
        save()
    }

    fun remove(world: class_3218, pos: class_2338): String? {
        val removed = blocks.remove(getKey(world, pos))
        if (removed != null) save()
        return removed
    }

    fun get(world: class_1937, pos: class_2338): String? {
        // Only class_3218 worlds can form a key, so any other world reports no currency.
        if (world !is class_3218) return null
        return blocks[getKey(world, pos)]
    }

    fun isDepositBlock(world: class_1937, pos: class_2338): Boolean {
        return get(world, pos) != null
    }

    fun renameCurrency(oldCurrencyType: String, newCurrencyType: String) {
        var changed = false
        blocks.entries.forEach {
            // Matching ignores case, so renaming "Gold" also rewrites entries stored as "gold".
            if (it.value.equals(oldCurrencyType, ignoreCase = true)) {
                it.setValue(newCurrencyType)
                changed = true
            }
        }
        if (changed) save()
    }

    /**
     * Returns a copy, so callers cannot change the map that save writes out.
     */
    fun getAll(): Map<Pair<String, class_2338>, String> = blocks.toMap()

    private fun getKey(world: class_3218, pos: class_2338): Pair<String, class_2338> {
        val dimension = world.method_27983().method_29177().toString()
        return dimension to pos.method_10062()
    }
}
