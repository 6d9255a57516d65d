/*
 * Carries a login reply: a status code and message, plus the driver's profile, Int flags, token
 * and wallet value. All of these are nullable and default to null.
 */
package com.sollafen.utlobdriver.login.model

import androidx.annotation.Keep

@Keep
data class LoginResponseModel(
    val status: Int? = null,
    val msg: String? = null,
    val driver_car_1: String? = null,
    val driver_car_2: String? = null,
    val driver_civil_id: String? = null,
    val driver_license: String? = null,
    val email: String? = null,
    val id: Int? = null,
    val image: String? = null,
    val is_authorized: Int? = null,
    val is_certified: Int? = null,
    val is_on_call_user: Int? = null,
    val is_online: Int? = null,
    val is_pickup_user: Int? = null,
    val is_seller: Int? = null,
    val is_verified: Int? = null,
    val name: String? = null,
    val phone: String? = null,
    val profile_status: String? = null,
    val promo_code: String? = null,
    val push_enabled: Int? = null,
    val rating: String? = null,
    val team_id: String? = null,
    val token: String? = null,
    val type: String? = null,
    var wallet_value: String? = null,
)
