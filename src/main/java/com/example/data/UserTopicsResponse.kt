/*
 * Holds a required ok flag and optional topics, pagination and error, each defaulting to null.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserTopicsResponse(
    val ok: Boolean,
    val topics: List<Topic>? = null,
    val pagination: Pagination? = null,
    val error: String? = null
)
