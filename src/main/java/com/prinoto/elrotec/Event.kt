/*
 * Holds one event's start and end as strings, plus an optional meeting link.
 */
package com.prinoto.elrotec

data class Event(
    val meetingLink: String?,
    val description: String,
    val start: String,
    val end: String
)
