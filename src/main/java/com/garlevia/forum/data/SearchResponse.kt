/*
 * Search reply: a required success flag, with optional query, matching topics and error text.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchResponse(
    val ok: Boolean,
    val query: String? = null,
    val results: List<Topic>? = null,
    val error: String? = null,
)
