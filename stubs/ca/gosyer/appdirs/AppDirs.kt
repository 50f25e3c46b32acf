// Replacement for the AppDirs library, which Maven Central does not serve: the one call that
// TokenManager makes, handed on to net.harawata:appdirs.
package ca.gosyer.appdirs

import net.harawata.appdirs.AppDirsFactory

class AppDirs(private val appName: String, private val appAuthor: String) {
    fun getUserDataDir(): String = AppDirsFactory.getInstance().getUserDataDir(appName, null, appAuthor)
}
