/*
 * Connects the GTS economy interface to BEconomy's primary currency, so GTS deposits, withdrawals
 * and balance queries act on that currency's stored balances. Each method first looks up the
 * primary currency and its currency type. If either is missing, it reports failure with false or
 * 0.0. Any exception is printed and turned into the same failure value.
 */
package org.rensalix.beconomy.integration

import java.math.BigDecimal
import java.util.UUID
import org.rensalix.beconomy.api.BEconomy
import org.pokesplash.gts.api.economy.GtsEconomy

/**
 * Kopplar GTS-ekonomin till BEconomys primära valuta.
 */
class BEconomyGTSBridge : GtsEconomy {
    override fun add(player: UUID, amount: Double): Boolean {
        return try {
            val currency = BEconomy.API.getPrimaryCurrency() ?: return false
            val currencyType = currency.currencyType ?: return false
            
            val balance = BEconomy.API.getBalance(player, currencyType)
            // BigDecimal.valueOf goes through the double's string form, so an amount of 0.1 adds
            // exactly 0.1 and not its binary expansion.
            val newBalance = balance.add(BigDecimal.valueOf(amount))
            // The sum overwrites the stored balance without a funds or sign check, so a negative
            // amount lowers the balance here.
            BEconomy.API.setBalance(player, newBalance, currencyType)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    override fun remove(player: UUID, amount: Double): Boolean {
        return try {
            val currency = BEconomy.API.getPrimaryCurrency() ?: return false
            val currencyType = currency.currencyType ?: return false
            
            // The funds check comes before subtraction, so a refused withdrawal returns false and
            // leaves the balance untouched.
            if (!BEconomy.API.hasEnoughFunds(player, BigDecimal.valueOf(amount), currencyType)) {
                return false
            }
            BEconomy.API.subtractBalance(player, BigDecimal.valueOf(amount), currencyType)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    override fun balance(player: UUID): Double {
        return try {
            val currency = BEconomy.API.getPrimaryCurrency() ?: return 0.0
            val currencyType = currency.currencyType ?: return 0.0
            BEconomy.API.getBalance(player, currencyType).toDouble()
        } catch (e: Exception) {
            e.printStackTrace()
            0.0
        }
    }
}
