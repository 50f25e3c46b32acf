/*
 * Resolves the per-user data directory through AppDirs and derives a token subdirectory beneath
 * it, printing each path to standard output; it only builds path strings.
 */
package com.prinoto.elrotec

import ca.gosyer.appdirs.AppDirs
import kotlinx.io.files.FileSystem
import kotlinx.io.files.SystemFileSystem

object TokenManager {
    private val appDirs = AppDirs("ElroTec", "PrinoTo")

    private val fileSystem : FileSystem = SystemFileSystem

    fun getAppDataDirectory(): String {
        val userDataDir = appDirs.getUserDataDir()
        println("XYZ: getting appdir of $userDataDir")
        return userDataDir
    }

    fun getTokenDirectory(): String {
        // Joined with a forward slash whatever the host separator is.
        val tokenDirectory = "${getAppDataDirectory()}/token"
        println("XYZ: getting token dir of $tokenDirectory")
        return tokenDirectory
    }
}
