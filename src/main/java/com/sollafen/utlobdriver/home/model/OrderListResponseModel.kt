/*
 * Holds an order-list reply: status, message, nested order data, paging counts, and the driver's
 * last-update and online fields, each null when absent.
 */
package com.sollafen.utlobdriver.home.model

data class OrderListResponseModel(
    val status: Int? = null,
    val data: OrderListDataModel? = null,
    val msg: String? = null,
    val total_packages: String? = null,
    val total_pages: Int? = null,
    val last_updated: String? = null,
    val last_updated_address: String? = null,
    val is_working: String? = null,
    val is_online: Int? = null
)
