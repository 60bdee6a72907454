/*
 * Message JSON model whose adapter is generated: id, topic_id, author_id, text and created_at are
 * required, and every other field has a default.
 */
package com.example.data

import com.garlevia.forum.data.ReplyTo
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Message(
    val id: Int,
    val topic_id: Int,
    val author_id: Int,
    val author: User? = null,
    val reply_to: ReplyTo? = null,
    val text: String,
    val text_html: String? = null,
    val created_at: String,
    val attachment: Attachment? = null,
    val can_edit: Boolean? = false,
    val can_delete: Boolean? = false
)
