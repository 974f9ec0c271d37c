/*
 * Runs one balance scenario against each storage backend: MySQL and PostgreSQL servers expected on
 * their default local ports, a SQLite file, and an in-memory MongoDB the test starts itself.
 * DatabaseTest holds the scenario and leaves two things to subclasses: the connection JSON, and a
 * raw read and write of a player's gold balance. That lets a test check what the mod stored and
 * also change it without going through the mod. SqlDatabaseTest does the raw access with plain
 * JDBC on a balances table keyed by playerId and currencyType, and MongoTest does it on a balances
 * collection with the same fields. The MySQL and PostgreSQL classes prepare their database and
 * user in init, which runs before the server is first used.
 */
package org.rensalix.beconomy

import com.mongodb.client.MongoClients
import de.bwaldvogel.mongo.MongoServer
import de.bwaldvogel.mongo.backend.memory.MemoryBackend
import java.sql.DriverManager
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue
import org.bson.Document
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.rensalix.beconomy.api.BEconomy
import org.rensalix.beconomy.database.DatabaseManager

/**
 * With one instance per class, the lazy server below starts at most once per class, and every test
 * of the class that uses it shares it and the rows it wrote.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
abstract class DatabaseTest {
    /**
     * JSON object text that is spliced in as the value of "database" in config.json.
     */
    abstract val database: String
    /**
     * Returns null when storage holds no gold entry for the player.
     */
    abstract fun read(name: String): Double?
    abstract fun write(name: String, balance: Int)
    /**
     * Lazy because a subclass's overriding database value is assigned only after this base
     * constructor has run, so an eager start would build the config from an unset value. localSave
     * false makes the database the only store, which the user-file check below relies on.
     */
    val server by lazy { startServer { writeConfig("config.json", """{"localSave": false, "databaseSave": true, "database": $database}""") } }

    @Test
    fun `balances are stored, read and ranked in the database`() {
        server.lines("join Dbann", "join Dbbob")
        // Each join must create a stored entry at the starting balance of 100.
        assertEquals(listOf(100.0, 100.0), listOf(read("Dbann"), read("Dbbob")))
        // No per-player JSON file may appear while localSave is false.
        assertFalse(configFile("user/${uuid("Dbann")}.json").exists())
        // Paying 30 must move the stored values: Dbann 100 + 30 = 130, Dbbob 100 - 30 = 70.
        server.lines("as Dbbob pay Dbann 30 gold")
        assertEquals(listOf(130.0, 70.0), listOf(read("Dbann"), read("Dbbob")))
        // The value is changed in storage directly, so the balance command must read 555 from
        // there rather than answer 70.
        write("Dbbob", 555)
        assertContains(server.lines("as Dbbob balance", "leave Dbbob"), "[to Dbbob] [BEconomy]  Balance:\n-> gold: 555 G\n")
        // Ranks by balance, highest first, and keeps two: Dbbob with 555 comes before Dbann with
        // 130.
        val top = BEconomy.getAPI().getTopBalances("gold", 2).map { it.name to it.balance.toInt() }
        assertEquals(listOf("Dbbob" to 555, "Dbann" to 130), top)
    }
}

/**
 * user and password are null for SQLite, which needs no login.
 */
abstract class SqlDatabaseTest(private val url: String, private val user: String?, private val password: String?) : DatabaseTest() {
    /**
     * Opens and closes a connection on every call and binds args to placeholders 1, 2, ... in
     * order. The result is the first column of the first row as a Double when the statement
     * produces a result set. It is null for an empty result or for a statement such as UPDATE or
     * CREATE, so a "SELECT 1 ..." query works as an existence check. url can be pointed elsewhere
     * for setup statements that must run outside the test database.
     */
    fun sql(query: String, vararg args: Any, url: String = this.url): Double? = DriverManager.getConnection(url, user, password).use { c ->
        c.prepareStatement(query).use { s ->
            args.forEachIndexed { i, a -> s.setObject(i + 1, a) }
            // execute returns true only when the statement produced a result set.
            if (s.execute()) s.resultSet.use { if (it.next()) it.getDouble(1) else null } else null
        }
    }
    /**
     * playerId is matched as the text form of uuid(name).
     */
    override fun read(name: String) = sql("SELECT balance FROM balances WHERE playerId = ? AND currencyType = 'gold'", uuid(name).toString())
    /**
     * Sets every row of the player, whatever its currencyType.
     */
    override fun write(name: String, balance: Int) { sql("UPDATE balances SET balance = ? WHERE playerId = ?", balance, uuid(name).toString()) }
}

