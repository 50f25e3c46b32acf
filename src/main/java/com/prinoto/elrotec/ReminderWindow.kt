/*
 * Draws the reminder's full-window content: a heading, one row per event, and a Close button. Each
 * event row has a Join button that opens its meeting link through the platform URI handler. Close
 * sends a window-closing event, which reaches the Window's onCloseRequest and clears the reminder
 * flag. An effect keyed on isOpen installs the listener that brings the window back to the front,
 * as WindowsTest checks.
 */
package com.prinoto.elrotec

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Button
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.FrameWindowScope
import java.awt.event.WindowEvent

@Composable
fun FrameWindowScope.ReminderWindow(events: List<Event>, isOpen: Boolean) {
    // Runs again each time isOpen changes, and calls addWindowListener once on each run.
    LaunchedEffect(isOpen) {
        addWindowListener()
    }
    val uriHandler = LocalUriHandler.current
    MaterialTheme {
        CompositionLocalProvider(LocalContentColor provides Color.White) {
            Box(
                modifier = Modifier.fillMaxSize().background(Color(0xE6202124)),
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text("Your meeting is starting", style = MaterialTheme.typography.h4)
                    events.forEach { EventRow(it, onJoin = uriHandler::openUri) }
                    // Sends WINDOW_CLOSING to the frame instead of changing state here, so this
                    // button closes the reminder the same way a system close does.
                    Button(onClick = { window.dispatchEvent(WindowEvent(window, WindowEvent.WINDOW_CLOSING)) }) {
                        Text("Close")
                    }
                }
            }
        }
    }
}
