/*
 * Response holding a required ok flag plus an optional user, error and code.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MeResponse(
    val ok: Boolean,
    val user: User? = null,
    val error: String? = null,
    val code: String? = null
)
