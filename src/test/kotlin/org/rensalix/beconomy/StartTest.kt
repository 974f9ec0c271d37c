/*
 * Checks startup and config handling, local per-player files, and fallback from unreachable
 * databases. It also covers reload, the gts bridge, command permissions, and what stop saves.
 * Every test starts its own server through startServer, which clears the config folder first; the
 * restart test uses restartServer to keep the files. json parses a config file as it is on disk,
 * so the checks see what the mod wrote.
 */
package org.rensalix.beconomy

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.math.BigDecimal
import java.util.UUID
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFails
import kotlin.test.assertNull
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test
import org.rensalix.beconomy.database.DatabaseManager
import org.rensalix.beconomy.utils.CustomColorParser

class StartTest {
    private fun json(path: String) = JsonParser.parseString(configFile(path).readText()).asJsonObject
    /**
     * The first economy entry, whatever its currencyType; in the merge test it is silver.
     */
    private fun JsonObject.gold() = getAsJsonArray("economy")[0].asJsonObject
    /**
     * Drops trailing zeros, so for example 40.00 compares as "40".
     */
    private fun BigDecimal.plain() = stripTrailingZeros().toPlainString()

    @Test
    fun `fresh start writes default config files`() {
        // No setup, so every config file comes from the defaults.
        startServer()
        listOf("messages.json", "actionbar.json", "gui/menu_top.json", "gui/economies/gold.json", "gui/deposit/gold.json")
            .forEach { assertTrue(configFile(it).isFile, it) }
        val gold = json("config.json").gold()
        assertEquals("gold", gold["currencyType"].asString)
        assertTrue(gold["isPrimary"].asBoolean)
    }

    @Test
    fun `config defaults merged under file and edits kept across restart and reload`() {
        val server = startServer {
            writeConfig("config.json", """{"economy":[{"currencyType":"silver","name":"Silver","symbol":"S","balanceStart":7}]}""")
        }
        val cfg = json("config.json")
        // The file's values stay, and the keys it lacked are filled from defaults. Its economy
        // list is not extended with the default gold entry.
        assertEquals(listOf("Silver", "S", "7"), listOf("name", "symbol", "balanceStart").map { cfg.gold()[it].asString })
        assertTrue(cfg.gold().has("customCommands") && cfg.gold().has("pay") && cfg.has("database") && cfg.has("localSave"))
        assertEquals(1, cfg.getAsJsonArray("economy").size())
        assertContains(server.lines("join Ann", "as Ann balance"), "[to Ann] [BEconomy]  Balance:\n-> silver: 7 S\n")
        // Edits made to config.json on disk must survive a restart and then a reload without the
        // mod overwriting them.
        configFile("config.json").writeText(configFile("config.json").readText().replace("\"S\"", "\"SS\""))
        // Unlike startServer, this keeps the config folder.
        val restarted = restartServer()
        assertContains(restarted.lines("join Ann", "as Ann balance"), "[to Ann] [BEconomy]  Balance:\n-> silver: 7 SS\n")
        configFile("config.json").writeText(configFile("config.json").readText().replace("\"SS\"", "\"S3\""))
        assertContains(restarted.lines("console beconomy reload"), "[console] [BEconomy]  Configuration reloaded successfully!")
        assertContains(restarted.lines("as Ann balance"), "[to Ann] [BEconomy]  Balance:\n-> silver: 7 S3\n")
    }

    @Test
    fun `join creates balanceStart user file and never resets a balance`() {
        val server = startServer()
        // Joining creates a user file holding only gold at the balanceStart of 100. A rejoin after
        // setting 40 must keep 40.
        server.lines("join Steve")
        val file = "user/${uuid("Steve")}.json"
        assertEquals(setOf("gold"), json(file).keySet())
        assertEquals(BigDecimal(100), json(file)["gold"].asBigDecimal)
        server.lines("console beconomy set Steve 40 gold", "leave Steve", "join Steve")
        assertEquals("40", json(file)["gold"].asBigDecimal.plain())
        assertContains(server.lines("as Steve balance"), "[to Steve] [BEconomy]  Balance:\n-> gold: 40 G\n")
    }

