package com.example.data

import com.squareup.moshi.JsonClass

/**
 * title is required; the adapter rejects a missing or null value.
 */
@JsonClass(generateAdapter = true)
data class UpdateTopicTitleRequest(
    val title: String
)
