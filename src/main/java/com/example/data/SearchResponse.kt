/*
 * Holds a search reply: a success flag, plus an optional query, Topic results and error text.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchResponse(
    val ok: Boolean,
    val query: String?     = null,
    val results: List<Topic>? = null,
    val error: String?     = null
)
