/*
 * Holds the credentials and device details for a login request. Every field is nullable and
 * defaults to null, so any subset can be set.
 */
package com.sollafen.utlobdriver.login.model

import androidx.annotation.Keep

@Keep
data class LoginRequestModel (
    val email : String? = null,
    val password : String? = null,
    val device_token : String? = null,
    val device_type : String? = null,
    val device_model : String? = null,
    val app_version : String? = null,
    val os_version : String? = null,
)
