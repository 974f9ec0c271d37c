/*
 * Registers the player and admin commands with Brigadier, and gates each root with allowed(). Most
 * handlers are EcoManager methods; opening the top list, opening the deposit GUI and setting
 * deposit blocks are handled here. CustomManager and DepositManager then add their own commands to
 * the same dispatcher.
 */
package org.rensalix.beconomy.manager

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.DoubleArgumentType
import com.mojang.brigadier.arguments.IntegerArgumentType
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.context.CommandContext
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2186
import net.minecraft.class_239
import net.minecraft.class_3965
import org.rensalix.beconomy.config.ConfigManager
import org.rensalix.beconomy.config.MessageManager

object CmdManager {
    // The console may run every command; a player needs the node, or the op level when no permissions mod answers.
    private fun allowed(source: class_2168, node: String, level: Int = 0): Boolean {
        // A null method_44023 result means the source is not a player, and such sources pass
        // without a check. Every node except beconomy.admin uses level 0.
        val player = source.method_44023() ?: return true
        return PermManager.hasPermission(player, node, level)
    }

    /**
     * Builds the required chain amount (a double), then currencyType, with the handler on the last
     * argument. pay, withdraw, and the admin add, remove and set commands share it.
     */
    private fun amountAndCurrency(handler: (CommandContext<class_2168>) -> Int) =
        class_2170.method_9244("amount", DoubleArgumentType.doubleArg())
            .then(class_2170.method_9244("currencyType", StringArgumentType.string()).executes(handler))

    internal fun registerCommands(dispatcher: CommandDispatcher<class_2168>) {
        // With no argument it shows the caller's own balance; a player name shows that player's
        // balance.
        dispatcher.register(
            class_2170.method_9247("balance")
                .requires { allowed(it, "beconomy.balance") }
                .executes(EcoManager::showBalance)
                .then(class_2170.method_9244("player", StringArgumentType.string()).executes(EcoManager::showTargetBalance))
        )
        // The target player is a plain string, not an entity argument.
        dispatcher.register(
            class_2170.method_9247("pay")
                .requires { allowed(it, "beconomy.pay") }
                .then(class_2170.method_9244("player", StringArgumentType.string()).then(amountAndCurrency(EcoManager::pay)))
        )
        // Two forms: an amount with a currency, or "note" followed by currency, denomination and
        // count.
        dispatcher.register(
            class_2170.method_9247("withdraw")
                .requires { allowed(it, "beconomy.withdraw") }
                .then(amountAndCurrency(EcoManager::withdraw))
                .then(
                    class_2170.method_9247("note").then(
                        class_2170.method_9244("currencyType", StringArgumentType.string()).then(
                            class_2170.method_9244("denomination", StringArgumentType.string()).then(
                                class_2170.method_9244("count", IntegerArgumentType.integer()).executes(EcoManager::withdrawByType)
                            )
                        )
                    )
                )
        )
        dispatcher.register(
            class_2170.method_9247("deposit")
                .requires { allowed(it, "beconomy.deposit") }
                .then(class_2170.method_9244("currencyType", StringArgumentType.string()).executes(EcoManager::deposit))
        )
        dispatcher.register(
            class_2170.method_9247("depositgui")
                .requires { allowed(it, "beconomy.depositgui") }
                .then(class_2170.method_9244("currencyType", StringArgumentType.string()).executes(::openDepositGui))
        )
        // Without an argument, openTop receives null for the currency.
        dispatcher.register(
            class_2170.method_9247("top")
                .requires { allowed(it, "beconomy.top") }
                .executes { ctx -> openTop(ctx, null) }
                .then(
                    class_2170.method_9244("currencyType", StringArgumentType.string())
                        .executes { ctx -> openTop(ctx, StringArgumentType.getString(ctx, "currencyType")) }
                )
        )
        // One check at the root gates every admin subcommand, using level 2 when no permission
        // node answers.
        dispatcher.register(
            class_2170.method_9247("beconomy")
                .requires { allowed(it, "beconomy.admin", 2) }
                .then(class_2170.method_9247("reload").executes(EcoManager::reloadConfig))
                .then(class_2170.method_9247("add").then(class_2170.method_9244("player", class_2186.method_9308()).then(amountAndCurrency(EcoManager::add))))
                .then(class_2170.method_9247("remove").then(class_2170.method_9244("player", class_2186.method_9308()).then(amountAndCurrency(EcoManager::remove))))
                .then(class_2170.method_9247("set").then(class_2170.method_9244("player", class_2186.method_9305()).then(amountAndCurrency(EcoManager::setBalance))))
                .then(
                    class_2170.method_9247("offline")
                        .then(
                            class_2170.method_9247("balance").then(
                                class_2170.method_9244("player", StringArgumentType.string()).then(
                                    class_2170.method_9244("currencyType", StringArgumentType.string()).executes(EcoManager::showOfflineBalance)
                                )
                            )
                        )
                        .then(class_2170.method_9247("set").then(class_2170.method_9244("player", StringArgumentType.string()).then(amountAndCurrency(EcoManager::setBalanceOffline))))
                        .then(class_2170.method_9247("add").then(class_2170.method_9244("player", StringArgumentType.string()).then(amountAndCurrency(EcoManager::addOfflineBalance))))
                        .then(class_2170.method_9247("remove").then(class_2170.method_9244("player", StringArgumentType.string()).then(amountAndCurrency(EcoManager::removeOfflineBalance))))
                )
                .then(
                    class_2170.method_9247("rename").then(
                        class_2170.method_9244("oldCurrency", StringArgumentType.string()).then(
                            class_2170.method_9244("newCurrency", StringArgumentType.string()).executes(EcoManager::renameCurrency)
                        )
                    )
                )
                .then(
                    class_2170.method_9247("depositblock")
                        .then(
                            class_2170.method_9247("set").then(
                                class_2170.method_9244("currencyType", StringArgumentType.string()).executes { ctx -> setDepositBlock(ctx, false) }
                            )
                        )
                        .then(class_2170.method_9247("remove").executes { ctx -> setDepositBlock(ctx, true) })
                )
        )

        // These run after the built-in commands are registered on the same dispatcher.
        CustomManager.registerEconomyCommands(dispatcher)
        DepositManager.registerCommands(dispatcher)
    }

