/*
 * Pairs notification and package lists; `package` needs backticks because it is a Kotlin keyword.
 */
package com.sollafen.utlobdriver.home.model

import com.sollafen.utlobdriver.notifications.model.NotificationsModel

data class OrderListDataModel(
    val notification : ArrayList<NotificationsModel>? = null,
    val `package` : ArrayList<OrderListPackageModel>? = null
)
