/*
 * Sections list reply: a required success flag, with optional sections and error text.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SectionsResponse(
    val ok: Boolean,
    val sections: List<Section>? = null,
    val error: String? = null
)
