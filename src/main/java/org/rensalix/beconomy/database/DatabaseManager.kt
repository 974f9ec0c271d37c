/*
 * Picks a storage backend from the configured type and keeps it as the one shared adapter only if
 * it connects, then disconnects it at shutdown.
 */
package org.rensalix.beconomy.database

import org.rensalix.beconomy.config.ConfigManager

object DatabaseManager {
    var adapter: DatabaseAdapter? = null
        private set

    // Set at server stop, so a server started again in the same session (another world) reconnects.
    var closed = false
        private set

    fun initialize(config: ConfigManager.DatabaseConfig?): Boolean {
        if (config == null) {
            println("[BEconomy] Database config is null!")
            return false
        }

        println("Initializing database of type: ${config.type}")
        closed = false

        // Matching ignores case, so "MySQL" picks MySQLAdapter; an unknown type leaves the adapter
        // null, which makes connected false below.
        adapter = when (config.type.lowercase()) {
            "mysql" -> MySQLAdapter(config)
            "postgresql" -> PostgreSQLAdapter(config)
            "sqlite" -> SQLiteAdapter(config)
            "mongodb" -> MongoDBAdapter(config)
            else -> null
        }

        val connected = adapter?.connect() ?: false
        if (!connected) {
            println("[BEconomy] Failed to connect to database: ${config.type}")
            adapter = null
        }
        return connected
    }

    fun shutdown() {
        // The adapter reference is kept after disconnect, and closed becomes true even if
        // disconnect reports failure.
        adapter?.disconnect()
        closed = true
    }
}
