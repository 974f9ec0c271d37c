/*
 * Exercises the public API against one server started with six players. Each test uses players the
 * others do not touch, so balances start at 100. Results are checked through API getters, chat
 * output, inventory listings and the config file. One listener records balance and currency events
 * to fix their order.
 */
package org.rensalix.beconomy

import com.google.gson.JsonParser
import java.math.BigDecimal
import java.util.UUID
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_7923
import net.minecraft.class_9280
import net.minecraft.class_9334
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.rensalix.beconomy.api.BEconomy
import org.rensalix.beconomy.api.EconomyEventListener
import org.rensalix.beconomy.api.Transaction
import org.rensalix.beconomy.config.ConfigManager.EconomyConfig

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ApiTest {
    /**
     * With one instance per class, this initializer runs once, so the server and its joined
     * players are shared by every test.
     */
    private val server = startServer().apply { lines("join Ann", "join Ben", "join Cat", "join Dan", "join Eve", "join Fay") }
    private val api = BEconomy.getAPI()
    private fun bd(n: Int) = BigDecimal(n)
    /**
     * Reads currency types from config.json in file order, to check that creates and deletes reach
     * disk.
     */
    private fun currencies() = JsonParser.parseString(configFile("config.json").readText()).asJsonObject["economy"].asJsonArray
        .map { it.asJsonObject["currencyType"].asString }

    @Test
    fun `balances, transfers, history, top and currencies through the API`() {
        val (ann, ben) = uuid("Ann") to uuid("Ben")
        val events = mutableListOf<String>()
        api.addEventListener(object : EconomyEventListener {
            override fun onBalanceChanged(playerId: UUID, currencyType: String, newBalance: BigDecimal) {
                // Only Ann's balance changes are recorded; Ben's set and credit are filtered out.
                if (playerId == ann) events += "$currencyType $newBalance"
            }
            override fun onCurrencyAdded(currencyConfig: EconomyConfig) { events += "added ${currencyConfig.currencyType}" }
            override fun onCurrencyRemoved(currencyType: String) { events += "removed $currencyType" }
            override fun onCurrencyModified(currencyConfig: EconomyConfig) { events += "modified ${currencyConfig.symbol}" }
        })
        assertEquals(bd(100), api.getBalance(ann, "gold"))
        api.addBalance(ann, bd(8900), "gold")
        api.setBalance(ben, bd(7990), "gold")
        // Ann reaches 100 + 8900 = 9000, then sending 10 leaves 8990 while Ben's set 7990 becomes
        // 8000.
        assertTrue(api.transfer(ann, ben, bd(10), "gold"))
        assertContains(server.lines("as Ben balance"), "[to Ben] [BEconomy]  Balance:\n-> gold: 8,000 G\n")
        // The start balance and Ben's set do not appear in Ann's history, only her add and
        // outgoing transfer.
        assertEquals(listOf("add" to bd(8900), "transfer_out" to bd(10)), api.getTransactionHistory(ann).map { it.type to it.amount })
        assertEquals(mapOf("gold" to bd(8000)), api.getAllPlayerBalances(ben))
        assertEquals(listOf("Ann" to bd(8990), "Ben" to bd(8000)), api.getTopBalances("gold", 2).map { it.name to it.balance })

        assertTrue(api.createCurrency("silver", "&7Shiny", "minecraft:iron_nugget", 7, bd(3), "S", false))
        // A second create of the same type in other letter case is expected to fail and leave the
        // list unchanged.
        assertFalse(api.createCurrency("SILVER", "", "minecraft:stone", 0, bd(0), "X", false))
        assertEquals(listOf("gold", "silver"), currencies())
        assertEquals("silver", api.getCurrencyTypeOrFallback("Silver"))
        // An unknown type falls back to gold here, and its symbol is gold's G.
        assertEquals("gold", api.getCurrencyTypeOrFallback("copper"))
        assertEquals("G", api.getCurrencySymbol("copper"))
        // Index 1 is silver because the list is gold then silver at this point.
        assertTrue(api.modifyCurrency("silver", api.getCurrencyList()[1].copy(symbol = "$")))
        assertEquals("$", api.getCurrencySymbol("silver"))
        assertTrue(api.deleteCurrency("silver"))
        assertFalse(api.currencyExists("silver"))
        assertEquals(listOf("gold"), currencies())
        assertEquals(listOf("gold 9000", "gold 8990", "added silver", "modified $", "removed silver"), events)
    }

    @Test
    fun `a currency created as primary is the primary currency`() {
        assertTrue(api.createCurrency("ruby", "", "minecraft:redstone", 0, bd(0), "R", true))
        assertEquals("ruby", api.getPrimaryCurrency()?.currencyType)
        // Deleting ruby restores the gold-only currency list for the other tests.
        assertTrue(api.deleteCurrency("ruby"))
    }

    @Test
    fun `overdrafts and failed conditions change nothing, and a batch applies all or nothing`() {
        val (cat, dan) = uuid("Cat") to uuid("Dan")
        assertFalse(api.transfer(cat, dan, bd(101), "gold"))
        assertFalse(api.subtractBalance(cat, bd(101), "gold"))
        // The predicate sees Cat's balance: 100 > 100 is false, so nothing is taken.
        assertFalse(api.conditionalTransaction(cat, bd(1), "gold") { it > bd(100) })
        val debit = Transaction(cat, "gold", bd(30), "withdrawal", 0)
        val credit = Transaction(dan, "gold", bd(30), "deposit", 0)
        // Cat would go 100 - 30 - 71 = -1, so the whole batch fails and the earlier debit and
        // credit are not kept.
        assertFalse(api.processBatchTransactions(listOf(debit, credit, debit.copy(amount = bd(71)))))
        assertEquals(listOf(bd(100), bd(100)), listOf(api.getBalance(cat, "gold"), api.getBalance(dan, "gold")))
        assertTrue(api.processBatchTransactions(listOf(debit, credit)))
        assertEquals(listOf(bd(70), bd(130)), listOf(api.getBalance(cat, "gold"), api.getBalance(dan, "gold")))
        // After the batch Cat holds 70, which passes the 70 check, leaving 50.
        assertTrue(api.conditionalTransaction(cat, bd(20), "gold") { it >= bd(70) })
        assertEquals(bd(50), api.getBalance(cat, "gold"))
    }

    @Test
    fun `held banknotes count and are spent when the balance falls short`() {
        val eve = uuid("Eve")
        server.lines("give Eve minecraft:paper 2 1100")
        assertEquals(bd(200), api.getInventoryValue(eve, "gold"))
        // Effective balance adds the held notes to the account: 100 + 200 = 300.
        assertEquals(bd(300), api.getEffectiveBalance(eve, "gold"))
        // Paying 250 out of 300 spends both notes and part of the account, leaving 50 and an empty
        // inventory.
        assertTrue(api.subtractUsingBalanceAndInventory(eve, bd(250), "gold"))
        assertEquals(bd(50), api.getBalance(eve, "gold"))
        assertEquals(listOf("[inv Eve] empty"), server.lines("inv Eve"))
        assertFalse(api.subtractUsingBalanceAndInventory(eve, bd(51), "gold"))
        assertEquals(bd(50), api.getBalance(eve, "gold"))
    }

    @Test
    fun `currency items in an online player's inventory`() {
        val fay = uuid("Fay")
        val item = { id: String -> class_1799(class_7923.field_41178.method_10223(class_2960.method_60654(id))) }
        // The paper is tagged with 1050, which the inventory listing shows as cmd=1050 and the API
        // reads as a gold item.
        val note = item("minecraft:paper").apply { method_57379(class_9334.field_49637, class_9280(1050)) }
        assertEquals("gold", api.getCurrencyItemType(note))
        assertNull(api.getCurrencyItemType(item("minecraft:dirt")))
        assertTrue(api.addCurrencyItem(fay, note, 3))
        assertFalse(api.addCurrencyItem(uuid("Nobody"), note, 1))
        assertEquals(listOf("[inv Fay] 0 minecraft:paper x3 name= cmd=1050"), server.lines("inv Fay"))
        // Fay holds 3, so removing 4 fails and removing 2 leaves 1, valued at 50.
        assertFalse(api.removeCurrencyItem(fay, note, 4))
        assertTrue(api.removeCurrencyItem(fay, note, 2))
        assertEquals(1, api.getCurrencyItemBalance(fay, note))
        assertEquals(bd(50), api.getInventoryValue(fay, "gold"))
    }
}
