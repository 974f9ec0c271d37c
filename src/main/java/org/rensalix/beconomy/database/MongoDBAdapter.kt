/*
 * Stores balances in a MongoDB collection named balances, with one document per player and
 * currency and the amount held as a double. Every public operation first pings the server through
 * ensureMongoConnectionValid and calls connect again if the ping fails. connect closes any earlier
 * client, builds a connection string, pings, and then tries to attach a schema validator. Amounts
 * pass through Double on write and read, so precision is limited to what a double holds.
 */
package org.rensalix.beconomy.database

import com.mongodb.client.MongoClient
import com.mongodb.client.MongoClients
import com.mongodb.client.MongoDatabase
import com.mongodb.client.model.UpdateOptions
import java.math.BigDecimal
import java.net.URLEncoder
import java.nio.charset.StandardCharsets.UTF_8
import java.util.UUID
import org.bson.Document
import org.rensalix.beconomy.config.ConfigManager

class MongoDBAdapter(private val config: ConfigManager.DatabaseConfig) : DatabaseAdapter {
    private lateinit var client: MongoClient
    private lateinit var database: MongoDatabase

    override fun connect(): Boolean {
        return try {
            // connect is also the reconnect path, so an earlier client is closed before being
            // replaced.
            if (::client.isInitialized) client.close()
            // Credentials are percent-encoded, so characters such as '@' and ':' keep the string well formed.
            fun encode(value: String) = URLEncoder.encode(value, UTF_8).replace("+", "%20")
            // URLEncoder form-encodes a space as '+', hence the swap to %20; for example "a b@c"
            // becomes "a%20b%40c". Credentials are included only when both username and password
            // are set.
            val connectionString = if (config.username != null && config.password != null) {
                "mongodb://${encode(config.username)}:${encode(config.password)}@${config.host}:${config.port}/${config.databaseName}?socketKeepAlive=true"
            } else {
                "mongodb://${config.host}:${config.port}/${config.databaseName}?socketKeepAlive=true"
            }
            client = MongoClients.create(connectionString)
            database = client.getDatabase(config.databaseName)
            // The ping makes connect fail here and return false when the server cannot be reached
            // or rejects the credentials.
            database.runCommand(Document("ping", 1))
            initializeCollections()
            true
        } catch (e: Exception) {
            println("Failed to connect to MongoDB: ${e.message}")
            false
        }
    }

    override fun disconnect(): Boolean {
        return try {
            // If connect never ran, client is uninitialized and reading it throws, which is caught
            // and reported as false.
            client.close()
            true
        } catch (e: Exception) {
            false
        }
    }

    private fun ensureMongoConnectionValid() {
        try {
            database.runCommand(Document("ping", 1))
        } catch (e: Exception) {
            println("MongoDB connection lost, reconnecting: ${e.message}")
            // The result of connect is not checked, so the calling method goes on with its query
            // either way.
            connect()
        }
    }

    override fun getBalance(playerId: UUID, currencyType: String): BigDecimal {
        ensureMongoConnectionValid()
        val collection = database.getCollection("balances")
        val document = collection.find(Document("playerId", playerId.toString()).append("currencyType", currencyType)).first()
        // A missing document reads as zero; a stored 0.1 becomes BigDecimal 0.1 because Kotlin
        // converts the double through its string form.
        return document?.getDouble("balance")?.toBigDecimal() ?: BigDecimal.ZERO
    }

    override fun setBalance(playerId: UUID, balance: BigDecimal, currencyType: String) {
        ensureMongoConnectionValid()
        val collection = database.getCollection("balances")
        val update = Document("\$set", Document("balance", balance.toDouble()))
        // With upsert, a missing player and currency pair gets a new document built from the
        // filter fields plus the set balance.
        collection.updateOne(
            Document("playerId", playerId.toString()).append("currencyType", currencyType),
            update,
            UpdateOptions().upsert(true)
        )
    }

    override fun initializeUserData(playerId: UUID, currencyType: String) {
        ensureMongoConnectionValid()
        val collection = database.getCollection("balances")
        val existing = collection.find(Document("playerId", playerId.toString()).append("currencyType", currencyType)).first()
        // An existing document is left as it is, so an earlier balance is never reset to zero.
        if (existing == null) {
            collection.insertOne(
                Document("playerId", playerId.toString())
                    .append("currencyType", currencyType)
                    .append("balance", BigDecimal.ZERO.toDouble())
            )
        }
    }

    override fun hasUserData(playerId: UUID, currencyType: String): Boolean {
        ensureMongoConnectionValid()
        val collection = database.getCollection("balances")
        val document = collection.find(Document("playerId", playerId.toString()).append("currencyType", currencyType)).first()
        return document != null
    }

    override fun getAllBalances(currencyType: String): Map<UUID, BigDecimal> {
        ensureMongoConnectionValid()
        val balances = mutableMapOf<UUID, BigDecimal>()
        val collection = database.getCollection("balances")
        val documents = collection.find(Document("currencyType", currencyType))
        for (document in documents) {
            val playerId = UUID.fromString(document.getString("playerId"))
            // A later document for the same player replaces an earlier one in the map; a playerId
            // that is not a UUID string makes fromString throw.
            val balance = document.getDouble("balance").toBigDecimal()
            balances[playerId] = balance
        }
        return balances
    }

    private fun initializeCollections() {
        ensureMongoConnectionValid()
        // collMod changes an existing collection, so if balances does not exist yet the command
        // fails and the error is only logged. Moderate validation checks inserts and updates to
        // documents that already match the schema.
        val command = Document("collMod", "balances")
            .append("validator", Document("\$jsonSchema", Document()
                .append("bsonType", "object")
                .append("required", listOf("playerId", "currencyType", "balance"))
                .append("properties", Document()
                    .append("playerId", Document("bsonType", "string"))
                    .append("currencyType", Document("bsonType", "string"))
                    .append("balance", Document("bsonType", "double"))
                )
            ))
            .append("validationLevel", "moderate")

        try {
            database.runCommand(command)
        } catch (e: Exception) {
            println("Failed to set collection validator: ${e.message}")
        }
    }
}
