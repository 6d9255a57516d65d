/*
 * Bundles notifications, settings, wallet value and working hours; notifications defaults to an
 * empty list but can still be null.
 */
package com.sollafen.utlobdriver.notifications.model

data class UserNotificationsModel(
    val notifications: ArrayList<NotificationsModel>? = arrayListOf(),
    val settings: Settings,
    val wallet_value: String,
    val working_hours: List<WorkingHour>
)
