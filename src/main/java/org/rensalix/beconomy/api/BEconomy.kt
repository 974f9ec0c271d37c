package org.rensalix.beconomy.api

import java.math.BigDecimal
import java.util.UUID

import net.minecraft.server.MinecraftServer

import org.rensalix.beconomy.config.ConfigManager

/**
 * Main API class for BEconomy.
 * Use this class to access the economy API instance.
 */
object BEconomy {
    private var api: BlanketEconomyAPI? = null
    private var serverInstance: MinecraftServer? = null

    @get:JvmName("API")
    val API: EconomyAPI get() = getAPI()

    /**
     * Initializes the BEconomy API with the given server instance.
     *
     * @param server The Minecraft server instance
     */
    fun initialize(server: MinecraftServer) {
        if (api == null || serverInstance !== server) {
            api = BlanketEconomyAPI(server)
            serverInstance = server
            // Register an empty listener
            api?.addEventListener(object : EconomyEventListener {
                override fun onBalanceChanged(playerId: UUID, currencyType: String, newBalance: BigDecimal) {
                }

                override fun onCurrencyAdded(currencyConfig: ConfigManager.EconomyConfig) {
                }

                override fun onCurrencyRemoved(currencyType: String) {
                }

                override fun onCurrencyModified(currencyConfig: ConfigManager.EconomyConfig) {
                }
            })
            println("[BEconomy] API initialized successfully!")
        }
    }

    /**
     * Checks if the API is initialized.
     *
     * @return True if the API is initialized, false otherwise.
     */
    fun isInitialized(): Boolean {
        return api != null
    }

    /**
     * Retrieves the BEconomy API instance, initializing it if needed.
     * Throws an exception if the server instance is not set.
     *
     * @return The EconomyAPI instance.
     */
    fun getAPI(): EconomyAPI {
        if (api == null) {
            if (serverInstance == null) {
                throw IllegalStateException("[BEconomy] Server instance is not set. Ensure the server is initialized before accessing the API.")
            }
            initialize(serverInstance!!)
        }
        return api ?: throw IllegalStateException("[BEconomy] Failed to initialize BEconomy API!")
    }

    /**
     * Sets the server instance for the API if none is set yet.
     * The API is then initialized on the next getAPI call.
     *
     * @param server The Minecraft server instance.
     */
    fun setServer(server: MinecraftServer) {
        if (serverInstance == null) {
            serverInstance = server
        }
    }
}
