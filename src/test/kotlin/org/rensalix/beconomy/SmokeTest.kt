package org.rensalix.beconomy

import kotlin.test.assertContains
import org.junit.jupiter.api.Test

class SmokeTest {
    @Test
    fun `balance after join`() {
        val server = startServer()
        assertContains(server.lines("join Steve", "as Steve balance"), "[to Steve] [BEconomy]  Balance:\n-> gold: 100 G\n")
    }
}
