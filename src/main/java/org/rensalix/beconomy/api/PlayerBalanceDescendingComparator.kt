/*
 * Sorts API balances highest first by passing the arguments to compareValues in reverse order.
 */
package org.rensalix.beconomy.api

import java.util.Comparator

class PlayerBalanceDescendingComparator : Comparator<EconomyAPI.PlayerBalance> {
    override fun compare(a: EconomyAPI.PlayerBalance, b: EconomyAPI.PlayerBalance): Int = compareValues(b.balance, a.balance)
}
