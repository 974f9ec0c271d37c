/*
 * Lowercases both names before comparing them, so "Ann" and "ann" compare as equal and give 0.
 */
package org.rensalix.beconomy.manager

import java.util.Comparator

import org.rensalix.beconomy.manager.GuiManager.PlayerBalance

// Orders players by name, ignoring case.
class NameIgnoreCaseComparator : Comparator<PlayerBalance> {
  override fun compare(a: PlayerBalance, b: PlayerBalance): Int =
    compareValues(
      a.name.lowercase(),
      b.name.lowercase()
    )
}
