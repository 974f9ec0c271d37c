/*
 * Drives admin commands on a running test server by sending scripted lines and comparing the
 * output lines, then checks the user, config and data JSON files written to disk. Balances are
 * read straight from each player's file, so assertions check what was saved rather than in-memory
 * values. Tests that stop the server swap in the result of restartServer and check what survived.
 */
package org.rensalix.beconomy

import com.google.gson.JsonParser
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import standin.StandInServer

/**
 * Parses the user file named by the player's uuid and returns one currency field, gold unless
 * another is given.
 */
private fun balance(name: String, currency: String = "gold") =
    JsonParser.parseString(configFile("user/${uuid(name)}.json").readText()).asJsonObject[currency].asDouble

// Each test starts its own server: @a, restarts and renames change the whole server.
class AdminCommandTest {
    /**
     * Reassigned after each restart so later lines go to the running server.
     */
    lateinit var s: StandInServer

    @BeforeEach
    fun start() {
        // Gold starts every player at 100 and has the command alias gold; gem sets no
        // balanceStart.
        s = startServer {
            writeConfig("config.json", """{"economy":[{"currencyType":"gold","name":"Gold","symbol":"G","balanceStart":100,
                "customCommands":{"enabled":true,"aliases":["gold"]}},{"currencyType":"gem","name":"Gem","symbol":"D"}]}""")
        }
    }

    @Test
    fun `admin add, remove and set on online players`() {
        s.lines("join Ann", "join Ben")
        // Both start at 100 and @a adds 10 to each; Ben then drops to 105, and set reports as
        // "Added" while making Ann exactly 7.
        assertEquals(listOf("[console] [BEconomy]  Added 10 to Ann!", "[console] [BEconomy]  Added 10 to Ben!"), s.lines("console beconomy add @a 10 gold"))
        assertEquals(listOf("[console] [BEconomy]  Removed 5 from Ben!"), s.lines("console beconomy remove Ben 5 gold"))
        assertEquals(listOf("[console] [BEconomy]  Added 7 to Ann!"), s.lines("console beconomy set Ann 7 gold"))
        // 7 is less than 50, so the refusal leaves Ann at 7, matching the file check below.
        assertEquals(listOf("[console] [BEconomy]  Insufficient funds!"), s.lines("console beconomy remove Ann 50 gold"))
        val bad = s.lines("console beconomy add Nobody 10 gold").single()
        assertTrue(bad.startsWith("[console] [BEconomy]  The selected target ") && "Nobody" in bad && bad.endsWith(" is not valid for this command!"), bad)
        assertEquals(7.0, balance("Ann"))
        assertEquals(105.0, balance("Ben"))
    }

    @Test
    fun `offline admin commands by name`() {
        s.lines("join Olga", "leave Olga")
        // A player who joined once keeps a file after leaving, so offline commands find them by
        // name with the 100 start balance.
        assertEquals(listOf("[console] -> gold: 100 G"), s.lines("console beconomy offline balance Olga gold"))
        assertEquals(listOf("[console] [BEconomy]  Added 20 to Olga!"), s.lines("console beconomy offline set Olga 20 gold"))
        assertEquals(listOf("[console] [BEconomy]  Added 5 to Olga!"), s.lines("console beconomy offline add Olga 5 gold"))
        assertEquals(listOf("[console] [BEconomy]  Removed 3 from Olga!"), s.lines("console beconomy offline remove Olga 3 gold"))
        // Both commands are expected to change nothing: 300 exceeds 22, and an unknown name must
        // not create a user file.
        s.lines("console beconomy offline remove Olga 300 gold", "console beconomy offline set Nobody 5 gold")
        assertEquals(listOf("[console] -> gold: 22 G"), s.lines("console beconomy offline balance Olga gold"))
        assertFalse(configFile("user/${uuid("Nobody")}.json").exists())
        s.lines("stop")
        // The 22 read after the restart comes from disk: 20 set, plus 5, minus 3.
        s = restartServer()
        assertEquals(listOf("[console] -> gold: 22 G"), s.lines("console beconomy offline balance Olga gold"))
    }

