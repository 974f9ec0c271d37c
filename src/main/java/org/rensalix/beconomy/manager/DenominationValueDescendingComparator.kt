/*
 * Casts both arguments to RuntimeDenomination and compares b's value against a's, which reverses
 * natural order so larger values come first.
 */
package org.rensalix.beconomy.manager

// Orders denominations by value, highest first.
class DenominationValueDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues(
            (b as EcoManager.RuntimeDenomination).value,
            (a as EcoManager.RuntimeDenomination).value
        )
    }
}
