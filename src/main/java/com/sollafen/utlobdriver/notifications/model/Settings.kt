/*
 * Groups five required numeric settings, of which only return_service_price is a Double.
 */
package com.sollafen.utlobdriver.notifications.model

data class Settings(
    val amt_limit: Int,
    val cod_limit: Int,
    val is_authorized: Int,
    val return_service_price: Double,
    val send_now_cost: Int
)
