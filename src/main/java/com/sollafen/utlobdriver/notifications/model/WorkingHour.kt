/*
 * Maps one day string to its list of WorkingHourX time ranges.
 */
package com.sollafen.utlobdriver.notifications.model

data class WorkingHour(
    val day: String,
    val working_hours: List<WorkingHourX>
)
