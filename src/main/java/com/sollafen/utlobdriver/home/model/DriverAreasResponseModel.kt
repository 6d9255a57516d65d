/*
 * Top of the driver areas response; `data` nests `DriverDataModel` entries, and any field absent
 * from the input stays null.
 */
package com.sollafen.utlobdriver.home.model

data class DriverAreasResponseModel(
    val status: Int? = null,
    val msg: String? = null,
    val data: List<DriverDataModel>? = null,
    val has_call_areas: Int? = null,
    val working_hours: List<DriverWorkingHourModel>? = null
)
