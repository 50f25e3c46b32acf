/*
 * Builds the tray icon, the full-screen reminder window and the settings window from four pieces
 * of Compose state held in one composable. Two effects do the Google Calendar work on a
 * single-thread IO dispatcher. One runs on first composition: it reads the stored login, fetches
 * upcoming events, opens the reminder if any came back, then hands the state to watchEvents. The
 * other refetches whenever the login flag turns true. The tray's Settings item and the settings
 * window's login and logout callbacks write the same state, and each window exists only while its
 * flag is true.
 */
package com.prinoto.elrotec

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.res.loadImageBitmap
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.rememberWindowState

import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport
import com.google.api.client.util.DateTime
import com.google.api.services.calendar.Calendar
import com.google.api.services.calendar.model.Event as GoogleEvent
import com.kdroid.composetray.menu.api.TrayMenuBuilder
import com.kdroid.composetray.tray.api.Tray

import java.awt.Desktop
import java.awt.Toolkit
import java.nio.file.Files
import java.nio.file.Paths

import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import elrotec.composeapp.generated.resources.Res

internal object ApplicationContent {
    /**
     * One worker thread taken from the IO pool, so the fetches of both effects and the watcher run
     * one at a time rather than in parallel; work that suspends can still interleave with them.
     */
    private val eventListThread = Dispatchers.IO.limitedParallelism(1)

    /**
     * Called from the application block on every recomposition; remember keeps the icon and the
     * state below across those calls, so they live as long as the application.
     */
    @Composable
    fun invoke(applicationScope: ApplicationScope) {
        // Optional icon placed next to the packaged application
        val appIcon = remember {
            // Read only once, since remember caches the painter, or null, for the life of the
            // composition.
            val appDir = System.getProperty("composeApp.dir")
            // Null when the property is unset or the file is missing, and the windows then fall
            // back to the default icon.
            val pathToIcon = appDir?.let { Paths.get(it, "blah.png") }?.takeIf { Files.exists(it) }

            // `use` closes the stream once the image has been decoded.
            pathToIcon?.let { Files.newInputStream(it).buffered() }
                ?.use { BitmapPainter(loadImageBitmap(it)) }
        }

        // isOpenFullScreen shows the reminder window and openSettings shows the settings window.
        // todaysEvents is the list both windows render and each successful fetch replaces.
        // loggedIntoGoogle mirrors whether a stored token file exists.
        val isOpenFullScreen = remember { mutableStateOf(false) }
        val openSettings = remember { mutableStateOf(false) }
        val todaysEvents = remember { mutableStateListOf<Event>() }
        val loggedIntoGoogle = remember { mutableStateOf(false) }

        // The same resource URI fills both icon arguments of Tray below.
        val resIconPath = Res.getUri("files/cal_clock.png")

        // The tray stays for the whole application, and configureTray builds its menu with the
        // receiver of this lambda as the menu builder.
        applicationScope.Tray(
            resIconPath,
            resIconPath,
            "My Application",
            {},
            "Open Application",
        ) { configureTray(openSettings, trayMenuBuilder = this) }

        // Screen pixels are taken as dp unchanged. A 1920×1080 screen gives 1420×580 dp below;
        // that size applies only when the window leaves the maximized state.
        val screenResolution = Toolkit.getDefaultToolkit().screenSize
        val screenWidth = screenResolution.width.dp
        val screenHeight = screenResolution.height.dp

        // Keyed on the login flag, so it restarts whenever that flag changes and fetches only
        // while it is true. A login made later from Settings still fills the list.
        LaunchedEffect(readLoggedIntoGoogle(loggedIntoGoogle)) {
            if (readLoggedIntoGoogle(loggedIntoGoogle)) {
                // Goes through the shared worker, so this fetch never runs alongside the
                // first-composition fetch or the watcher.
                withContext(eventListThread) { fetchNextTenEvents(todaysEvents) }
            }
        }

        // The window exists only while this flag is true, and closing it sets the flag to false,
        // which removes the window.
        if (readIsOpenFullScreen(isOpenFullScreen)) {
            // Remembered only inside this branch, so each time the reminder reopens, its window
            // state is created anew and starts maximized again.
            val state = rememberWindowState(
                placement = WindowPlacement.Maximized,
                size = DpSize(screenWidth - 500.dp, screenHeight - 500.dp),
            )

            // Undecorated and transparent, so there is no title bar and only ReminderWindow's own
            // background is drawn; the user cannot resize it.
            Window(
                onCloseRequest = { setIsOpenFullScreen(isOpenFullScreen, false) },
                state = state,
                title = "REMINDER",
                icon = appIcon,
                undecorated = true,
                transparent = true,
                resizable = false,
            ) {
                // Reading .value here makes the window content recompose when the flag changes
                // while the window is still composed.
                ReminderWindow(
                    events = todaysEvents,
                    isOpen = isOpenFullScreen.value,
                )
            }
        }

        if (readOpenSettings(openSettings)) {
            // Centered, with unspecified width and height, so the window sizes itself to the
            // content that SettingsWindow gives it.
            val state = rememberWindowState(
                position = WindowPosition(Alignment.Center),
                size = DpSize(Dp.Unspecified, Dp.Unspecified),
            )

            Window(
                onCloseRequest = { setOpenSettings(openSettings, false) },
                state = state,
                title = "Never Miss Meetings",
                icon = appIcon,
            ) {
                // SettingsWindow calls onLogin on an IO coroutine because login blocks during the
                // browser sign-in; onLogout runs directly on the click.
                SettingsWindow(
                    isLoggedIn = loggedIntoGoogle.value,
                    events = todaysEvents,
                    onLogin = { login(loggedIntoGoogle) },
                    onLogout = { logout(loggedIntoGoogle) },
                )
            }
        }

        // Runs once on first composition: it loads the stored login state, fetches events, opens
        // the reminder only when at least one event came back, then keeps watching the events.
        LaunchedEffect(Unit) {
            withContext(eventListThread) {
                fetchLoggedInState(loggedIntoGoogle)
                if (readLoggedIntoGoogle(loggedIntoGoogle)) {
                    fetchNextTenEvents(todaysEvents)
                    // Opens the reminder at start whenever the fetch returned any events, whatever
                    // their start times; an empty or failed fetch leaves it closed.
                    setIsOpenFullScreen(isOpenFullScreen, todaysEvents.isNotEmpty())
                }
                // Reached whether or not the user is logged in, with the event list, the login
                // flag and the reminder flag; EventWatcherTest shows it opening the reminder for
                // events that start in the current minute.
                watchEvents(todaysEvents, loggedIntoGoogle, isOpenFullScreen)
            }
        }
    }

