/*
 * One working-hours entry with day, times and a break flag, all nullable.
 */
package com.sollafen.utlobdriver.home.model

data class DriverWorkingHourModel(
    val working_day: String? = null,
    val start_time: String? = null,
    val end_time: String? = null,
    val is_break: Int? = null,
)
