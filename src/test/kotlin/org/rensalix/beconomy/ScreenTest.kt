/*
 * Drives three screens through scripted clicks: the top-balances GUI, the per-economy menu and the
 * deposit GUI. It then calls the slot-parsing and slot-lookup helpers directly. One instance
 * serves all tests, so the server built in the field initializer is shared, along with its configs
 * and its four players. Balance changes made by one test remain for the next. The menus show two
 * heads per page, so the four players fill two pages. Screens print one line per slot, with
 * material, count, name and lore.
 */
package org.rensalix.beconomy

import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.rensalix.beconomy.config.DepositConfigManager
import org.rensalix.beconomy.config.MenuConfigManager.ActionConfig
import org.rensalix.beconomy.config.MenuConfigManager.ClickActionsConfig
import org.rensalix.beconomy.config.MenuConfigManager.MenuItemConfig
import org.rensalix.beconomy.manager.DepositManager
import org.rensalix.beconomy.manager.GuiManager
import org.rensalix.beconomy.manager.GuiManager.TopSort
import org.rensalix.beconomy.manager.MenuManager

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ScreenTest {
    private val server = startServer {
        // Left open after "id":"g, so each note below completes it: the ids become g100 and g10.
        // The give commands select the notes by custommodeldata 1100 and 1010, and they are worth
        // 100 and 10.
        val note = """{"material":"minecraft:paper","lore":[],"id":"g"""
        writeConfig("config.json", """{"economy":[{"currencyType":"gold","name":"Gold","symbol":"G","balanceStart":100,"isPrimary":true,
            "denominations":[${note}100","value":100,"custommodeldata":1100,"name":"100"},${note}10","value":10,"custommodeldata":1010,"name":"10"}],
            "customCommands":{"enabled":true,"aliases":["gold"]}},
            {"currencyType":"silver","name":"Silver","symbol":"S","customCommands":{"enabled":true,"aliases":["silver"]}}]}""")
        // Two head slots per page, so the four players fill two pages.
        writeConfig("gui/menu_top.json", """{"headSlots":[10,11]}""")
        // Because the silver menu is disabled, silver top opens the locked top GUI instead.
        writeConfig("gui/economies/silver.json", """{"menu":{"enabled":false}}""")
        // Builds the JSON for one button with a single slot and a leftClick action.
        val button = { slot: Int, material: String, name: String, action: String ->
            """{"slots":["$slot"],"type":"button","material":"minecraft:$material","name":"$name","actions":{"leftClick":$action}}"""
        }
        // On left click, each leaderboard head runs a console add of 1 gold. On right click, it
        // runs a balance query as the clicking player. In both, %clicked_player% is the head's
        // player.
        writeConfig("gui/economies/gold.json", """{"menu":{"leaderboard":{"slots":[10,11],"head":{"actions":{
            "leftClick":{"type":"console_command","value":"beconomy add %clicked_player% 1 gold"},
            "rightClick":{"type":"player_command","value":"balance %clicked_player%"}}}},"items":[
            ${button(45, "arrow", "Prev", """{"type":"previous_page"}""")}, ${button(53, "arrow", "Next", """{"type":"next_page"}""")},
            ${button(47, "hopper", "Sort: %sort%", """{"type":"change_sort"}""")}, ${button(49, "barrier", "Close", """{"type":"close"}""")},
            ${button(50, "clock", "Balance: %balance%", """{"type":"refresh"}""")},
            ${button(51, "gold_ingot", "Bonus", """{"type":"console_command","value":"beconomy add %player% 2 gold"}""")}]}}""")
        writeConfig("gui/deposit/gold.json", """{"feedback":{"successMessage":"&aDeposited %amount% %currencyType% (%items% notes)",
            "invalidMessage":"&cNot a %currencyType% note"}}""")
    }.apply {
        // Alex has 5000, Zed 4000 and Steve 10, and Dana keeps the starting 100 gold. Only Zed has
        // silver, 7.
        lines("join Steve", "join Alex", "join Zed", "join Dana", "console beconomy set Alex 5000 gold",
            "console beconomy set Zed 4000 gold", "console beconomy set Steve 10 gold", "console beconomy set Zed 7 silver")
    }

    private fun head(slot: Int, name: String) = "[slot $slot] minecraft:player_head x1 name=$name lore="
    /**
     * What an empty or hidden slot shows, as slot 45 does on the first page, where there is no
     * previous page.
     */
    private fun filler(slot: Int) = "[slot $slot] minecraft:black_stained_glass_pane x1 name=  lore="
    /**
     * Checks the names in order from slot 10 on: the first must be in slot 10, the second in 11.
     */
    private fun assertHeads(out: List<String>, vararg names: String) =
        names.forEachIndexed { i, name -> assertTrue(out.any { it.startsWith(head(10 + i, name)) }, "$name at ${10 + i} in $out") }

    @Test
    fun `top balances GUI pages, cycles currencies and sorts, and closes`() {
        // The default sort is highest balance first. Page one holds Alex with 5,000 and Zed with
        // 4,000; page two holds Dana with 100 and Steve with 10.
        val first = server.lines("as Steve top")
        assertContains(first, head(10, "Alex") + "ɴᴀᴍᴇ: Alex | ʙᴀʟᴀɴᴄᴇ: 5,000 | sᴛᴀᴛᴜs: Online")
        assertHeads(first, "Alex", "Zed")
        assertContains(first, "[slot 53] minecraft:arrow x1 name=ɴᴇxᴛ ᴘᴀɢᴇ lore=")
        assertContains(first, filler(45))
        assertContains(first, "[slot 51] minecraft:emerald x1 name=Currency: gold lore=ʟᴇꜰᴛ-ᴄʟɪᴄᴋ: ᴄʜᴀɴɢᴇ ᴄᴜʀʀᴇɴᴄʏ")
        val last = server.lines("click Steve 53", "screen Steve")
        assertHeads(last, "Dana", "Steve")
        assertContains(last, "[slot 45] minecraft:arrow x1 name=ᴘʀᴇᴠɪᴏᴜs ᴘᴀɢᴇ lore=")
        assertContains(last, filler(53))
        // A next click on the last page leaves the screen unchanged.
        assertEquals(last, server.lines("click Steve 53", "screen Steve"))
        assertHeads(server.lines("click Steve 45", "screen Steve"), "Alex", "Zed")
        // Slot 51 cycles the currency. Silver ranks Zed with 7 first, and a second click comes
        // back to gold.
        val silver = server.lines("click Steve 51", "screen Steve")
        assertContains(silver, head(10, "Zed") + "ɴᴀᴍᴇ: Zed | ʙᴀʟᴀɴᴄᴇ: 7 | sᴛᴀᴛᴜs: Online")
        assertContains(silver, "[slot 51] minecraft:emerald x1 name=Currency: silver lore=ʟᴇꜰᴛ-ᴄʟɪᴄᴋ: ᴄʜᴀɴɢᴇ ᴄᴜʀʀᴇɴᴄʏ")
        assertHeads(server.lines("click Steve 51", "screen Steve"), "Alex", "Zed")
        // Slot 47 cycles the sort. Lowest balance first puts Steve with 10 before Dana with 100,
        // and A-Z puts Alex before Dana.
        val low = server.lines("click Steve 47", "screen Steve")
        assertHeads(low, "Steve", "Dana")
        assertContains(low, "[slot 47] minecraft:compass x1 name=Sort: Price Low lore=ʟᴇꜰᴛ-ᴄʟɪᴄᴋ: ᴄʜᴀɴɢᴇ sᴏʀᴛɪɴɢ")
        val az = server.lines("click Steve 47", "screen Steve")
        assertHeads(az, "Alex", "Dana")
        assertContains(az, "[slot 47] minecraft:compass x1 name=Sort: A-Z lore=ʟᴇꜰᴛ-ᴄʟɪᴄᴋ: ᴄʜᴀɴɢᴇ sᴏʀᴛɪɴɢ")
        // After closing, no screen is left open.
        assertEquals(listOf("[closed Steve]"), server.lines("click Steve 49"))
        assertEquals(listOf("[screen Steve] none"), server.lines("screen Steve"))
    }

    @Test
    fun `economy menu runs its configured actions, and a disabled menu opens the locked top GUI`() {
        // The gold alias opens gold's own menu. There, head names carry the rank, as in #1 Alex,
        // and the lore shows the balance with its symbol.
        val first = server.lines("as Zed gold top")
        assertContains(first, "[screen Zed] gold Menu")
        assertContains(first, head(10, "#1 Alex") + "Balance: 5,000 G")
        assertContains(first, "[slot 53] minecraft:arrow x1 name=Next lore=")
        assertContains(first, filler(45))
        val last = server.lines("click Zed 53", "screen Zed")
        assertHeads(last, "#3 Dana", "#4 Steve")
        assertContains(last, "[slot 45] minecraft:arrow x1 name=Prev lore=")
        assertHeads(server.lines("click Zed 45", "screen Zed"), "#1 Alex", "#2 Zed")
        val low = server.lines("click Zed 47", "screen Zed")
        // With lowest first, rank 1 is Steve.
        assertHeads(low, "#1 Steve")
        assertContains(low, "[slot 47] minecraft:hopper x1 name=Sort: Price Low lore=")
        // Slot 10 now holds Steve's head. A left click adds 1 gold to him through the console,
        // making 11. A right click makes Zed run balance for Steve, which shows that 11.
        assertEquals(listOf("[console] [BEconomy]  Added 1 to Steve!"), server.lines("click Zed 10"))
        assertEquals(listOf("[to Zed] [BEconomy]  Balance:\n-> gold: 11 G\n-> silver: 0 S\n"), server.lines("click Zed 10 right"))
        assertEquals(listOf("[console] [BEconomy]  Added 2 to Zed!"), server.lines("click Zed 51"))
        // The Bonus button added 2 to Zed, but the shown balance stays 4,000 until the refresh
        // button redraws it as 4,002.
        assertContains(server.lines("screen Zed"), "[slot 50] minecraft:clock x1 name=Balance: 4,000 lore=")
        assertContains(server.lines("click Zed 50", "screen Zed"), "[slot 50] minecraft:clock x1 name=Balance: 4,002 lore=")
        assertEquals(listOf("[closed Zed]"), server.lines("click Zed 49"))

        // Silver's menu is disabled, so the locked top GUI opens on silver with Zed and his 7
        // first. Slot 51 holds filler, so a click there cannot change the currency.
        val locked = server.lines("as Zed silver top")
        assertContains(locked, "[screen Zed] ᴛᴏᴘ ᴘʟᴀʏᴇʀ ʙᴀʟᴀɴᴄᴇs")
        assertHeads(locked, "Zed", "Alex")
        assertContains(locked, filler(51))
        assertEquals(locked, server.lines("click Zed 51", "screen Zed"))
    }

    @Test
    fun `deposit GUI takes notes by click, hotbar key, shift-click and deposit all`() {
        // Dana gets two 100 notes, three 10 notes and one dirt before she opens the gold deposit
        // GUI. Its title shows her balance of 100 G.
        val opened = server.lines("give Dana minecraft:paper 2 1100", "give Dana minecraft:paper 3 1010",
            "give Dana minecraft:dirt 1", "as Dana depositgui gold")
        assertEquals("[screen Dana] 100 G", opened[0])
        assertContains(opened, "[slot 4] minecraft:emerald x1 name=Deposit All lore=Deposit every valid | gold banknote. |  | Balance: 100 G")
        assertContains(opened, "[slot 31] minecraft:barrier x1 name=Close lore=")
        assertFalse(opened.any { it.startsWith("[slot 11]") })
        val success = "[sound Dana] minecraft:entity.experience_orb.pickup 0.5 1.5"
        // After a click on slot 63, a right click on slot 11 places one note, which is deposited
        // at once: 100 + 100 = 200.
        assertEquals(listOf(success, "[to Dana] Deposited 100 gold (1 notes)", "[title Dana] 200 G"),
            server.lines("click Dana 63", "click Dana 11 right"))
        // A click on slot 12 deposits the other 100 note: 300.
        assertEquals(listOf(success, "[to Dana] Deposited 100 gold (1 notes)", "[title Dana] 300 G"), server.lines("click Dana 12"))
        // The hotbar key 1 brings the three 10 notes into slot 13: 3 × 10 = 30, giving 330.
        assertEquals(listOf(success, "[to Dana] Deposited 30 gold (3 notes)", "[title Dana] 330 G"), server.lines("click Dana 13 hotbar 1"))
        // Dirt placed in slot 14 is refused with the bass sound and the invalid message, and the
        // balance does not change.
        assertEquals(listOf("[sound Dana] minecraft:block.note_block.bass 0.5 0.7", "[to Dana] Not a gold note"),
            server.lines("click Dana 65", "click Dana 14", "click Dana 65"))
        // A shift-click on slot 63 moves a new 10 note in and deposits it: 340.
        assertEquals(listOf(success, "[to Dana] Deposited 10 gold (1 notes)", "[title Dana] 340 G"),
            server.lines("give Dana minecraft:paper 1 1010", "click Dana 63 shift"))
        // Deposit All in slot 4 takes a new 100 note from the inventory: 440.
        assertEquals(listOf(success, "[to Dana] Deposited 100 gold (1 notes)", "[title Dana] 440 G"),
            server.lines("give Dana minecraft:paper 1 1100", "click Dana 4"))
        val screen = server.lines("screen Dana")
        assertEquals("[screen Dana] 440 G", screen[0])
        assertContains(screen, "[slot 4] minecraft:emerald x1 name=Deposit All lore=Deposit every valid | gold banknote. |  | Balance: 440 G")
        // After closing, only the dirt is left in Dana's inventory, so every note was consumed.
        assertEquals(listOf("[closed Dana]", "[inv Dana] 2 minecraft:dirt x1 name= cmd=0"), server.lines("click Dana 31", "inv Dana"))
    }

    @Test
    fun `slot expressions, sort cycling and which item answers a slot`() {
        // Entries keep their order. An entry can hold single slots and ranges with - or ..,
        // separated by commas or spaces. The reversed range 5..3 gives 3, 4, 5, and 30 is dropped
        // because a 27-slot screen has no slot 30.
        assertEquals(listOf(0, 1, 2, 26, 3, 4, 5), GuiManager.parseSlots(listOf("0-2, 26 30", "5..3"), 27))
        // A range that runs past the screen is cut at its last slot, 53.
        assertEquals((40..53).toList(), GuiManager.parseSlots(listOf("40..60"), 54))
        // A double range, a negative number, a non-number, a range wholly outside the screen, and
        // slot 54 of a 54-slot screen all yield nothing.
        assertEquals(emptyList(), GuiManager.parseSlots(listOf("1..5..9", "-3", "x", "60..70", "54"), 54))
        // next cycles the sorts: PRICE_HIGH, then PRICE_LOW, then A_Z, and back.
        assertEquals(listOf(TopSort.PRICE_LOW, TopSort.A_Z, TopSort.PRICE_HIGH), TopSort.entries.map { it.next() })

        val wide = MenuItemConfig(slots = listOf("1-5"), type = "button")
        val narrow = MenuItemConfig(slots = listOf("3"), material = "minecraft:dirt")
        val next = MenuItemConfig(slots = listOf("3"), type = "button", actions = ClickActionsConfig(ActionConfig("next_page")))
        // Looks up a slot in a 54-slot menu on page 0 sorted by PRICE_HIGH; only the slot and
        // maxPage vary.
        val at = { slot: Int, maxPage: Int ->
            MenuManager.getEconomyMenuItemAtSlot(listOf(wide, narrow, next), slot, 54, MenuManager.EconomyMenuState(0, TopSort.PRICE_HIGH), maxPage, true, TopSort.entries)
        }
        // Only wide covers slot 1. All three cover slot 3: with maxPage 0 there is no next page
        // and narrow answers, while with maxPage 1 the next_page button does. Nothing covers slot
        // 6.
        assertEquals(listOf(wide, narrow, next, null), listOf(at(1, 0), at(3, 0), at(3, 1), at(6, 1)))

        val row = DepositConfigManager.ItemConfig(slots = listOf("0-8"))
        // Slot 4 is in the set passed last, so the row does not answer it, although it answers
        // slot 5.
        assertNull(DepositManager.getItemAtSlot(listOf(row), 4, 27, setOf(4)))
        assertEquals(row, DepositManager.getItemAtSlot(listOf(row), 5, 27, setOf(4)))
    }
}
