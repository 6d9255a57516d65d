/*
 * Non-null notification record whose id is an Int and whose seen value is a String.
 */
package com.sollafen.utlobdriver.notifications.model

data class NotificationDetails(
    val create_date: String,
    val message: String,
    val notification_id: Int,
    val seen: String,
    val title: String
)
