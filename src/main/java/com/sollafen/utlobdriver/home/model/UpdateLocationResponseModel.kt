/*
 * Holds a location-update reply: status, message, last-update details, and working and online
 * flags, each defaulting to null.
 */
package com.sollafen.utlobdriver.home.model

data class UpdateLocationResponseModel(
    val status: Int? = null,
    val msg: String? = null,
    val last_updated: String? = null,
    val last_updated_address: String? = null,
    val is_working: String? = null,
    val is_online: Int? = null
)
