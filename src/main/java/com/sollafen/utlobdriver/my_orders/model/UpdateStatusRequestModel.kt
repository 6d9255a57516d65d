/*
 * Request body carrying status, package and user ids, all as nullable strings.
 */
package com.sollafen.utlobdriver.my_orders.model

data class UpdateStatusRequestModel(
    val status_id: String? = null,
    val package_id: String? = null,
    val user_id: String? = null,
)
