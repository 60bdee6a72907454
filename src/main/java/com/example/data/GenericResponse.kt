/*
 * Result of a call reporting only success, with optional error details.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GenericResponse(
    val ok: Boolean,
    val error: String? = null,
    val code: String? = null
)