    private fun openTop(context: CommandContext<class_2168>, currencyType: String?): Int {
        // A source that is not a player gets 0 and nothing opens.
        val player = context.source.method_44023() ?: return 0
        GuiManager.openTopBalanceGui(player, currencyType)
        return 1
    }

    private fun openDepositGui(context: CommandContext<class_2168>): Int {
        val player = context.source.method_44023() ?: return 0
        val currencyType = StringArgumentType.getString(context, "currencyType")
        // A false result from openDepositMenu is reported to the player as depositGuiDisabled.
        if (DepositManager.openDepositMenu(player, currencyType)) return 1
        player.method_43496(MessageManager.get("depositGuiDisabled", "currencyType" to currencyType))
        return 0
    }

    // Sets or removes the deposit block the player looks at, within 5 blocks.
    private fun setDepositBlock(context: CommandContext<class_2168>, remove: Boolean): Int {
        val player = context.source.method_44023() ?: return 0
        // Passes false as the third argument of method_5745.
        val hit = player.method_5745(5.0, 0f, false)
        // Only a class_3965 hit whose method_17783 equals field_1332 counts as a target.
        if (hit !is class_3965 || hit.method_17783() != class_239.class_240.field_1332) {
            player.method_43496(MessageManager.get("depositBlockNoTarget"))
            return 0
        }
        val world = player.method_51469()
        if (remove) {
            // A null result from remove means no deposit block was stored at that position.
            if (DepositBlockManager.remove(world, hit.method_17777()) == null) {
                player.method_43496(MessageManager.get("depositBlockNotSet"))
                return 0
            }
            player.method_43496(MessageManager.get("depositBlockRemoved"))
            return 1
        }
        val currencyType = StringArgumentType.getString(context, "currencyType")
        // The lookup ignores case, and the block stores the configured casing of the currency.
        val economy = ConfigManager.config.economy.firstOrNull { it.currencyType.equals(currencyType, ignoreCase = true) } ?: run {
            player.method_43496(MessageManager.get("currencyNotFound", "currencyType" to currencyType))
            return 0
        }
        DepositBlockManager.set(world, hit.method_17777(), economy.currencyType)
        player.method_43496(MessageManager.get("depositBlockSet", "currencyType" to economy.currencyType))
        return 1
    }
}
