/*
 * Exercises login, fetching, logout, link choice and a full app start against a Python process
 * that is launched once for the class on local port 8090. The tests write the events it answers
 * with into target/events.json. Sign-in follows the authorization address the flow prints, in
 * place of a browser. All tests share one token directory, so a test that needs a token reuses the
 * stored one or signs in first.
 */
package com.prinoto.elrotec

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.window.application
import com.google.api.services.calendar.model.ConferenceData
import com.google.api.services.calendar.model.EntryPoint
import com.google.api.services.calendar.model.Event as GoogleEvent
import java.awt.Frame
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.net.Socket
import java.net.URL
import javax.imageio.ImageIO
import kotlin.concurrent.thread
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test

/** Runs against stubs/google_stand_in.py, where the surefire settings point the program. */
class GoogleCalendarTest {
    companion object {
        private val eventsFile = File("target/events.json")
        private lateinit var standIn: Process

        @BeforeClass
        @JvmStatic
        fun startStandIn() {
            // Starts empty, so the process answers with no events until a test writes some.
            eventsFile.writeText("[]")
            standIn = ProcessBuilder("python3", "stubs/google_stand_in.py", "8090", eventsFile.path).inheritIO().start()
            // Blocks until the port accepts a connection, or fails once 30 seconds have passed.
            waitFor { runCatching { Socket("127.0.0.1", 8090).close() }.isSuccess }
        }

        @AfterClass
        @JvmStatic
        fun stopStandIn() = standIn.destroy()

        /**
         * Polls every 100 ms, and check throws IllegalStateException after the 30-second deadline.
         */
        private fun waitFor(condition: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 30_000
            while (!condition()) {
                check(System.currentTimeMillis() < deadline) { "timed out" }
                Thread.sleep(100)
            }
        }
    }

    private fun event(summary: String, startsInMinutes: Long, extra: String = ""): String {
        // The start is now plus the given minutes, cut to whole seconds, and the end is 30 minutes
        // later. The extra text is spliced in as further JSON fields.
        val start = Instant.fromEpochSeconds(Clock.System.now().epochSeconds + startsInMinutes * 60)
        return """{"summary": "$summary", "start": {"dateTime": "$start"}, "end": {"dateTime": "${start.plus(kotlin.time.Duration.parse("30m"))}"}$extra}"""
    }

    /** Logs in as the Settings button does, following the printed sign-in address as a browser would. */
    private fun signIn(loggedIntoGoogle: MutableState<Boolean>) {
        // Standard output is swapped for a buffer so that the address login prints can be read;
        // the finally block restores the console even if the wait times out.
        val printed = ByteArrayOutputStream()
        val console = System.out
        System.setOut(PrintStream(printed, true))
        try {
            // login blocks until the receiver gets its redirect, so it runs on its own thread
            // while this thread fetches the address.
            val login = thread { ApplicationContent.login(loggedIntoGoogle) }
            val address = Regex("http://127\\.0\\.0\\.1:8090/o/oauth2/auth\\S+")
            waitFor { address.containsMatchIn(printed.toString()) }
            URL(address.find(printed.toString())!!.value).readText()
            login.join()
        } finally {
            System.setOut(console)
        }
    }

    /**
     * Reuses a stored token when one exists, otherwise signs in, and returns the resulting flag.
     */
    private fun signedIn() = mutableStateOf(hasStoredCredentials()).also { if (!it.value) signIn(it) }

    @Test
    fun loginStoresTheToken() {
        deleteTokensDirectory()
        val loggedIntoGoogle = mutableStateOf(false)
        signIn(loggedIntoGoogle)
        assertTrue(loggedIntoGoogle.value)
        assertTrue(File(TokenManager.getTokenDirectory(), "StoredCredential").exists())
    }

    @Test
    fun fetchListsComingEventsInStartOrderAndKeepsTheListOnEmptyOrFailedAnswers() {
        signedIn()
        val link = """, "hangoutLink": "https://meet.example.com/abc""""
        // Written out of order: the past event has already ended, the later one has its summary
        // removed, and the sooner one carries a hangout link.
        eventsFile.writeText("[${event("Over", -60)}, ${event("Later", 120).replace("\"summary\": \"Later\", ", "")}, ${event("Sooner", 5, link)}]")
        val events = mutableStateListOf<Event>()
        ApplicationContent.fetchNextTenEvents(events)
        // The ended event is dropped, the rest come in start order, and the missing summary
        // becomes an empty description.
        assertEquals(listOf("Sooner", ""), events.map { it.description })
        assertEquals("https://meet.example.com/abc", events[0].meetingLink)

        // An empty answer, and then a fetch against a port it cannot reach, must both leave the
        // two earlier events in place.
        eventsFile.writeText("[]")
        ApplicationContent.fetchNextTenEvents(events)
        eventsFile.writeText("[${event("Other", 5)}]")
        System.setProperty("calendar.rootUrl", "http://127.0.0.1:1/")
        try {
            ApplicationContent.fetchNextTenEvents(events)
        } finally {
            // Port 8090 is restored in the finally block, because the other tests in the class
            // depend on it.
            System.setProperty("calendar.rootUrl", "http://127.0.0.1:8090/")
        }
        assertEquals(listOf("Sooner", ""), events.map { it.description })
    }

    @Test
    fun logoutDeletesTheTokenFolder() {
        val loggedIntoGoogle = signedIn()
        ApplicationContent.logout(loggedIntoGoogle)
        assertFalse(loggedIntoGoogle.value)
        // Checks that the folder itself is gone, not only the token file.
        assertFalse(File(TokenManager.getTokenDirectory()).exists())
    }

    @Test
    fun theLinkIsTheVideoEntryElseTheHangoutLink() {
        val phone = EntryPoint().setEntryPointType("phone").setUri("tel:+1-555-0100")
        val video = EntryPoint().setEntryPointType("video").setUri("https://video.example.com/room")
        val event = GoogleEvent().setHangoutLink("https://meet.example.com/abc")
        // The video entry wins even when it is listed after a phone entry; the clone keeps this
        // setup out of the event used on the next line.
        assertEquals(video.uri, getConferenceOrHangoutLink(event.clone().setConferenceData(ConferenceData().setEntryPoints(listOf(phone, video)))))
        assertEquals(event.hangoutLink, getConferenceOrHangoutLink(event.setConferenceData(ConferenceData().setEntryPoints(listOf(phone)))))
        // With no conference data and no hangout link, the result is null.
        assertNull(getConferenceOrHangoutLink(GoogleEvent()))
    }

    @Test
    fun startWithAStoredTokenOpensTheReminderWithTheOptionalIcon() {
        signedIn()
        eventsFile.writeText("[${event("Standup", 5)}]")
        val appDir = File("target/app").apply { mkdirs() }
        // A 16 by 16 PNG under the file name the app looks for, so appIcon is not null.
        ImageIO.write(BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", File(appDir, "blah.png"))
        System.setProperty("composeApp.dir", appDir.path)
        // A daemon thread and exitProcessOnExit set to false mean the running app neither keeps
        // the JVM alive nor ends it.
        thread(isDaemon = true) { application(exitProcessOnExit = false) { ApplicationContent.invoke(this) } }

        fun reminder() = Frame.getFrames().firstOrNull { it.title == "REMINDER" && it.isShowing }
        waitFor { reminder() != null }
        // A non-empty icon list on the AWT frame shows that the file icon was applied.
        assertTrue(reminder()!!.iconImages.isNotEmpty())
    }
}
