/*
 * Carries a status code, a message, a nullable DetailPackageModel and a nullable deep_link string.
 */
package com.sollafen.utlobdriver.my_orders.model

data class UpdateStatusResponseModel(
    val status: Int? = null,
    val msg: String? = null,
    val `package`: DetailPackageModel? = null,
    val deep_link: String? = null,
)
