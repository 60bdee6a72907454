/*
 * Carries one category response: an ok flag, with every other field optional and defaulting to
 * null.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CategoryResponse(
    val ok: Boolean,
    val category: Category? = null,
    val pinned: List<Topic>? = null,
    val topics: List<Topic>? = null,
    val pagination: Pagination? = null,
    val error: String? = null
)
