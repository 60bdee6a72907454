/*
 * Only ok is required; topic_id, messages, pagination and error default to null.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessagesResponse(
    val ok: Boolean,
    val topic_id: Int? = null,
    val messages: List<Message>? = null,
    val pagination: Pagination? = null,
    val error: String? = null
)
