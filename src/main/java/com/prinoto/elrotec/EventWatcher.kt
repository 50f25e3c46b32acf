package com.prinoto.elrotec

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.prinoto.elrotec.ApplicationContent.fetchNextTenEvents
import java.awt.Desktop
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

suspend fun CoroutineScope.watchEvents(
    todaysEvents: SnapshotStateList<Event>,
    loggedIntoGoogle: MutableState<Boolean>,
    isOpenFullScreen: MutableState<Boolean>,
) {
    while (isActive) {
        // Wait for the next scheduled check before looking at the events
        val interval = 1.toDuration(DurationUnit.MINUTES)
        val delayDuration = durationUntilNextSchedule(interval)

        delay(delayDuration)

        println("Checking! is time ${Clock.System.now()}")
        println("1 logged into goog ${loggedIntoGoogle.value}")

        // Without a Google login the list is not refreshed, so matches come only from events
        // already in it.
        if (loggedIntoGoogle.value) {
            fetchNextTenEvents(todaysEvents)
        }

        todaysEvents.forEach { event ->
            println("GOING TO SEARCH: ${event.description}")

            if (isTimeMatch(event.start)) {
                println("FOUND!!: ${event.description}")

                // Only the first match flips the flag; if full screen is already on, later matches
                // in the same pass or in later passes raise the window instead.
                if (!isOpenFullScreen.value) {
                    isOpenFullScreen.value = true
                }
                else {
                    // Already showing full screen: bring the app to the front
                    runCatching { Desktop.getDesktop().requestForeground(true) }
                }
            }
        }
    }
}

/**
 * Time until the next whole multiple of interval since the epoch.
 */
fun durationUntilNextSchedule(interval: Duration, now: Instant = Clock.System.now()): Duration {
    val step = interval.inWholeMilliseconds
    return (step - now.toEpochMilliseconds() % step).milliseconds
}

/**
 * Whether an RFC 3339 start falls in the current minute; a date-only start never matches.
 */
fun isTimeMatch(start: String, now: Instant = Clock.System.now()): Boolean {
    val startInstant = runCatching { Instant.parse(start) }.getOrNull() ?: return false
    return startInstant.epochSeconds / 60 == now.epochSeconds / 60
}
