package org.rensalix.beconomy.manager

// Orders denominations by value, highest first.
class EcoManagerCreateWithdrawalStacksInlinedSortedByDescendingClosure<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues(
            (b as EcoManager.RuntimeDenomination).value as Comparable<*>,
            (a as EcoManager.RuntimeDenomination).value as Comparable<*>
        )
    }
}
