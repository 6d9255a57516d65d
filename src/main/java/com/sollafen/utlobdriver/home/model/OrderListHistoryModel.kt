/*
 * One status and time pair of an order's history, both nullable strings.
 */
package com.sollafen.utlobdriver.home.model

data class OrderListHistoryModel(
    val status: String? = null,
    val time: String? = null,
)
