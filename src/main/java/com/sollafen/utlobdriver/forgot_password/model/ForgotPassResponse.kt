/*
 * Forgot-password reply holding a numeric status and a message, both nullable and null by default.
 */
package com.sollafen.utlobdriver.forgot_password.model

data class ForgotPassResponse (
    val status: Int? = null,
    val msg: String? = null
)
