/*
 * Carries a status code, a message and a nullable list of GetStatusDataModel entries.
 */
package com.sollafen.utlobdriver.my_orders.model

data class GetStatusResponseModel(
    val status: Int? = null,
    val msg: String? = null,
    val data: ArrayList<GetStatusDataModel>? = null,
)
