/*
 * Holds one topic record that is read from and written to JSON; the eight properties with defaults
 * may be missing from the input.
 */
package com.example.data

import com.squareup.moshi.JsonClass

/**
 * TopicJsonAdapter's mask bits follow the positions of these parameters.
 */
@JsonClass(generateAdapter = true)
data class Topic(
    val id: Int,
    val title: String,
    val category_id: Int,
    val author_id: Int,
    val author_name: String,
    val created_at: String,
    val updated_at: String,
    val is_pinned: Boolean = false,
    val is_closed: Boolean = false,
    val is_deleted: Boolean = false,
    val messages_count: Int = 0,
    val last_reply_time: String? = null,
    val last_reply_user: String? = null,
    val can_edit: Boolean? = false,
    val can_reply: Boolean? = false
)
