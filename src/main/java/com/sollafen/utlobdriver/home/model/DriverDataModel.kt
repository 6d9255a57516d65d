/*
 * Groups `DriverAreaModel` areas under one governorate, with fields defaulting to null.
 */
package com.sollafen.utlobdriver.home.model

data class DriverDataModel(
    val governorate_id: Int? = null,
    val name: String? = null,
    val areas: List<DriverAreaModel>? = null,
)
