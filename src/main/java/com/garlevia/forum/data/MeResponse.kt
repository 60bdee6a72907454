/*
 * Response body with a required ok flag and three nullable fields defaulting to null.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MeResponse(
    val ok: Boolean,
    val user: User? = null,
    val error: String? = null,
    val code: String? = null
)
