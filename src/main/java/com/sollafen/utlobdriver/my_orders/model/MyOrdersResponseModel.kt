/*
 * Carries status, message, package data and totals; total_packages is a String while total_pages
 * is an Int.
 */
package com.sollafen.utlobdriver.my_orders.model

data class MyOrdersResponseModel(
    val status: Int? = null,
    val msg: String? = null,
    val data: MyOrdersDataModel? = null,
    val total_packages: String? = null,
    val total_pages: Int? = null,
)
