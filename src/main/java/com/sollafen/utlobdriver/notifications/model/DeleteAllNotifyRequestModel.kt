/*
 * Carries ids as one nullable string rather than a list, defaulting to null.
 */
package com.sollafen.utlobdriver.notifications.model

data class DeleteAllNotifyRequestModel(
    val ids: String? = null
)
