/*
 * Renders the settings window and the event row that both windows share. SettingsWindow holds no
 * app state: it shows the login state and events passed in and reports clicks through onLogin and
 * onLogout, which the caller turns into state changes. EventRow shows a description with its start
 * and end strings.
 */
package com.prinoto.elrotec

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun SettingsWindow(
    isLoggedIn: Boolean,
    events: List<Event>,
    onLogin: () -> Unit,
    onLogout: () -> Unit,
) {
    // Bound to this composition, so coroutines launched from it are cancelled when the settings
    // window is removed.
    val scope = rememberCoroutineScope()
    MaterialTheme {
        Surface {
            Column(
                // The window takes this size, since it is sized to its content when it opens.
                modifier = Modifier.size(560.dp, 640.dp).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    if (isLoggedIn) "Logged into Google" else "Not logged into Google",
                    style = MaterialTheme.typography.h6,
                )
                // Exactly one of the two buttons is shown, chosen by isLoggedIn, which updates
                // when the caller's flag changes.
                if (isLoggedIn) {
                    Button(onClick = onLogout) { Text("Logout") }
                } else {
                    // The sign-in waits for the browser, so it runs off the UI thread.
                    Button(onClick = { scope.launch(Dispatchers.IO) { onLogin() } }) {
                        Text("Login with Google")
                    }
                }
                Text("Upcoming events", style = MaterialTheme.typography.subtitle2)
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // No join handler is passed here, so rows in the settings window never show a
                    // Join button.
                    events.forEach { EventRow(it) }
                }
            }
        }
    }
}

/**
 * One event, with a Join button when onJoin is given and the event has a meeting link.
 */
@Composable
fun EventRow(event: Event, onJoin: ((String) -> Unit)? = null) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Column {
            Text(event.description, style = MaterialTheme.typography.subtitle1)
            // Start and end are the raw strings stored in Event, such as RFC 3339 timestamps or a
            // bare date for all-day events.
            Text("${event.start} - ${event.end}", style = MaterialTheme.typography.body2)
        }
        val link = event.meetingLink
        if (onJoin != null && link != null) {
            Button(onClick = { onJoin(link) }) { Text("Join") }
        }
    }
}
