/*
 * Holds the decoded topic reply: a required ok flag plus an optional topic, messages, pagination
 * and error.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TopicResponse(
    val ok: Boolean,
    val topic: Topic? = null,
    val messages: List<Message>? = null,
    val pagination: Pagination? = null,
    val error: String? = null
)
