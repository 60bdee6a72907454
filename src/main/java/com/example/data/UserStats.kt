/*
 * Holds a user's topic and post counts, both required in JSON.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserStats(
    val topics_count: Int,
    val posts_count: Int
)
