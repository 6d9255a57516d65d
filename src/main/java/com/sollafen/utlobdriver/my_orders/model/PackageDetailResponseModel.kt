/*
 * Carries a status code, a message and one nullable DetailPackageModel.
 */
package com.sollafen.utlobdriver.my_orders.model

data class PackageDetailResponseModel(
    val status: Int? = null,
    val msg: String? = null,
    val `package`: DetailPackageModel? = null,
)