    @Test
    fun `deposit blocks open the deposit menu and survive a restart`() {
        s.lines("join Steve op", "join Alex")
        // Setting a deposit block needs the op player to be looking at a block; "none" gives the
        // range error.
        assertEquals(listOf("[to Steve] [BEconomy]  You must look at a block within 5 blocks!"), s.lines("look Steve none", "as Steve beconomy depositblock set gold"))
        assertEquals(listOf("[to Steve] [BEconomy]  Deposit block set for gold!"), s.lines("look Steve 1 64 1", "as Steve beconomy depositblock set gold"))
        val menu = listOf("[screen Alex] 100 G", "[slot 4] minecraft:emerald x1 name=Deposit All lore=Deposit every valid | gold banknote. |  | Balance: 100 G")
        var out = s.lines("use Alex 1 64 1")
        assertTrue(out.containsAll(menu + "[use Alex] SUCCESS"), out.toString())
        // Attacking the deposit block reports SUCCESS while a plain block at 2 64 2 passes.
        assertEquals("[attack Alex] SUCCESS", s.lines("close Alex", "attack Alex 1 64 1").last())
        assertEquals(listOf("[attack Alex] PASS"), s.lines("attack Alex 2 64 2"))
        s.lines("stop")
        // Whitespace is stripped so the check does not depend on the file's pretty-printing.
        assertContains(configFile("data/deposit_blocks.json").readText().replace(Regex("\\s"), ""), """{"dimension":"minecraft:overworld","x":1,"y":64,"z":1,"currencyType":"gold"}""")
        s = restartServer()
        out = s.lines("join Steve op", "join Alex", "use Alex 1 64 1")
        assertTrue(out.containsAll(menu + "[use Alex] SUCCESS"), out.toString())
        assertEquals(listOf("[to Steve] [BEconomy]  The selected block is not a deposit block!"), s.lines("look Steve 2 64 2", "as Steve beconomy depositblock remove"))
        assertEquals(listOf("[to Steve] [BEconomy]  Deposit block removed successfully!"), s.lines("look Steve 1 64 1", "as Steve beconomy depositblock remove"))
        assertEquals("[use Alex] PASS", s.lines("close Alex", "use Alex 1 64 1").last())
        // With the data file emptied, a fresh server must still start and accept a new deposit
        // block.
        configFile("data/deposit_blocks.json").writeText("")
        assertEquals("[to Steve] [BEconomy]  Deposit block set for gold!", restartServer().lines("join Steve op", "look Steve 1 64 1", "as Steve beconomy depositblock set gold").last())
    }

    @Test
    fun `rename moves a currency everywhere`() {
        s.lines("join Steve op", "join Alex", "look Steve 1 64 1", "as Steve beconomy depositblock set gold")
        // Renaming to the same type in another letter case and renaming onto an existing type are
        // both refused.
        assertEquals(listOf("[console] [BEconomy]  Old and new currency type cannot be the same!"), s.lines("console beconomy rename gold GOLD"))
        assertEquals(listOf("[console] [BEconomy]  Currency type gem already exists in config!"), s.lines("console beconomy rename gold gem"))
        assertFalse(s.lines("console beconomy rename foo bar").any { "Migrated" in it })
        // Steve and Alex each have a file, hence 2 players migrated.
        assertEquals(listOf("[console] [BEconomy]  Migrated balances for 2 players from gold to coins!"), s.lines("console beconomy rename gold coins"))
        val types = JsonParser.parseString(configFile("config.json").readText()).asJsonObject["economy"].asJsonArray.map { it.asJsonObject["currencyType"].asString }
        // The renamed currency keeps its place in the economy list ahead of gem.
        assertEquals(listOf("coins", "gem"), types)
        assertEquals(setOf("coins", "gem"), JsonParser.parseString(configFile("user/${uuid("Alex")}.json").readText()).asJsonObject.keySet())
        assertEquals(100.0, balance("Alex", "coins"))
        for (dir in listOf("gui/economies", "gui/deposit")) {
            assertTrue(configFile("$dir/coins.json").exists())
            assertFalse(configFile("$dir/gold.json").exists())
        }
        assertContains(configFile("data/deposit_blocks.json").readText(), "\"currencyType\": \"coins\"")
        assertContains(s.lines("use Alex 1 64 1"), "[slot 4] minecraft:emerald x1 name=Deposit All lore=Deposit every valid | coins banknote. |  | Balance: 100 G")
        // The old alias gold still opens the renamed currency, which now displays as coins.
        assertEquals("[to Alex] \ncoins\nPlayer: Alex\nBalance: 100 G\n", s.lines("close Alex", "as Alex gold").last())
    }
}
