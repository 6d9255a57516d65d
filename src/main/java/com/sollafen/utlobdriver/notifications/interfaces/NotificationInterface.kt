/*
 * Callback pair that receives an item position with either its NotificationsModel or a selected
 * flag.
 */
package com.sollafen.utlobdriver.notifications.interfaces

import com.sollafen.utlobdriver.notifications.model.NotificationsModel

interface NotificationInterface {
    fun onClick(post: Int, model: NotificationsModel)
    fun onChecked(post: Int, selected: Boolean)
}
