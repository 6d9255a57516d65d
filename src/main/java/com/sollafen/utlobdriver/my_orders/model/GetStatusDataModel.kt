/*
 * Pairs a numeric status id with its name; both default to null.
 */
package com.sollafen.utlobdriver.my_orders.model

data class GetStatusDataModel(
    val status_id: Int? = null,
    val name: String? = null,
)
