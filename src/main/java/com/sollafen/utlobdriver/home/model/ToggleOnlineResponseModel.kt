/*
 * Holds a toggle-online reply: a nullable integer status and message.
 */
package com.sollafen.utlobdriver.home.model

data class ToggleOnlineResponseModel(
    val status: Int? = null,
    val msg: String? = null
)
