/*
 * Carries an ok flag plus optional user, stats, ban details and error text decoded from one JSON
 * reply.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserProfileResponse(
    val ok: Boolean,
    val user: User? = null,
    val stats: UserStats? = null,
    val ban: BanInfo? = null,
    val error: String? = null
)
