/*
 * Checks what players see: the action bar, %beco:...% placeholders, messages.json merged with
 * defaults, and colour markup turned into styled text. The lazy server writes actionbar.json and
 * messages.json before it starts. The class keeps JUnit's per-method lifecycle, so each test gets
 * its own instance and starts its own server. Colour codes and tags do not appear in the printed
 * lines, so the assertions compare plain text.
 */
package org.rensalix.beconomy

import com.google.gson.JsonParser
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import net.minecraft.class_2558
import net.minecraft.class_2561
import net.minecraft.class_2568
import net.minecraft.class_5250
import org.junit.jupiter.api.Test
import org.rensalix.beconomy.utils.CustomColorParser

class DisplayTest {
    private val server by lazy {
        startServer {
            // The second gold entry gives only currencyType, so it uses defaults. Its text, "100
            // G", follows the first entry's text after three spaces.
            writeConfig("actionbar.json", """{"enabled":true,"updateIntervalTicks":5,"economies":[{"currencyType":"gold","enabled":true,
                "format":"%balance% %symbol%","prefix":"&6Gold: ","suffix":"!","hideWhenZero":false},{"currencyType":"gold"}]}""")
            // oldKey is not a known message key and must be gone after the merge.
            writeConfig("messages.json", """{"prefix":"<#00ff00>[Bank]</#>","addBalance":"%prefix% &aSet %player% to %amount%","oldKey":"x"}""")
        }
    }

    @Test
    fun `action bar shows balances every updateIntervalTicks`() {
        server.lines("join Abe")
        // Nothing shows during the first four ticks after the join; the fifth tick reaches
        // updateIntervalTicks of 5.
        assertFalse(server.lines("tick 4").any { it.startsWith("[actionbar Abe]") })
        assertContains(server.lines("tick"), "[actionbar Abe] Gold: 100 G!   100 G")
        server.lines("console beconomy set Abe 42 gold")
        // After the set, exactly one update arrives in the next five ticks, now showing 42.
        assertEquals(listOf("[actionbar Abe] Gold: 42 G!   42 G"), server.lines("tick 5").filter { it.startsWith("[actionbar Abe]") })
    }

    @Test
    fun `placeholders resolve for a player`() {
        server.lines("join Pia", "console beconomy set Pia 55 gold")
        // primary_currency resolves to the gold balance because gold is the default primary
        // currency. "Gold Coin" is gold's default name.
        val text = "%beco:gold_name%|%beco:gold_symbol%|%beco:gold_balance%|%beco:primary_currency%|%beco:player_name%"
        assertEquals("Gold Coin|G|55|55|Pia", CustomColorParser.processAllFormats(text, server.player("Pia")).string)
    }

    @Test
    fun `messages merged with defaults and used with prefix and arguments`() {
        server
        val messages = JsonParser.parseString(configFile("messages.json").readText()).asJsonObject
        assertFalse(messages.has("oldKey"))
        // noValid, which the file lacked, is filled in from the defaults, while prefix keeps the
        // file's value.
        assertEquals("%prefix% <#a75948>Invalid funds!</#>", messages["noValid"].asString)
        assertEquals("<#00ff00>[Bank]</#>", messages["prefix"].asString)
        // The prefix markup renders as a plain [Bank], and %player% and %amount% take the
        // command's arguments.
        assertContains(server.lines("join Mia", "console beconomy set Mia 12 gold"), "[console] [Bank] Set Mia to 12")
    }

    @Test
    fun `colour markup becomes styled text`() {
        // Flattens the text tree depth-first into its nodes that have non-empty content, so each
        // test letter maps to its own style.
        fun leaves(t: class_2561): List<class_5250> =
            (t as class_5250).let { n -> listOf(n).filter { it.content.isNotEmpty() } + n.siblings.flatMap(::leaves) }
        val styles = leaves(CustomColorParser.processAllFormats(
            "&aG<#112233>H</#><gradient:#ff0000:#0000ff>xyz</gradient><click:run_command:'/x'>C</click>" +
                "<hover:show_text:'y'>V</hover><link:https://e.x>L</link><b>B</b>"
        )).associate { it.content to it.style }
        // &a gives 0x55FF55, and the gradient puts its two end colours on its first and last
        // letters, x and z.
        assertEquals(listOf(0x55FF55, 0x112233, 0xFF0000, 0x0000FF), listOf("G", "H", "x", "z").map { styles[it]!!.color.rgb })
        assertEquals(class_2558(class_2558.class_2559.field_11750, "/x"), styles["C"]!!.clickEvent)
        val hover = styles["V"]!!.hoverEvent
        assertEquals(class_2568.class_5247.field_24342, hover.action)
        assertEquals("y", (hover.value as class_2561).string)
        assertEquals(class_2558(class_2558.class_2559.field_11749, "https://e.x"), styles["L"]!!.clickEvent)
        assertTrue(styles["B"]!!.bold)
        // An invalid hex colour tag is dropped, and its text stays.
        assertEquals("ab", CustomColorParser.processAllFormats("<#zzzzzz>a</#>b").string)
    }
}
