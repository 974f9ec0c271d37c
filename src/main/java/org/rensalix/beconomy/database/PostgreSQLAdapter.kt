/*
 * Stores per-player, per-currency balances in a PostgreSQL table over one JDBC connection held in
 * a field. connect opens that connection and creates the table. Each data method first calls
 * ensureConnectionValid, which reopens the connection if it has dropped, and then runs one
 * prepared statement. Rows are keyed by player UUID plus currency name; the table's UNIQUE
 * constraint enforces this, and the upserts depend on it.
 */
package org.rensalix.beconomy.database

import java.math.BigDecimal
import java.sql.Connection
import java.sql.DriverManager
import java.sql.SQLException
import java.util.UUID

import org.rensalix.beconomy.config.ConfigManager

class PostgreSQLAdapter(private val config: ConfigManager.DatabaseConfig) : DatabaseAdapter {

    /**
     * Shared by all methods and null until connect succeeds. disconnect closes it but leaves it in
     * the field, so the next data call finds it closed and reconnects.
     */
    private var connection: Connection? = null

    override fun connect(): Boolean {
        return try {
            // Any earlier connection is closed first. A failure while closing is swallowed so it
            // cannot stop the new connection from opening.
            runCatching { connection?.close() }
            // prepareThreshold=0 tells the PostgreSQL JDBC driver not to switch to server-side
            // prepared statements after a statement is reused.
            val url = "jdbc:postgresql://${config.host}:${config.port}/${config.databaseName}?prepareThreshold=0"
            connection = DriverManager.getConnection(url, config.username, config.password)
            // A failure while creating the table is also a SQLException, so connect then returns
            // false even though the connection was opened.
            initializeTables()
            true
        } catch (e: SQLException) {
            println("Failed to connect to PostgreSQL: ${e.message}")
            false
        }
    }

    override fun disconnect(): Boolean {
        return try {
            connection?.close()
            true
        } catch (e: SQLException) {
            false
        }
    }

    private fun ensureConnectionValid() {
        try {
            // isValid(2) waits up to two seconds for the server, and a SQLException from these
            // checks also causes a reconnect. The result of connect is ignored, so callers carry
            // on with whatever connection is left.
            if (connection == null || connection!!.isClosed || !connection!!.isValid(2)) {
                println("PostgreSQL connection lost or invalid. Reconnecting...")
                connect()
            }
        } catch (e: SQLException) {
            println("Error checking PostgreSQL connection: ${e.message}")
            connect()
        }
    }

    override fun getBalance(playerId: UUID, currencyType: String): BigDecimal {
        ensureConnectionValid()
        val query = """
            SELECT balance FROM balances WHERE playerId = ? AND currencyType = ?
        """
        // With no connection, the safe calls skip the query and the method returns ZERO, the same
        // as for a player with no row.
        connection?.prepareStatement(query)?.use { stmt ->
            stmt.setObject(1, playerId)
            stmt.setString(2, currencyType)
            stmt.executeQuery().use { resultSet ->
                if (resultSet.next()) {
                    return resultSet.getBigDecimal("balance")
                }
            }
        }
        return BigDecimal.ZERO
    }

    override fun setBalance(playerId: UUID, balance: BigDecimal, currencyType: String) {
        ensureConnectionValid()
        // Upsert: if a row exists for this player and currency, EXCLUDED.balance (the value from
        // VALUES) replaces its balance; otherwise a new row is inserted.
        val query = """
            INSERT INTO balances (playerId, currencyType, balance) 
            VALUES (?, ?, ?) 
            ON CONFLICT (playerId, currencyType) DO UPDATE 
            SET balance = EXCLUDED.balance
        """
        connection?.prepareStatement(query)?.use { stmt ->
            stmt.setObject(1, playerId)
            stmt.setString(2, currencyType)
            stmt.setBigDecimal(3, balance)
            stmt.executeUpdate()
        }
    }

    override fun initializeUserData(playerId: UUID, currencyType: String) {
        ensureConnectionValid()
        // ON CONFLICT DO NOTHING leaves an existing balance untouched, so repeated calls for a
        // player create the zero row only once.
        val query = """
            INSERT INTO balances (playerId, currencyType, balance)
            VALUES (?, ?, ?)
            ON CONFLICT DO NOTHING
        """
        connection?.prepareStatement(query)?.use { stmt ->
            stmt.setObject(1, playerId)
            stmt.setString(2, currencyType)
            stmt.setBigDecimal(3, BigDecimal.ZERO)
            stmt.executeUpdate()
        }
    }

    override fun hasUserData(playerId: UUID, currencyType: String): Boolean {
        ensureConnectionValid()
        val query = """
            SELECT 1 FROM balances WHERE playerId = ? AND currencyType = ?
        """
        return connection?.prepareStatement(query)?.use { stmt ->
            stmt.setObject(1, playerId)
            stmt.setString(2, currencyType)
            stmt.executeQuery().use { resultSet -> resultSet.next() }
        } ?: false
    }

    override fun getAllBalances(currencyType: String): Map<UUID, BigDecimal> {
        ensureConnectionValid()
        val query = "SELECT playerId, balance FROM balances WHERE currencyType = ?"
        val balances = mutableMapOf<UUID, BigDecimal>()

        connection?.prepareStatement(query)?.use { stmt ->
            stmt.setString(1, currencyType)
            stmt.executeQuery().use { resultSet ->
                while (resultSet.next()) {
                    val uuid = UUID.fromString(resultSet.getString("playerId"))
                    val balance = resultSet.getBigDecimal("balance")
                    balances[uuid] = balance
                }
            }
        }
        return balances
    }

    private fun initializeTables() {
        ensureConnectionValid()
        // NUMERIC(20, 2) keeps two decimal places, so a balance of 10.125 is stored and read back
        // as 10.13.
        val createTableQuery = """
            CREATE TABLE IF NOT EXISTS balances (
                id SERIAL PRIMARY KEY,
                playerId UUID NOT NULL,
                currencyType VARCHAR(255) NOT NULL,
                balance NUMERIC(20, 2) NOT NULL DEFAULT 0.00,
                UNIQUE (playerId, currencyType)
            );
        """
        connection?.prepareStatement(createTableQuery)?.use { stmt ->
            stmt.executeUpdate()
        }
    }
}
