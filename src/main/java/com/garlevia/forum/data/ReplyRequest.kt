/*
 * Reply payload: required message and optional reply_to, defaulting to null.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReplyRequest(
    val message: String,
    val reply_to: Int? = null
)
