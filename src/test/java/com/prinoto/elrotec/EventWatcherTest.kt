/*
 * Checks the scheduling helpers behind watchEvents and one pass of the watcher itself. The helpers
 * are tested at a fixed instant half a minute past a whole minute. The pass test uses the real
 * clock for event starts and virtual time for the wait.
 */
package com.prinoto.elrotec

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runTest
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class EventWatcherTest {
    private val minuteStart = Instant.parse("2026-12-15T10:00:00Z")

    @Test
    fun scheduleWaitsForTheNextWholeMinute() {
        // Half a minute past the minute leaves 30 seconds to wait; exactly on the minute gives a
        // full minute, not zero.
        assertEquals(30.seconds, durationUntilNextSchedule(1.minutes, minuteStart + 30.seconds))
        assertEquals(1.minutes, durationUntilNextSchedule(1.minutes, minuteStart))
    }

    @Test
    fun onlyAStartInTheCurrentMinuteMatches() {
        val now = minuteStart + 30.seconds
        // The +01:00 offset puts this start in the same UTC minute as now, so offsets are honored.
        // The next minute and a date-only value do not match.
        assertTrue(isTimeMatch("2026-12-15T11:00:59.000+01:00", now))
        assertFalse(isTimeMatch("2026-12-15T10:01:00.000Z", now))
        assertFalse(isTimeMatch("2026-12-15", now))
    }

    @Test
    fun aPassOpensTheReminderForMeetingsStartingNow() = runTest {
        // Starts now, cut to whole seconds; advancing virtual time by 61 seconds lets at least one
        // scheduled pass run.
        val start = Instant.fromEpochSeconds(Clock.System.now().epochSeconds).toString()
        val events = mutableStateListOf(Event(null, "Standup", start, start), Event(null, "Review", start, start))
        val isOpenFullScreen = mutableStateOf(false)
        backgroundScope.launch { watchEvents(events, mutableStateOf(false), isOpenFullScreen) }
        advanceTimeBy(61.seconds)
        assertTrue(isOpenFullScreen.value)
    }
}
