package com.prinoto.elrotec

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.awt.Desktop
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.datetime.Clock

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
                    Desktop.getDesktop().requestForeground(true)
                }
            }
        }
    }
}
