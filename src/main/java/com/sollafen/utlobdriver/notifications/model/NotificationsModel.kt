/*
 * Serializable notification record with nullable fields; seen and is_checked are var, so holders
 * can change them in place.
 */
package com.sollafen.utlobdriver.notifications.model

import java.io.Serializable

data class NotificationsModel(
    val create_date: String? = null,
    val message: String? = null,
    val notification_id: String? = null,
    var seen: String? = null,
    val title: String? = null,
    var is_checked: Boolean = false
):Serializable