/**
 * The test reads and writes as root, while the mod is configured below to use the beco user.
 */
class MySqlTest : SqlDatabaseTest("jdbc:mysql://127.0.0.1:3306/beco_db", "root", "") {
    /**
     * Runs in the constructor, before any test. The URL names no database because beco_db may not
     * exist yet, and IF NOT EXISTS lets a rerun pass. Dropping balances makes the mod create the
     * table anew, so rows from an earlier run cannot satisfy the checks.
     */
    init {
        listOf("CREATE DATABASE IF NOT EXISTS beco_db", "CREATE USER IF NOT EXISTS 'beco'@'%' IDENTIFIED BY 'beco-pw'",
            "GRANT ALL ON beco_db.* TO 'beco'@'%'", "DROP TABLE IF EXISTS beco_db.balances").forEach { sql(it, url = "jdbc:mysql://127.0.0.1:3306/") }
    }
    override val database = """{"type": "mysql", "host": "localhost", "port": 3306, "databaseName": "beco_db", "username": "beco", "password": "beco-pw"}"""

    @Test
    fun `failed statements are not taken for success`() {
        // beco_ro gets only SELECT, so the mod cannot create its table there. With that config the
        // first server must end up with no adapter.
        listOf("CREATE DATABASE IF NOT EXISTS beco_ro", "CREATE USER IF NOT EXISTS 'beco_ro'@'%' IDENTIFIED BY 'ro-pw'",
            "GRANT SELECT ON beco_ro.* TO 'beco_ro'@'%'").forEach { sql(it, url = "jdbc:mysql://127.0.0.1:3306/") }
        val readOnly = """{"type": "mysql", "host": "localhost", "port": 3306, "databaseName": "beco_ro", "username": "beco_ro", "password": "ro-pw"}"""
        startServer { writeConfig("config.json", """{"databaseSave": true, "database": $readOnly}""") }
        assertNull(DatabaseManager.adapter)
        // startServer clears the config folder, so this second server starts on fresh files with
        // the working database.
        val s = startServer { writeConfig("config.json", """{"localSave": false, "databaseSave": true, "database": $database}""") }
        // Setting 10^20 gold is expected to fail in the database, and that failure must not be
        // reported with the "Added" success message.
        assertFalse(s.lines("join Dbcat", "console beconomy set Dbcat 100000000000000000000 gold").any { "Added" in it })
        // With the table renamed every query fails, and the balance shown must not turn that
        // failure into 0. The finally block restores the name so the check below and later tests
        // find the table.
        sql("RENAME TABLE balances TO balances_away")
        try {
            assertFalse(s.lines("as Dbcat balance").any { "gold: 0" in it })
        } finally {
            sql("RENAME TABLE balances_away TO balances")
        }
        // The failed set must have left the stored value at the starting 100.
        assertEquals(100.0, read("Dbcat"))
    }
}

/**
 * stringtype=unspecified makes the driver send string parameters untyped, so PostgreSQL converts
 * the UUID text to the column's type.
 */
