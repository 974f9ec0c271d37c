/*
 * Passes the two balances to compareValues in their given order; equal balances compare as zero.
 */
package org.rensalix.beconomy.manager

import java.util.Comparator

import org.rensalix.beconomy.manager.GuiManager.PlayerBalance

// Orders players by balance, lowest first.
class BalanceAscendingComparator : Comparator<PlayerBalance> {
  override fun compare(a: PlayerBalance, b: PlayerBalance): Int = compareValues(a.balance, b.balance)
}