    @Test
    fun `failed database connection falls back to local files`() {
        val server = startServer {
            // Nothing listens on port 1, so the connection fails. No adapter is kept, and balances
            // go to local files although localSave is false.
            writeConfig("config.json", """{"localSave":false,"databaseSave":true,"database":{"type":"mysql","host":"localhost","port":1}}""")
        }
        assertNull(DatabaseManager.adapter)
        server.lines("join Carl", "join Cleo", "console beconomy set Cleo 300 gold", "leave Cleo")
        // Writes a truncated file and a file with a null gold for UUIDs 0:0 and 0:1. These sit
        // beside the real user files when the top GUI is built below, where Cleo with 300,
        // offline, must still lead.
        listOf("{\"gold\": ", "{\"gold\": null}").forEachIndexed { i, text -> writeConfig("user/${UUID(0, i.toLong())}.json", text) }
        assertEquals(BigDecimal(100), json("user/${uuid("Carl")}.json")["gold"].asBigDecimal)
        server.lines("console beconomy set Carl 20 gold")
        assertContains(server.lines("as Carl balance"), "[to Carl] [BEconomy]  Balance:\n-> gold: 20 G\n")
        assertContains(server.lines("as Carl top"), "[slot 10] minecraft:player_head x1 name=Cleo lore=ɴᴀᴍᴇ: Cleo | ʙᴀʟᴀɴᴄᴇ: 300 | sᴛᴀᴛᴜs: Offline")
        // The placeholder must read the 20 from the fallback store.
        assertEquals("20", CustomColorParser.processAllFormats("%beco:gold_balance%", server.player("Carl")).string)
    }

    @Test
    fun `MongoDB on a port where nothing listens falls back to local files`() {
        val server = startServer {
            writeConfig("config.json", """{"localSave":false,"databaseSave":true,"database":{"type":"mongodb","host":"localhost","port":1}}""")
        }
        assertNull(DatabaseManager.adapter)
        assertContains(server.lines("join Mona", "as Mona balance"), "[to Mona] [BEconomy]  Balance:\n-> gold: 100 G\n")
    }

    @Test
    fun `unreadable config, messages and deposit block files are left as they are at start, reload and stop`() {
        // The test expects the mod to fail to read these files. The mod must then start on
        // defaults and write none of them back.
        val broken = """{"economy":[{"currencyType":"silver","symbol":"S",}]}"""
        val files = listOf("config.json", "messages.json", "data/deposit_blocks.json")
        val server = startServer { files.forEach { writeConfig(it, broken) } }
        assertContains(server.lines("join Ivy", "as Ivy balance"), "[to Ivy] [BEconomy]  Balance:\n-> gold: 100 G\n")
        // Reload, setting a deposit block at 1 64 1, and stop each give the mod a chance to
        // rewrite the files. The texts must stay exactly the same.
        server.lines("console beconomy reload", "join Ian op", "look Ian 1 64 1", "as Ian beconomy depositblock set gold", "stop")
        files.forEach { assertEquals(broken, configFile(it).readText(), it) }
    }

    @Test
    fun `gts bridge works on the primary currency`() {
        // Enables the mod named gts, whose results print as "[gts]" lines. The bridge acts on the
        // primary gold: 100 + 5 = 105. Removing 500 fails and leaves 105, and removing 5 returns
        // the balance to 100.
        val server = startServer("gts")
        assertEquals(
            listOf("[gts] balance Gus 100.0", "[gts] add Gus 5 true", "[gts] remove Gus 500 false", "[gts] balance Gus 105.0",
                "[gts] remove Gus 5 true", "[gts] balance Gus 100.0"),
            server.lines("join Gus", "gts balance Gus", "gts add Gus 5", "gts remove Gus 500", "gts balance Gus", "gts remove Gus 5", "gts balance Gus")
                .filter { it.startsWith("[gts]") }
        )
    }

    @Test
    fun `admin commands need op level for players but not for the console`() {
        val server = startServer()
        server.lines("join Dave", "join Eve op")
        // Without op, the admin command is hidden from Dave, so dispatch reports it as unknown
        // rather than as denied.
        assertEquals(listOf("[to Dave] Unknown or incomplete command: beconomy reload"), server.lines("as Dave beconomy reload"))
        assertContains(server.lines("as Eve beconomy reload"), "[to Eve] [BEconomy]  Configuration reloaded successfully!")
        assertContains(server.lines("console beconomy reload"), "[console] [BEconomy]  Configuration reloaded successfully!")
    }

    @Test
    fun `stop saves deposit blocks and closes the database`() {
        val server = startServer {
            writeConfig("config.json", """{"databaseSave":true,"database":{"type":"sqlite","databaseName":"s.db"}}""")
        }
        server.lines("join Sam op", "look Sam 1 64 1", "as Sam beconomy depositblock set gold")
        // delete returning true shows that the set wrote the file. With it gone, the file read
        // after stop can only come from stop.
        assertTrue(configFile("data/deposit_blocks.json").delete())
        // The adapter answers before stop and must throw after it, which shows that stop closed
        // the connection.
        DatabaseManager.adapter!!.getBalance(uuid("Sam"), "gold")
        server.lines("stop")
        val block = json("data/deposit_blocks.json").getAsJsonArray("blocks").single().asJsonObject
        assertEquals(listOf(1, 64, 1), listOf("x", "y", "z").map { block[it].asInt })
        assertEquals("gold", block["currencyType"].asString)
        assertFails { DatabaseManager.adapter!!.getBalance(uuid("Sam"), "gold") }
    }
}
