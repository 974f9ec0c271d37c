package org.rensalix.beconomy.api

/**
 * Enum to represent inventory actions.
 */
enum class InventoryAction {
    ADD, REMOVE
}
