/*
 * Pairs a status code and message with one non-null NotificationDetails payload.
 */
package com.sollafen.utlobdriver.notifications.model

data class UpdateNotificationModel(
    val data: NotificationDetails,
    val msg: String,
    val status: Int
)
