package com.prinoto.elrotec

/**
 * Creates a fresh JVMPlatform on every call; nothing is cached.
 */
fun getPlatform(): JVMPlatform = JVMPlatform()

/**
 * Only a packaged build sets composeApp.dir.
 */
fun isRunningFromIDE(): Boolean = System.getProperty("composeApp.dir") == null
