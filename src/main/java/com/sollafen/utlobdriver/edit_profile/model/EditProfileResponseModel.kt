/*
 * Holds the fields of an edit-profile response in one immutable value. Every property is nullable
 * with a null default, so an instance can be built from any subset of fields and absent ones read
 * as null.
 */
package com.sollafen.utlobdriver.edit_profile.model

/**
 * As a data class, equals, hashCode, toString and copy cover all twenty-five properties. rating
 * and wallet_value are Strings, so numeric use needs parsing first.
 */
data class EditProfileResponseModel(
    val msg: String? = null,
    val is_certified: Int? = null,
    val rating: String? = null,
    val team_id: String? = null,
    val type: String? = null,
    val profile_status: String? = null,
    val is_pickup_user: Int? = null,
    val is_on_call_user: Int? = null,
    val is_seller: Int? = null,
    val id: Int? = null,
    val is_online: Int? = null,
    val driver_civil_id: String? = null,
    val driver_license: String? = null,
    val email: String? = null,
    val image: String? = null,
    val wallet_value: String? = null,
    val is_authorized: Int? = null,
    val is_verified: Int? = null,
    val driver_car_1: String? = null,
    val token: String? = null,
    val driver_car_2: String? = null,
    val push_enabled: Int? = null,
    val phone: String? = null,
    val name: String? = null,
    val status: Int? = null,
)
