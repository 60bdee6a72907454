/*
 * Message data with a Moshi adapter generated from its constructor; id, topic_id, author_id, text
 * and created_at have no defaults, so JSON must supply them.
 */
package com.garlevia.forum.data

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
    val can_delete: Boolean? = false,
)
