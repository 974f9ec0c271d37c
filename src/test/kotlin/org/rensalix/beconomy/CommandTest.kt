/*
 * Runs player and console commands on one server shared by every test, each test joining fresh
 * players so their balances start clean. The config gives gold three notes plus a pay range and
 * aliases, gem with transfer and withdraw turned off, and iron. Gem and iron are hidden from the
 * global balance. Balances are read from each player's saved file.
 */
package org.rensalix.beconomy

import com.google.gson.JsonParser
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import standin.StandInServer

private fun balance(name: String, currency: String = "gold") =
    JsonParser.parseString(configFile("user/${uuid(name)}.json").readText()).asJsonObject[currency].asDouble

/**
 * One instance per class lets the BeforeAll method be non-static and start the server once.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class CommandTest {
    lateinit var s: StandInServer

    @BeforeAll
    fun start() {
        s = startServer {
            // Each note's custom model data is 1000 plus its value, so the 50 note shows as
            // cmd=1050.
            fun note(v: Int) = """{"id":"gold_$v","value":$v,"material":"minecraft:paper","custommodeldata":${1000 + v},"name":"&6$v Gold Note"}"""
            writeConfig("config.json", """{"economy":[{"currencyType":"gold","name":"&6Gold Coin","symbol":"G","custommodeldata":1001,
                "balanceStart":100,"pay":{"minimumAmount":2,"maximumAmount":500},"denominations":[${note(100)},${note(50)},${note(10)}],
                "customCommands":{"enabled":true,"aliases":["gold","bad!","pay"]}},
                {"currencyType":"gem","name":"Gem","symbol":"D","balanceStart":5,"transfer":false,"withdraw":false,"showInGlobalBalance":false},
                {"currencyType":"iron","name":"Iron","symbol":"I","material":"minecraft:iron_nugget","custommodeldata":0,"balanceStart":10,"showInGlobalBalance":false}]}""")
        }
    }

    @Test
    fun `balance of self and of another player`() {
        // Only gold is listed because gem and iron have showInGlobalBalance false.
        val out = s.lines("join Bea", "join Cal", "console beconomy set Cal 42.5 gold", "as Bea balance", "as Bea balance Cal", "as Bea balance Nobody")
        assertContains(out, "[to Bea] [BEconomy]  Balance:\n-> gold: 100 G\n")
        assertContains(out, "[to Bea] [BEconomy]  Balance:\n-> gold: 42.5 G\n")
        assertContains(out, "[to Bea] [BEconomy]  Player Nobody not found.")
    }

    @Test
    fun `pay moves money and tells both, refusals move nothing`() {
        s.lines("join Paul", "join Pia")
        val out = s.lines("as Paul pay Pia 5 gold")
        assertEquals(listOf("[to Paul] [BEconomy]  Successfully paid 5 to Pia!", "[to Pia] [BEconomy]  You have received 5 from Paul!"), out)
        // In order: 0 is invalid, foo is unknown, gem forbids transfers, 1 is under the minimum 2,
        // 501 is over 500, and 300 is more than Paul's 95.
        val refused = listOf("0 gold", "5 foo", "1 gem", "1 gold", "501 gold", "300 gold").map { s.lines("as Paul pay Pia $it") }
        assertEquals(
            listOf(
                "Invalid funds!", "Currency configuration not found for foo!", "Transfers are not allowed for the gem currency!",
                "The minimum payment for gold is 2!", "The maximum payment for gold is 500!", "Insufficient funds!"
            ).map { listOf("[to Paul] [BEconomy]  $it") },
            refused
        )
        s.lines("as Paul pay Nobody 5 gold")
        assertEquals(95.0, balance("Paul"))
        assertEquals(105.0, balance("Pia"))
        // Pia keeps 105 gold after the first payment, and her gem balance stays at its start of 5.
        assertEquals(5.0, balance("Pia", "gem"))
    }

    @Test
    fun `withdraw gives the largest notes first`() {
        s.lines("join Wendy")
        // 71 is paid as one 50 note, two 10 notes and one unit of the currency item, leaving 100 -
        // 71 = 29.
        assertEquals(listOf("[to Wendy] [BEconomy]  Successfully withdrew 71 gold!"), s.lines("as Wendy withdraw 71 gold"))
        assertEquals(29.0, balance("Wendy"))
        val inv = listOf(
            "[inv Wendy] 0 minecraft:paper x1 name=50 Gold Note cmd=1050",
            "[inv Wendy] 1 minecraft:paper x2 name=10 Gold Note cmd=1010",
            "[inv Wendy] 2 minecraft:gold_nugget x1 name=Gold Coin cmd=1001"
        )
        assertEquals(inv, s.lines("inv Wendy"))
        assertEquals(listOf("[to Wendy] [BEconomy]  Withdrawals are not allowed for the gem currency!"), s.lines("as Wendy withdraw 1 gem"))
        // 30 is more than the 29 left, so it is refused.
        assertEquals(listOf("[to Wendy] [BEconomy]  Insufficient funds!"), s.lines("as Wendy withdraw 30 gold"))
        // A fractional amount changes neither balance nor inventory.
        s.lines("as Wendy withdraw 0.5 gold")
        assertEquals(29.0, balance("Wendy"))
        assertEquals(inv, s.lines("inv Wendy"))
        s.lines("console beconomy set Wendy 1000000 gold")
        // Even with a million in the account, both very large withdrawals are refused and nothing
        // moves.
        assertEquals(List(2) { "[to Wendy] [BEconomy]  Invalid funds!" }, s.lines("as Wendy withdraw 1000000 gold", "as Wendy withdraw note gold 10 100000"))
        assertEquals(1000000.0, balance("Wendy"))
        assertEquals(inv, s.lines("inv Wendy"))
    }

    @Test
    fun `withdraw a count of one note by id or by value`() {
        s.lines("join Nora")
        // Three 10 notes cost 30, leaving 70; the second command picks the 50 note by value.
        assertEquals(listOf("[to Nora] [BEconomy]  Successfully withdrew 30 gold!"), s.lines("as Nora withdraw note gold gold_10 3"))
        assertEquals(70.0, balance("Nora"))
        s.lines("as Nora withdraw note gold 50 1")
        assertEquals(20.0, balance("Nora"))
        assertEquals(
            listOf("[inv Nora] 0 minecraft:paper x3 name=10 Gold Note cmd=1010", "[inv Nora] 1 minecraft:paper x1 name=50 Gold Note cmd=1050"),
            s.lines("inv Nora")
        )
    }

    @Test
    fun `deposit turns every note back into balance`() {
        // Two 50 notes, one 10 note and three coins worth 1 each make 100 + 10 + 3 = 113; the
        // plain paper with no model data is not a note and stays.
        s.lines("join Dora", "give Dora minecraft:paper 2 1050", "give Dora minecraft:paper 1", "give Dora minecraft:paper 1 1010", "give Dora minecraft:gold_nugget 3 1001")
        assertEquals(listOf("[to Dora] [BEconomy]  Successfully deposited 113 gold!"), s.lines("as Dora deposit gold"))
        assertEquals(213.0, balance("Dora"))
        assertEquals(listOf("[inv Dora] 1 minecraft:paper x1 name= cmd=0"), s.lines("inv Dora"))
        // A second deposit finds no notes and reports nothing.
        assertFalse(s.lines("as Dora deposit gold").any { "deposited" in it })
        assertEquals(213.0, balance("Dora"))
        // Withdrawing 2 iron leaves 8, and depositing them brings iron back to its start of 10.
        assertEquals(listOf("[to Dora] [BEconomy]  Successfully deposited 2 iron!"), s.lines("as Dora withdraw 2 iron", "as Dora deposit iron").drop(1))
        assertEquals(10.0, balance("Dora", "iron"))
    }

    @Test
    fun `currency command aliases`() {
        s.lines("join Gus op", "join Hal")
        val msg = "\ngold\nPlayer: Hal\nBalance: 100 G\n"
        assertEquals(listOf("[to Hal] $msg"), s.lines("as Hal gold"))
        assertEquals(listOf("[to Hal] $msg"), s.lines("as Hal gold balance"))
        assertEquals(listOf("[to Gus] $msg"), s.lines("as Gus gold balance Hal"))
        // Gus, joined as op, can look up Hal; Hal, joined without op, gets an unknown command for
        // Gus.
        assertEquals(listOf("[to Hal] Unknown or incomplete command: gold balance Gus"), s.lines("as Hal gold balance Gus"))
        assertEquals("[screen Gus] gold Menu", s.lines("as Gus gold top").first())
        // Neither bad! nor pay acts as a currency alias: bad! is unknown and pay alone is
        // incomplete.
        assertEquals(listOf("[to Hal] Unknown or incomplete command: bad!"), s.lines("as Hal bad!"))
        assertEquals(listOf("[to Hal] Unknown or incomplete command: pay"), s.lines("as Hal pay"))
    }
}
