/*
 * Routes clicks in an economy menu to either a configured item or a leaderboard head. Each click
 * rebuilds the leaderboard list and its last page from the shared EconomyMenuState, so page bounds
 * follow current balances. Configured items are checked first and shadow any leaderboard slot they
 * share. Both paths run actions through executeEconomyMenuAction with a refresh callback that
 * redraws the menu at the page the action chooses.
 */
package org.rensalix.beconomy.manager

import net.minecraft.class_3222

import org.rensalix.beconomy.config.ConfigManager.EconomyConfig
import org.rensalix.beconomy.config.MenuConfigManager.EconomyMenuConfig
import org.rensalix.beconomy.config.MenuConfigManager.MenuConfig
import org.rensalix.beconomy.config.MenuConfigManager.MenuItemConfig
import org.rensalix.beconomy.manager.GuiManager.TopSort
import org.rensalix.beconomy.manager.MenuManager.EconomyMenuClickedPlayer
import org.rensalix.beconomy.manager.MenuManager.EconomyMenuState
import org.rensalix.beconomy.utils.GuiInteraction

class EconomyMenuInteraction internal constructor(
  private val menu: MenuConfig,
  private val leaderboardSlots: List<Int>,
  private val validMenuItems: List<MenuItemConfig>,
  private val size: Int,
  private val state: EconomyMenuState,
  private val sortModes: List<TopSort>,
  private val economy: EconomyConfig,
  private val openingPlayer: class_3222,
  private val dynamicTitle: Boolean,
  private val menuConfig: EconomyMenuConfig
) : GuiInteraction {
  override fun onItemClick(slot: Int, player: class_3222, rightClick: Boolean) {
    // Recomputed on every click rather than cached, so the page limit and head lookup match
    // balances at click time.
    val leaderboardPlayers =
      MenuManager.getLeaderboardPlayers(
        menu,
        leaderboardSlots,
        openingPlayer,
        economy,
        state
      )
    val maxPage = MenuManager.getMaxPage(menu, leaderboardSlots, leaderboardPlayers)
    val leaderboardEnabled = menu.leaderboard.enabled && leaderboardSlots.isNotEmpty()
    val clickedItem =
      MenuManager.getEconomyMenuItemAtSlot(
        validMenuItems,
        slot,
        size,
        state,
        maxPage,
        leaderboardEnabled,
        sortModes
      )
    if (clickedItem != null) {
      // A non-button item still consumes the click: returning here means a leaderboard slot under
      // it is never checked.
      if (!clickedItem.type.equals("button", ignoreCase = true)) {
        return
      }
      val actions = if (rightClick) clickedItem.actions.rightClick else clickedItem.actions.leftClick
      MenuManager.executeEconomyMenuAction(
        actions,
        player,
        economy,
        state,
        sortModes,
        maxPage,
        leaderboardEnabled,
        refresh = { targetPage ->
          MenuManager.refresh(
            state,
            dynamicTitle,
            openingPlayer,
            economy,
            size,
            menu,
            leaderboardSlots,
            validMenuItems,
            menuConfig,
            sortModes,
            targetPage
          )
        }
      )

      return
    }

    if (menu.leaderboard.enabled && leaderboardSlots.isNotEmpty()) {
      val slotIndex = leaderboardSlots.indexOf(slot)
      if (slotIndex == -1) {
        return
      }
      // Maps the visible slot to a rank across pages: with 7 leaderboard slots, page 2 and the
      // fourth slot (index 3) give 2 * 7 + 3 = 17, shown as position 18.
      val playerIndex = state.page * leaderboardSlots.size + slotIndex
      // An empty head slot past the end of the list does nothing.
      val playerData = leaderboardPlayers.getOrNull(playerIndex) ?: return

      val clicked = EconomyMenuClickedPlayer(data = playerData, position = playerIndex + 1)

      val actions =
        if (rightClick) menu.leaderboard.head.actions.rightClick
        else menu.leaderboard.head.actions.leftClick

      // The leaderboard flag is passed as true because this branch is only reached when the
      // leaderboard is enabled and has slots.
      MenuManager.executeEconomyMenuAction(
        actions,
        player,
        economy,
        state,
        sortModes,
        maxPage,
        true,
        refresh = { targetPage ->
          MenuManager.refresh(
            state,
            dynamicTitle,
            openingPlayer,
            economy,
            size,
            menu,
            leaderboardSlots,
            validMenuItems,
            menuConfig,
            sortModes,
            targetPage
          )
        },
        clicked = clicked
      )

      return
    }
  }

  override fun onGuiClose(player: class_3222) = Unit
}
