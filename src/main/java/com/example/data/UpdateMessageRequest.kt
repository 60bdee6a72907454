/*
 * Request body that carries new message text and an optional delete_attachment value, which is
 * null when omitted.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateMessageRequest(
    val message: String,
    val delete_attachment: Int? = null
)
