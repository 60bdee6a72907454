/*
 * JSON result of calls that report only success, with an optional error and code.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GenericResponse(
    val ok: Boolean,
    val error: String? = null,
    val code: String? = null,
)
