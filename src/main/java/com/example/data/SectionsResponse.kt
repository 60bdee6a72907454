/*
 * Holds a sections reply: a success flag, plus optional sections and error text.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SectionsResponse(
    val ok: Boolean,
    val sections: List<Section>? = null,
    val error: String? = null
)