class PostgresTest : SqlDatabaseTest("jdbc:postgresql://127.0.0.1:5432/beco_db?stringtype=unspecified", "postgres", "postgres") {
    init {
        // PostgreSQL has no IF NOT EXISTS for roles or databases, so existence is checked first in
        // the catalogs of the postgres database. sql returns null when no row matches.
        val pg = "jdbc:postgresql://127.0.0.1:5432/postgres"
        if (sql("SELECT 1 FROM pg_roles WHERE rolname = 'beco'", url = pg) == null) sql("CREATE USER beco PASSWORD 'beco-pw'", url = pg)
        if (sql("SELECT 1 FROM pg_database WHERE datname = 'beco_db'", url = pg) == null) sql("CREATE DATABASE beco_db OWNER beco", url = pg)
        // Runs on beco_db through the class URL, so the mod has to create its table fresh.
        sql("DROP TABLE IF EXISTS balances")
    }
    override val database = """{"type": "postgresql", "host": "localhost", "port": 5432, "databaseName": "beco_db", "username": "beco", "password": "beco-pw"}"""
}

/**
 * The test opens beco.db inside config/beconomy, where it expects the mod to keep the file named
 * by databaseName.
 */
class SqliteTest : SqlDatabaseTest("jdbc:sqlite:config/beconomy/beco.db", null, null) {
    override val database = """{"type": "sqlite", "databaseName": "beco.db"}"""

    @Test
    fun `another world in the same session opens the database again and gets its own API`() {
        // After newworld the player joins again, and the set must still reach the database. The
        // API must also be bound to the current server object.
        server.lines("join Dbwil", "newworld", "join Dbwil", "console beconomy set Dbwil 61 gold")
        assertEquals(61.0, read("Dbwil"))
        assertSame(server.server(), BEconomy.getAPI().getServer())
    }

    @Test
    fun `migrateData copies local balances into the database`() {
        // Evaluating server forces the lazy start now. startServer clears the config folder, so a
        // user file written before the start would be deleted.
        server
        // A local gold balance of 42, which migrateData must copy so that it can be read from the
        // SQLite table.
        writeConfig("user/${uuid("Dbmig")}.json", """{"gold": 42}""")
        assertTrue(BEconomy.getAPI().migrateData(true))
        assertEquals(42.0, read("Dbmig"))
    }
}

/**
 * The MongoDB server runs in memory inside the test process on the port bind picked, so no outside
 * service is needed.
 */
class MongoTest : DatabaseTest() {
    private val port = MongoServer(MemoryBackend()).bind().port
    /**
     * A separate client the test uses to inspect and change what the mod stored.
     */
    private val balances = MongoClients.create("mongodb://127.0.0.1:$port").getDatabase("beco_db").getCollection("balances")
    override val database = """{"type": "mongodb", "host": "localhost", "port": $port, "databaseName": "beco_db", "username": null, "password": null}"""
    /**
     * Filter for one player's gold document.
     */
    private fun of(name: String) = Document("playerId", uuid(name).toString()).append("currencyType", "gold")
    /**
     * first() gives null when no document matches, and read then gives null too.
     */
    override fun read(name: String) = balances.find(of(name)).first()?.getDouble("balance")
    /**
     * The balance is written as a double because read uses getDouble, which fails with a
     * ClassCastException on an integer value.
     */
    override fun write(name: String, balance: Int) { balances.updateOne(of(name), Document("\$set", Document("balance", balance.toDouble()))) }

    @Test
    fun `rename stores every balance under the new name`() {
        // Silver starts at 4 for both players. After silver is renamed to copper, each player's
        // document must carry currencyType copper with the same 4.0.
        startServer {
            writeConfig("config.json", """{"localSave": false, "databaseSave": true, "database": $database,
                "economy": [{"currencyType": "silver", "name": "Silver", "symbol": "S", "balanceStart": 4}]}""")
        }.lines("join Dbren", "join Dbrex", "console beconomy rename silver copper")
        val copper = balances.find(Document("currencyType", "copper")).map { it.getString("playerId") to it.getDouble("balance") }.toSet()
        assertEquals(setOf(uuid("Dbren").toString() to 4.0, uuid("Dbrex").toString() to 4.0), copper)
    }
}
