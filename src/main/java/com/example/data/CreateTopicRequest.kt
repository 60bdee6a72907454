/*
 * Holds a title and a message, read and written as JSON by a Moshi-generated adapter.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateTopicRequest(
    val title: String,
    val message: String
)
