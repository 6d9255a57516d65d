/*
 * Request body carrying the email for a forgot-password call, null by default.
 */
package com.sollafen.utlobdriver.forgot_password.model

data class ForgotPassRequest (
    val email : String? = null
)
