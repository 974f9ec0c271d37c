package org.rensalix.beconomy.manager

import java.util.Comparator

import org.rensalix.beconomy.manager.GuiManager.PlayerBalance

// Falls back to case-insensitive name order when the wrapped comparator ties.
class ThenByNameComparator(private val first: Comparator<PlayerBalance>) :
  Comparator<PlayerBalance> {
  override fun compare(a: PlayerBalance, b: PlayerBalance): Int {
    val primary = first.compare(a, b)
    return if (primary != 0) {
      primary
    } else {
      compareValues(a.name.lowercase(), b.name.lowercase())
    }
  }
}
