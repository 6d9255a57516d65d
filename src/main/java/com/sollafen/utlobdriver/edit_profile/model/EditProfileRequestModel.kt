/*
 * Holds a profile-edit payload of optional string fields, including account, device, seller and
 * driver-document values.
 */
package com.sollafen.utlobdriver.edit_profile.model

/**
 * Every property is nullable and defaults to null, so a caller can pass only the named fields it
 * sets; copy() can derive a changed variant.
 */
data class EditProfileRequestModel(
    val name: String? = null,
    val password: String? = null,
    val app_version: String? = null,
    val device_token: String? = null,
    val os_version: String? = null,
    val email: String? = null,
    val device_type: String? = null,
    val device_model: String? = null,
    val image: String? = null,

    val promo_code: String? = null,
    val is_seller: String? = null,
    val user_id: String? = null,

    val driver_civil_id: String? = null,
    val driver_license: String? = null,
    val driver_car_1: String? = null,
    val driver_car_2: String? = null,
    val old_password: String? = null
)
