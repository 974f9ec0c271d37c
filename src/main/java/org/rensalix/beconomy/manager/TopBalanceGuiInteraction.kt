/*
 * Handles clicks in the top-balance screen, where the shared TopGuiState holds the chosen currency
 * index, sort and page. Each click re-sorts all players for the current currency to find the last
 * page. It then matches the slot against the close, page, currency and sort buttons and redraws
 * through refreshTopBalanceGui.
 */
package org.rensalix.beconomy.manager

import net.minecraft.class_3222

import org.rensalix.beconomy.config.ConfigManager.EconomyConfig
import org.rensalix.beconomy.config.GuiConfigManager.GuiConfig
import org.rensalix.beconomy.manager.GuiManager.TopGuiState
import org.rensalix.beconomy.utils.GuiInteraction

class TopBalanceGuiInteraction internal constructor(
  private val currencies: List<EconomyConfig>,
  private val state: TopGuiState,
  private val guiConfig: GuiConfig,
  private val lockCurrency: Boolean,
  private val openingPlayer: class_3222,
  private val size: Int
) : GuiInteraction {
  override fun onItemClick(slot: Int, player: class_3222, rightClick: Boolean) {
    val currency = currencies[state.currencyIndex]
    val all = GuiManager.getAllPlayersSortedByBalance(player.field_13995, currency.currencyType, state.sort)
    val perPage = guiConfig.headSlots.size
    // Last zero-based page: 25 players over 10 head slots gives (25 - 1) / 10 = 2, exactly 20
    // players gives 1, and no slots or no players give 0.
    val maxPage = if (perPage == 0 || all.isEmpty()) 0 else (all.size - 1) / perPage
    // The first matching branch wins, so if two buttons share a slot only the earlier one reacts.
    when (slot) {
      guiConfig.closeButton.slot -> player.method_7346()

      guiConfig.nextPageButton.slot -> {
        if (state.page < maxPage) {
          GuiManager.refreshTopBalanceGui(
            openingPlayer,
            size,
            currencies,
            state,
            lockCurrency,
            guiConfig,
            page = state.page + 1
          )
        }
      }

      guiConfig.prevPageButton.slot -> {
        if (state.page > 0) {
          GuiManager.refreshTopBalanceGui(
            openingPlayer,
            size,
            currencies,
            state,
            lockCurrency,
            guiConfig,
            page = state.page - 1
          )
        }
      }

      guiConfig.currencyButton.slot -> {
        if (!lockCurrency && !rightClick) {
          // Left click only, and only when the currency is not locked; the index wraps, so with 3
          // currencies index 2 goes back to 0, and the page resets because the list changes.
          state.currencyIndex = (state.currencyIndex + 1) % currencies.size
          state.page = 0
          GuiManager.refreshTopBalanceGui(
            openingPlayer,
            size,
            currencies,
            state,
            lockCurrency,
            guiConfig,
            page = 0
          )
        }
      }

      guiConfig.sortButton.slot -> {
        if (!rightClick) {
          state.sort = state.sort.next()
          state.page = 0
          GuiManager.refreshTopBalanceGui(
            openingPlayer,
            size,
            currencies,
            state,
            lockCurrency,
            guiConfig,
            page = 0
          )
        }
      }

      else -> Unit
    }
  }

  override fun onGuiClose(player: class_3222) = Unit
}
