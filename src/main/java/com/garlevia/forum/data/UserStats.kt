/*
 * Pairs two counts, topics and posts, neither with a default.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserStats(
  val topics_count: Int,
  val posts_count: Int
)
