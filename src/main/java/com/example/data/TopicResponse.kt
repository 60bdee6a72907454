/*
 * Holds one topic response: a required ok flag plus topic, messages, pagination and error, each
 * null when absent.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TopicResponse(
    val ok: Boolean,
    val topic: Topic? = null,
    val messages: List<Message>? = null,
    val pagination: Pagination? = null,
    val error: String? = null
)
