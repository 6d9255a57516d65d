/*
 * Carries a driver id and online flag, both as nullable strings.
 */
package com.sollafen.utlobdriver.home.model

data class ToggleOnlineRequestModel(
    val driver_id: String? = null,
    val online: String? = null
)
