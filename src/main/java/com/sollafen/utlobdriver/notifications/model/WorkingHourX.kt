/*
 * One start and end time pair held as strings, with is_active stored as an Int.
 */
package com.sollafen.utlobdriver.notifications.model

data class WorkingHourX(
    val is_active: Int,
    val time_end: String,
    val time_start: String
)