    /**
     * These wrappers only read or write .value; called during composition they still register the
     * state read, so recomposition follows as with direct access.
     */
    private fun readIsOpenFullScreen(isOpenFullScreen: MutableState<Boolean>): Boolean {
        return isOpenFullScreen.value
    }

    private fun setIsOpenFullScreen(isOpenFullScreen: MutableState<Boolean>, value: Boolean) {
        isOpenFullScreen.value = value
    }

    private fun readOpenSettings(openSettings: MutableState<Boolean>): Boolean {
        return openSettings.value
    }

    private fun setOpenSettings(
        openSettings: MutableState<Boolean>,
        value: Boolean
    ) {
        openSettings.value = value
    }

    private fun readLoggedIntoGoogle(loggedIntoGoogle: MutableState<Boolean>): Boolean {
        return loggedIntoGoogle.value
    }

    private fun setLoggedIntoGoogle(loggedIntoGoogle: MutableState<Boolean>, value: Boolean) {
        loggedIntoGoogle.value = value
    }

    /**
     * Here logged in means only that a token file exists on disk; no network call is made and the
     * token is not checked for validity.
     */
    private fun fetchLoggedInState(loggedIntoGoogle: MutableState<Boolean>) {
        setLoggedIntoGoogle(loggedIntoGoogle, hasStoredCredentials())
    }

