/*
 * Wraps one nullable integer status that defaults to null when not supplied.
 */
package com.sollafen.utlobdriver.notifications.model

data class AddressListModel(
    val status: Int? = null
)
