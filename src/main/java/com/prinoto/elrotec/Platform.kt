package com.prinoto.elrotec

/**
 * Creates a fresh JVMPlatform on every call; nothing is cached.
 */
fun getPlatform(): JVMPlatform = JVMPlatform()
