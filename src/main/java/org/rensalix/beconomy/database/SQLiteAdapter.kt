/*
 * Stores per-player, per-currency balances in a local SQLite file through one JDBC connection
 * opened by connect. connect creates the data folder, the file and the balances table. While the
 * connection is null, the other methods do nothing or return zero, false or an empty map. Player
 * IDs are stored as UUID text and parsed back when balances are listed.
 */
package org.rensalix.beconomy.database

import java.io.File
import java.math.BigDecimal
import java.sql.Connection
import java.sql.DriverManager
import java.sql.SQLException
import java.util.UUID

import org.rensalix.beconomy.config.ConfigManager

class SQLiteAdapter(private val config: ConfigManager.DatabaseConfig) : DatabaseAdapter {

    private var connection: Connection? = null

    override fun connect(): Boolean {
        return try {
            // The path is relative to the process's working directory, and mkdirs also creates any
            // missing parent folders.
            val folder = File("config/beconomy")
            if (!folder.exists()) {
                folder.mkdirs()
            }
            val url = "jdbc:sqlite:config/beconomy/${config.databaseName}"
            connection = DriverManager.getConnection(url)
            // The composite primary key makes each player and currency pair unique, which both the
            // ON CONFLICT upsert and INSERT OR IGNORE depend on. balance is REAL, a floating-point
            // column, so a value such as 0.1 may not come back as the exact decimal that was
            // written.
            connection?.createStatement()?.use { it.execute(
                """
                CREATE TABLE IF NOT EXISTS balances (
                    playerId TEXT NOT NULL,
                    currencyType TEXT NOT NULL,
                    balance REAL NOT NULL,
                    PRIMARY KEY (playerId, currencyType)
                )
                """
            ) }
            println("Connected to SQLite database at $url")
            true
        } catch (e: SQLException) {
            println("Failed to connect to SQLite: ${e.message}")
            false
        }
    }

    override fun disconnect(): Boolean {
        return try {
            connection?.close()
            println("SQLite connection closed.")
            true
        } catch (e: SQLException) {
            println("Failed to close SQLite connection: ${e.message}")
            false
        }
    }

    override fun getBalance(playerId: UUID, currencyType: String): BigDecimal {
        val query = "SELECT balance FROM balances WHERE playerId = ? AND currencyType = ?"
        // Closing the statement through use also closes the result set it produced.
        connection?.prepareStatement(query)?.use { stmt ->
            stmt.setString(1, playerId.toString())
            stmt.setString(2, currencyType)
            val resultSet = stmt.executeQuery()
            if (resultSet.next()) {
                return resultSet.getBigDecimal("balance")
            }
        }
        return BigDecimal.ZERO
    }

    override fun setBalance(playerId: UUID, balance: BigDecimal, currencyType: String) {
        // The balance is bound twice, as the third parameter for the INSERT and the fourth for the
        // UPDATE branch, so both paths write the same value.
        val query = """
            INSERT INTO balances (playerId, currencyType, balance) 
            VALUES (?, ?, ?) 
            ON CONFLICT(playerId, currencyType) DO UPDATE 
            SET balance = ?
        """
        connection?.prepareStatement(query)?.use { stmt ->
            stmt.setString(1, playerId.toString())
            stmt.setString(2, currencyType)
            stmt.setBigDecimal(3, balance)
            stmt.setBigDecimal(4, balance)
            stmt.executeUpdate()
        }
    }

    override fun initializeUserData(playerId: UUID, currencyType: String) {
        // INSERT OR IGNORE skips the row when the key already exists, keeping any balance already
        // stored.
        val query = """
            INSERT OR IGNORE INTO balances (playerId, currencyType, balance)
            VALUES (?, ?, ?)
        """
        connection?.prepareStatement(query)?.use { stmt ->
            stmt.setString(1, playerId.toString())
            stmt.setString(2, currencyType)
            stmt.setBigDecimal(3, BigDecimal.ZERO)
            stmt.executeUpdate()
        }
    }

    override fun hasUserData(playerId: UUID, currencyType: String): Boolean {
        val query = "SELECT 1 FROM balances WHERE playerId = ? AND currencyType = ?"
        return connection?.prepareStatement(query)?.use { stmt ->
            stmt.setString(1, playerId.toString())
            stmt.setString(2, currencyType)
            // Returns true when at least one row matches; a null connection gives false through
            // the elvis operator.
            stmt.executeQuery().next()
        } ?: false
    }

    override fun getAllBalances(currencyType: String): Map<UUID, BigDecimal> {
        val query = "SELECT playerId, balance FROM balances WHERE currencyType = ?"
        val balances = mutableMapOf<UUID, BigDecimal>()

        connection?.prepareStatement(query)?.use { stmt ->
            stmt.setString(1, currencyType)
            val resultSet = stmt.executeQuery()
            while (resultSet.next()) {
                // Parsing relies on playerId having been written with UUID.toString; text in any
                // other form would throw here.
                val uuid = UUID.fromString(resultSet.getString("playerId"))
                val balance = resultSet.getBigDecimal("balance")
                balances[uuid] = balance
            }
        }
        return balances
    }
}
