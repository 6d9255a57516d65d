/*
 * Carries a driver id and location, both as nullable strings.
 */
package com.sollafen.utlobdriver.home.model

data class UpdateLocationRequestModel(
    val driver_id: String? = null,
    val location: String? = null
)
