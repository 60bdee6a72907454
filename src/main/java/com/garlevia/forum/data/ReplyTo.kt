/*
 * Identifies a reply target by numeric id and login, both required.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReplyTo(
    val id: Int,
    val login: String
)
