/*
 * Passes the balances to compareValues in reverse order; equal balances compare as zero.
 */
package org.rensalix.beconomy.manager

import java.util.Comparator

import org.rensalix.beconomy.manager.GuiManager.PlayerBalance

// Orders players by balance, highest first.
class BalanceDescendingComparator : Comparator<PlayerBalance> {
  override fun compare(a: PlayerBalance, b: PlayerBalance): Int = compareValues(b.balance, a.balance)
}
