/*
 * A topic-creation result whose topic and error default to null.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateTopicResponse(
    val ok: Boolean,
    val topic: Topic? = null,
    val error: String? = null
)
