/*
 * Login result: success flag, plus token, user or error details when sent.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginResponse(
    val ok: Boolean,
    val token: String? = null,
    val user: User? = null,
    val error: String? = null,
    val code: String? = null
)
