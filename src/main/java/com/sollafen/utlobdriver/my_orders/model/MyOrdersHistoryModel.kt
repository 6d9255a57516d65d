/*
 * Same shape as DetailHistoryModel: a nullable status text and a nullable time text.
 */
package com.sollafen.utlobdriver.my_orders.model

data class MyOrdersHistoryModel(
    val status: String? = null,
    val time: String? = null,
)
