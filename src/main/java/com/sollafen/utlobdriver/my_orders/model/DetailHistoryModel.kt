/*
 * Pairs a status text with its time text; either may be null.
 */
package com.sollafen.utlobdriver.my_orders.model

data class DetailHistoryModel(
    val status: String? = null,
    val time: String? = null,
)
