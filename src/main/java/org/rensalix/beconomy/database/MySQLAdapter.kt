/*
 * Keeps balances in a MySQL table through one JDBC connection shared by all calls. Each helper
 * checks that connection with ensureConnectionValid, reconnecting if needed, then runs a
 * parameterized statement; SQL errors are logged and rethrown to the caller. The unique key on
 * playerId and currencyType lets setBalance overwrite existing rows and lets initializeUserData
 * skip them.
 */
package org.rensalix.beconomy.database

import java.math.BigDecimal
import java.sql.Connection
import java.sql.DriverManager
import java.sql.ResultSet
import java.sql.SQLException
import java.util.UUID
import org.rensalix.beconomy.config.ConfigManager

class MySQLAdapter(private val config: ConfigManager.DatabaseConfig) : DatabaseAdapter {
    private var connection: Connection? = null

    override fun connect(): Boolean {
        return try {
            // connect doubles as the reconnect path, so any old connection is closed first,
            // ignoring errors from closing it.
            runCatching { connection?.close() }
            // The printed URL carries no credentials; the username and password are passed
            // separately to getConnection.
            val url = "jdbc:mysql://${config.host}:${config.port}/${config.databaseName}?serverTimezone=UTC&autoReconnect=true&testOnBorrow=true"
            println("Attempting to connect to MySQL database with URL: $url")
            connection = DriverManager.getConnection(url, config.username, config.password)
            // Table creation goes through executeUpdate, whose rethrown SQLException lands in the
            // catch below and makes connect return false.
            initializeTables()
            println("Successfully connected to MySQL database at ${config.host}:${config.port}.")
            true
        } catch (e: SQLException) {
            println("Failed to connect to MySQL database: ${e.message}")
            e.printStackTrace()
            false
        }
    }

    override fun disconnect(): Boolean {
        return try {
            // A null connection is skipped and still counts as a successful disconnect.
            connection?.close()
            println("Disconnected from MySQL database successfully.")
            true
        } catch (e: SQLException) {
            println("Failed to disconnect from MySQL database: ${e.message}")
            false
        }
    }

    override fun getBalance(playerId: UUID, currencyType: String): BigDecimal {
        val query = "SELECT balance FROM balances WHERE playerId = ? AND currencyType = ?"
        // No matching row gives zero, and so does a null connection, for which executeQuery
        // returns null.
        return executeQuery(query, playerId, currencyType) { resultSet ->
            if (resultSet.next()) resultSet.getBigDecimal("balance") else BigDecimal.ZERO
        } ?: BigDecimal.ZERO
    }

    override fun setBalance(playerId: UUID, balance: BigDecimal, currencyType: String) {
        // Parameters bind in the order playerId, currencyType, balance, matching executeUpdate.
        // The balance column keeps two decimal places, so a value with more digits is stored
        // rounded to two.
        val query = """
            INSERT INTO balances (playerId, currencyType, balance)
            VALUES (?, ?, ?)
            ON DUPLICATE KEY UPDATE balance = VALUES(balance)
        """
        executeUpdate(query, playerId, currencyType, balance)
    }

    override fun initializeUserData(playerId: UUID, currencyType: String) {
        // INSERT IGNORE turns a duplicate pair into a no-op, so an existing balance keeps its
        // value.
        val query = "INSERT IGNORE INTO balances (playerId, currencyType, balance) VALUES (?, ?, ?)"
        executeUpdate(query, playerId, currencyType, BigDecimal.ZERO)
    }

    override fun hasUserData(playerId: UUID, currencyType: String): Boolean {
        val query = "SELECT 1 FROM balances WHERE playerId = ? AND currencyType = ?"
        // True when at least one row matches; a null connection yields false.
        return executeQuery(query, playerId, currencyType) { resultSet ->
            resultSet.next()
        } ?: false
    }

    override fun getAllBalances(currencyType: String): Map<UUID, BigDecimal> {
        val query = "SELECT playerId, balance FROM balances WHERE currencyType = ?"
        val balances = mutableMapOf<UUID, BigDecimal>()
        executeQueryForAll(query, currencyType) { resultSet ->
            while (resultSet.next()) {
                // A playerId that is not a UUID string makes fromString throw.
                val playerId = UUID.fromString(resultSet.getString("playerId"))
                val balance = resultSet.getBigDecimal("balance")
                balances[playerId] = balance
            }
        }
        return balances
    }

    private fun initializeTables() {
        // The id column only numbers rows; the unique key on playerId and currencyType allows one
        // balance per pair.
        val createTableQuery = """
            CREATE TABLE IF NOT EXISTS balances (
                id INT AUTO_INCREMENT PRIMARY KEY,
                playerId VARCHAR(36) NOT NULL,
                currencyType VARCHAR(255) NOT NULL,
                balance DECIMAL(20, 2) NOT NULL DEFAULT 0.00,
                UNIQUE KEY unique_player_currency (playerId, currencyType)
            );
        """
        executeUpdate(createTableQuery)
    }

    private fun ensureConnectionValid() {
        try {
            // isValid waits at most two seconds; if the check itself throws, the catch below
            // reconnects as well.
            if (connection == null || connection!!.isClosed || !connection!!.isValid(2)) {
                println("Connection to MySQL is closed or invalid, reconnecting...")
                // If reconnecting fails, a connection that was already set stays closed, so the
                // prepareStatement that follows throws SQLException.
                connect()
            }
        } catch (e: Exception) {
            println("Error while checking MySQL connection: ${e.message}")
            connect()
        }
    }

    private fun <T> executeQuery(query: String, playerId: UUID, currencyType: String, block: (ResultSet) -> T): T? {
        return try {
            ensureConnectionValid()
            // With no connection the whole chain yields null, which the public methods replace
            // with their defaults.
            connection?.prepareStatement(query)?.use { statement ->
                statement.setString(1, playerId.toString())
                statement.setString(2, currencyType)
                statement.executeQuery()?.use { resultSet ->
                    block(resultSet)
                }
            }
        } catch (e: SQLException) {
            println("Query execution failed: ${e.message}")
            e.printStackTrace()
            throw e
        }
    }

    private fun executeQueryForAll(query: String, currencyType: String, block: (ResultSet) -> Unit) {
        try {
            ensureConnectionValid()
            connection?.prepareStatement(query)?.use { statement ->
                statement.setString(1, currencyType)
                statement.executeQuery()?.use { resultSet ->
                    block(resultSet)
                }
            }
        } catch (e: SQLException) {
            println("Query execution failed: ${e.message}")
            e.printStackTrace()
            throw e
        }
    }

    // Binds only the non-null arguments, in order, to the statement's placeholders.
    private fun executeUpdate(query: String, playerId: UUID? = null, currencyType: String? = null, balance: BigDecimal? = null) {
        try {
            ensureConnectionValid()
            connection?.prepareStatement(query)?.use { statement ->
                var paramIndex = 1
                playerId?.let { statement.setString(paramIndex++, it.toString()) }
                currencyType?.let { statement.setString(paramIndex++, it) }
                balance?.let { statement.setBigDecimal(paramIndex++, it) }
                statement.executeUpdate()
            }
        } catch (e: SQLException) {
            println("Update execution failed: ${e.message}")
            e.printStackTrace()
            throw e
        }
    }
}
