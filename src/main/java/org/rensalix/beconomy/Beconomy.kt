package org.rensalix.beconomy

import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.fabric.api.event.player.AttackBlockCallback
import net.fabricmc.fabric.api.event.player.UseBlockCallback
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_239
import net.minecraft.class_3222

import org.rensalix.beconomy.api.BEconomy
import org.rensalix.beconomy.config.BarConfigManager
import org.rensalix.beconomy.config.ConfigManager
import org.rensalix.beconomy.config.DepositConfigManager
import org.rensalix.beconomy.config.MessageManager
import org.rensalix.beconomy.database.DatabaseManager
import org.rensalix.beconomy.integration.BEconomyGTSBridge
import org.rensalix.beconomy.manager.BarManager
import org.rensalix.beconomy.manager.CmdManager
import org.rensalix.beconomy.manager.DepositBlockManager
import org.rensalix.beconomy.manager.DepositManager
import org.rensalix.beconomy.manager.EcoManager
import org.rensalix.beconomy.utils.PlaceholderUtil
import org.pokesplash.gts.api.economy.GtsEconomyProvider
import org.pokesplash.gts.enumeration.Priority

class Beconomy : ModInitializer {
    override fun onInitialize() {
        println("Initializing BEconomy...")

        if (FabricLoader.getInstance().isModLoaded("gts")) {
            val economy = BEconomyGTSBridge()
            GtsEconomyProvider.putEconomy(Priority.HIGH, economy)
            println("[BEconomy] Successfully integrated with GTS!")
        }

        // Load configuration
        val config = ConfigManager.loadConfig()
        
        // Load message manager
        MessageManager.load()
        
        // Load bar configuration
        BarConfigManager.load()
        
        // Load deposit configurations
        DepositConfigManager.loadAll(config.economy)

        // Initialize the database if databaseSave is enabled
        if (config.databaseSave) {
            println("[BEconomy] Attempting to initialize database...")
            val databaseInitialized = DatabaseManager.initialize(config.database)

            if (databaseInitialized) {
                println("[BEconomy] Database connection established (${config.database.type}).")
            } else {
                println("[BEconomy] Database connection failed. Falling back to localSave.")
            }
        }

        // Register server lifecycle event
        ServerLifecycleEvents.SERVER_STARTED.register { server ->
            // Another world started in the same session opens the database again that the last stop closed.
            if (DatabaseManager.closed && ConfigManager.config.databaseSave) DatabaseManager.initialize(ConfigManager.config.database)
            BEconomy.initialize(server)

            // Register placeholders
            PlaceholderUtil.registerPlaceholders()
            
            // Load deposit block locations
            DepositBlockManager.load()
        }

        // Register tick event for bar updates
        ServerTickEvents.END_SERVER_TICK.register { server ->
            BarManager.tick(server)
        }

        // Register deposit block interaction (right-click)
        UseBlockCallback.EVENT.register { player, world, hand, hitResult ->
            if (world.field_9236) return@register class_1269.field_5811
            if (hand != class_1268.field_5808) return@register class_1269.field_5811
            if (hitResult.method_17783() != class_239.class_240.field_1332) return@register class_1269.field_5811
            
            val serverPlayer = player as? class_3222 ?: return@register class_1269.field_5811
            val currencyType = DepositBlockManager.get(world, hitResult.method_17777()) ?: return@register class_1269.field_5811
            
            // Open deposit menu
            val opened = DepositManager.openDepositMenu(serverPlayer, currencyType)
            if (opened) {
                class_1269.field_5812
            } else {
                class_1269.field_5814
            }
        }
        
        // Register block break prevention for deposit blocks
        AttackBlockCallback.EVENT.register { player, world, hand, pos, direction ->
            if (world.field_9236) return@register class_1269.field_5811
            if (DepositBlockManager.isDepositBlock(world, pos)) {
                class_1269.field_5812  // Return SUCCESS to cancel the attack event
            } else {
                class_1269.field_5811
            }
        }

        // Register commands
        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            CmdManager.registerCommands(dispatcher)
        }

        // Register player join event to load data
        ServerPlayConnectionEvents.JOIN.register { handler, _, _ ->
            val player = handler.field_14140
            ConfigManager.initializeUserData(player.method_5667())
            
            EcoManager.initializePlayerData(player)
            
            // Update bars for the joining player
            BarManager.updatePlayer(player)
        }
        
        // Register server stop event to save deposit blocks and close the database
        ServerLifecycleEvents.SERVER_STOPPED.register {
            // Save deposit blocks before shutdown
            DepositBlockManager.save()
            DatabaseManager.shutdown() // Close the database connection

            println("[BEconomy] Database connection closed.")
        }

        println("BEconomy successfully initialized!")
    }
}
