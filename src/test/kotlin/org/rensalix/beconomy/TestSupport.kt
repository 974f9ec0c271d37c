package org.rensalix.beconomy

import java.io.File
import java.util.UUID
import standin.StandInServer

/** Starts the mod on the stand-in server in a clean config folder and user cache; [setup] may write config files first. */
fun startServer(vararg mods: String, setup: () -> Unit = {}): StandInServer {
    File("config").deleteRecursively()
    File("usercache.json").delete()
    setup()
    return StandInServer(mods.toSet()).apply { start() }
}

/** Starts the server again on the files the last run left, as a restart does. */
fun restartServer(vararg mods: String): StandInServer = StandInServer(mods.toSet()).apply { start() }

/** Runs script lines and returns everything they printed. */
fun StandInServer.lines(vararg script: String): List<String> = script.flatMap { run(it) }

fun uuid(name: String): UUID = StandInServer.offlineUuid(name)

fun configFile(path: String) = File("config/beconomy/$path")

/** Writes a config file before the start; missing keys are filled by the mod. */
fun writeConfig(path: String, json: String) {
    configFile(path).apply { parentFile.mkdirs() }.writeText(json)
}
