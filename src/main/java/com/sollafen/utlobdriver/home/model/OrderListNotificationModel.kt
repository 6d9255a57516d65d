/*
 * One notification's fields, all held as nullable strings that default to null.
 */
package com.sollafen.utlobdriver.home.model

data class OrderListNotificationModel(
    val notification_id: String? = null,
    val title: String? = null,
    val message: String? = null,
    val create_date: String? = null,
    val seen: String? = null
)
