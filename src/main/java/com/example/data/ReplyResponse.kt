/*
 * Moshi-read JSON result: an ok flag, with message and error null when absent.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReplyResponse(
    val ok: Boolean,
    val message: Message? = null,
    val error: String? = null
)
