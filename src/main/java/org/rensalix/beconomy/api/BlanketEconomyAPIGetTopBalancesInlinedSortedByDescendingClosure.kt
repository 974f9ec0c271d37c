package org.rensalix.beconomy.api

import java.util.Comparator

class BlanketEconomyAPIGetTopBalancesInlinedSortedByDescendingClosure<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as EconomyAPI.PlayerBalance).balance, (a as EconomyAPI.PlayerBalance).balance)
}
