/*
 * Handles Google sign-in and token storage for read-only Calendar access, and picks a meeting link
 * out of a calendar event. getCredentials loads client secrets from a classpath resource and
 * builds an offline authorization flow whose tokens are stored as files in TokenManager's
 * directory. It signs in through a local receiver when no token is stored. hasStoredCredentials
 * and deleteTokensDirectory inspect and remove that same directory, so all three depend on one
 * path.
 */
package com.prinoto.elrotec

import com.google.api.client.auth.oauth2.Credential
import com.google.api.client.auth.oauth2.StoredCredential
import com.google.api.client.extensions.java6.auth.oauth2.AuthorizationCodeInstalledApp
import com.google.api.client.extensions.jetty.auth.oauth2.LocalServerReceiver
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets
import com.google.api.client.http.GenericUrl
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.JsonFactory
import com.google.api.client.json.gson.GsonFactory
import com.google.api.client.util.store.FileDataStoreFactory
import com.google.api.services.calendar.CalendarScopes
import com.google.api.services.calendar.model.Event as GoogleEvent
import java.io.File
import java.io.FileNotFoundException

/**
 * One Gson-based factory, used both to parse the client secrets and by the Calendar service.
 */
val JSON_FACTORY: JsonFactory = GsonFactory.getDefaultInstance()

private const val CREDENTIALS_FILE_PATH = "/credentials.json"

/**
 * Signs in through the browser unless a token is stored, and stores the token it gets.
 */
fun getCredentials(httpTransport: NetHttpTransport): Credential {
    // Looked up from the classpath root. A missing resource throws FileNotFoundException, which
    // the fetch and login callers catch.
    val input = TokenManager::class.java.getResourceAsStream(CREDENTIALS_FILE_PATH)
        ?: throw FileNotFoundException("Resource not found: $CREDENTIALS_FILE_PATH")
    val clientSecrets = input.reader().use { GoogleClientSecrets.load(JSON_FACTORY, it) }

    // Offline access requests a refresh token, so a stored sign-in keeps working after the access
    // token expires.
    val flow = GoogleAuthorizationCodeFlow.Builder(
        httpTransport,
        JSON_FACTORY,
        clientSecrets,
        listOf(CalendarScopes.CALENDAR_READONLY)
    )
        .setAuthorizationServerEncodedUrl(clientSecrets.details.authUri)
        .setTokenServerUrl(GenericUrl(clientSecrets.details.tokenUri))
        .setDataStoreFactory(FileDataStoreFactory(File(TokenManager.getTokenDirectory())))
        .setAccessType("offline")
        .build()
    // The authorization redirect is received on fixed port 8888 of this machine.
    val receiver = LocalServerReceiver.Builder().setPort(8888).build()
    // Returns the credential stored under the id "user" when there is one; otherwise opens the
    // browser and blocks until the redirect arrives.
    return AuthorizationCodeInstalledApp(flow, receiver).authorize("user")
}

fun hasStoredCredentials(): Boolean {
    // Checks only whether the file named by the default data store id exists; the token inside is
    // not read.
    return File(TokenManager.getTokenDirectory(), StoredCredential.DEFAULT_DATA_STORE_ID).exists()
}

fun deleteTokensDirectory() {
    File(TokenManager.getTokenDirectory()).deleteRecursively()
}

/**
 * Prefers the first conference entry point of type video, then falls back to the hangout link, and
 * returns null when neither exists.
 */
fun getConferenceOrHangoutLink(event: GoogleEvent): String? {
    val videoEntry = event.conferenceData?.entryPoints?.firstOrNull { it.entryPointType == "video" }
    return videoEntry?.uri ?: event.hangoutLink
}
