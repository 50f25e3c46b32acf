/*
 * Drives SettingsWindow and ReminderWindow inside a Compose UI test without starting the
 * application. The settings test switches state between logged out and logged in and checks the
 * callbacks. The reminder test supplies its own AWT frame, window listener and URI handler to
 * observe the Join and Close buttons.
 */
package com.prinoto.elrotec

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.window.FrameWindowScope
import java.awt.EventQueue
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class WindowsTest {
    /**
     * One event without a link and one with a link, so exactly one Join button appears in the
     * reminder.
     */
    private val events = listOf(
        Event(null, "Planning", "2026-12-15T10:00:00.000Z", "2026-12-15T11:00:00.000Z"),
        Event("https://meet.example.com/abc", "Standup", "2026-12-15T12:00:00.000Z", "2026-12-15T12:15:00.000Z"),
    )

    @Test
    fun settingsShowsTheStateTheEventsAndCallsLoginAndLogout() = runComposeUiTest {
        val loggedIn = mutableStateOf(false)
        val shown = mutableStateListOf<Event>()
        val logins = AtomicInteger()
        // The login callback only counts calls; the logout callback clears the flag, which
        // switches the text back.
        setContent { SettingsWindow(loggedIn.value, shown, { logins.incrementAndGet() }, { loggedIn.value = false }) }

        onNodeWithText("Not logged into Google").assertExists()
        onNodeWithText("Login with Google").performClick()
        // The click launches login on an IO coroutine, so the test waits for the count instead of
        // checking right after the click.
        waitUntil { logins.get() == 1 }
        shown.addAll(events)
        loggedIn.value = true
        onNodeWithText("Planning").assertExists()
        onNodeWithText("Logout").performClick()
        onNodeWithText("Not logged into Google").assertExists()
    }

    @Test
    fun reminderJoinsTheMeetingLinkAndClosesItsWindow() = runComposeUiTest {
        lateinit var frame: ComposeWindow
        // Created on the AWT event thread and never shown; it serves only as the target of window
        // events and listeners.
        EventQueue.invokeAndWait { frame = ComposeWindow() }
        val closeRequests = AtomicInteger()
        frame.addWindowListener(object : WindowAdapter() {
            override fun windowClosing(e: WindowEvent) {
                closeRequests.incrementAndGet()
            }
        })
        val opened = mutableListOf<String>()
        val uriHandler = object : UriHandler {
            override fun openUri(uri: String) {
                opened += uri
            }
        }
        setContent {
            CompositionLocalProvider(LocalUriHandler provides uriHandler) {
                // ReminderWindow is an extension on FrameWindowScope, so an anonymous scope hands
                // it the test frame.
                object : FrameWindowScope {
                    override val window = frame
                }.ReminderWindow(events, isOpen = true)
            }
        }

        onNodeWithText("Planning").assertExists()
        onAllNodesWithText("Join").assertCountEquals(1)
        onNodeWithText("Join").performClick()
        assertEquals(listOf("https://meet.example.com/abc"), opened)
        // Close dispatches WINDOW_CLOSING to the frame, and the counting listener records it
        // exactly once.
        onNodeWithText("Close").performClick()
        assertEquals(1, closeRequests.get())
        // The effect keyed on isOpen has installed a WindowListenerImpl on the frame.
        assertTrue(frame.windowListeners.any { it is WindowListenerImpl })
    }
}
