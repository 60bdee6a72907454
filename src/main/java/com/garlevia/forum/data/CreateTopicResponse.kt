/*
 * Holds a topic creation reply: a required ok flag, optional topic and error.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateTopicResponse(
    val ok: Boolean,
    val topic: Topic? = null,
    val error: String? = null
)