    /**
     * Blocks on network I/O, so callers run it on the worker thread or on a test thread. A new
     * transport and service are built on every call, and getCredentials opens the browser sign-in
     * and waits for it when no token is stored.
     */
    internal fun fetchNextTenEvents(todaysEvents: SnapshotStateList<Event>) {
        @Suppress("TooGenericExceptionCaught")
        try {
            val netHttpTransport = GoogleNetHttpTransport.newTrustedTransport()
            // The calendar.rootUrl system property can send requests to another server, and the
            // tests point it at a local port; when it is unset the default Google root is used.
            val service = Calendar.Builder(
                netHttpTransport,
                JSON_FACTORY,
                getCredentials(netHttpTransport)
            )
                .setApplicationName("Google Calendar API Kotlin")
                .setRootUrl(System.getProperty("calendar.rootUrl", Calendar.DEFAULT_ROOT_URL))
                .build()

            // The API compares timeMin with each event's end, so a meeting already under way is
            // still returned while one that has ended is not.
            val now = DateTime(System.currentTimeMillis())
            // Returns at most 10 events, ordered by start time. Ordering by start time requires
            // single events, which also expands recurring series into separate instances.
            val events = service.events().list("primary")
                .setMaxResults(10)
                .setTimeMin(now)
                .setOrderBy("startTime")
                .setSingleEvents(true)
                .execute()
            // If the response has no items list, this typed assignment throws, and the catch below
            // treats that like any other failure.
            val items: List<GoogleEvent> = events.items

            // An empty result leaves the current list as it was, so earlier events stay visible.
            if (items.isEmpty()) {
                println("No events found for today.")
            } else {
                println("SUCCESS FETCH Today's events:")
                // The list is cleared only once a non-empty answer has arrived, then refilled in
                // API order, so it holds at most ten events sorted by start.
                todaysEvents.clear() // Clear existing events
                for (event in items) {
                    // All-day events carry only a date and no dateTime, so the date is used
                    // instead.
                    val start = event.start.dateTime ?: event.start.date
                    val end = event.end.dateTime ?: event.end.date
                    println("GOTEM: ${event.summary} ($start) - ($end)")
                    // The Event arguments are the meeting link, the summary (a missing one becomes
                    // ""), start and end. An all-day start renders as a bare date string, which
                    // isTimeMatch does not match according to EventWatcherTest.
                    todaysEvents.add(
                        Event(
                            getConferenceOrHangoutLink(event),
                            event.summary.orEmpty(),
                            start.toStringRfc3339(),
                            end.toStringRfc3339()
                        )
                    )
                }
            }
        } catch (e: Exception) {
            // Any failure, from transport setup, credentials or the request itself, is printed
            // and the list keeps its previous contents.
            println("FAILED FETCH: $e")
            return
        }
    }

    /**
     * Blocks until the browser sign-in completes or fails. The flag is then set from the token
     * file, not from the outcome, so a failed attempt leaves it false unless an older token is
     * still stored.
     */
    internal fun login(loggedIntoGoogle: MutableState<Boolean>) {
        @Suppress("TooGenericExceptionCaught")
        try {
            getCredentials(GoogleNetHttpTransport.newTrustedTransport())
        } catch (e: Exception) {
            println("Login failed: ${e.message}")
        }
        fetchLoggedInState(loggedIntoGoogle)
    }

    /**
     * Removes the whole token folder, so hasStoredCredentials turns false and the next login needs
     * the browser again.
     */
    internal fun logout(loggedIntoGoogle: MutableState<Boolean>) {
        // Clearing the flag restarts the keyed effect above, which then skips fetching. Events
        // already loaded stay in the list.
        deleteTokensDirectory()
        setLoggedIntoGoogle(loggedIntoGoogle, false)
    }

    /**
     * Called by Tray with its menu builder, and also called directly by TrayMenuTest. Items appear
     * in the order they are added: Settings, a divider, Exit, then a disabled version label.
     */
    internal fun configureTray(
        openSettings: MutableState<Boolean>,
        trayMenuBuilder: TrayMenuBuilder
    ) {
        with(trayMenuBuilder) {
            // requestForeground throws on platforms that do not support it; runCatching discards
            // that error, so the Settings flag is still set.
            Item(
                label = "Settings",
                onClick = {
                    runCatching { Desktop.getDesktop().requestForeground(true) }
                    setOpenSettings(openSettings, true)
                },
            )
            Divider()

            Item("Exit", true) {
                // Runs before exitProcess, which would otherwise end the process without this
                // cleanup.
                dispose()
                exitProcess(0)
            }

            // Both branches are empty, so the label shows only the version. If composeApp.version
            // is unset, string concatenation renders it as "null".
            val environmentTypeText = if (isRunningFromIDE()) "" else ""
            val versionName = System.getProperty("composeApp.version")
            // isEnabled false makes this a label that cannot be clicked; TrayMenuTest checks it
            // with version 9.8.7.
            Item(label = environmentTypeText + versionName, isEnabled = false)
        }
    }
}
