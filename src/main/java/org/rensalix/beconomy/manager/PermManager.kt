/*
 * Decides whether a player holds a named permission by asking the permissions API first, then the
 * player's own level check.
 */
package org.rensalix.beconomy.manager

import me.lucko.fabric.api.permissions.v0.Permissions

import net.minecraft.class_3222

object PermManager {
  internal fun hasPermission(player: class_3222, permission: String, level: Int): Boolean {
    val hasLuckPerms = hasLuckPermsPermission(player, permission, level)
    if (hasLuckPerms) return true
    // Reached whenever the API answers false or is missing, so this check alone can still grant
    // access.
    return player.method_5687(level)
  }

  // Falls back to false when the permissions API is not installed.
  private fun hasLuckPermsPermission(player: class_3222, permission: String, level: Int): Boolean {
    return try {
      Permissions.check(player, permission, level)
    } catch (e: NoClassDefFoundError) {
      false
    }
  }
}
