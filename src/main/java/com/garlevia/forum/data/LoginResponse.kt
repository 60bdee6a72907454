/*
 * Login result: an ok flag plus token, user, error and code, each null when absent.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginResponse(
    val ok: Boolean,
    val token: String? = null,
    val user: User? = null,
    val error: String? = null,
    val code: String? = null,
)
