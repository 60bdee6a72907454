/*
 * Profile reply: a required ok flag plus optional user, stats, ban and error fields.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserProfileResponse(
    val ok: Boolean,
    val user: User? = null,
    val stats: UserStats? = null,
    val ban: BanInfo? = null,
    val error: String? = null
)
