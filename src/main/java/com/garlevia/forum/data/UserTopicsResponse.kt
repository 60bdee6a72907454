/*
 * Only ok lacks a default; topics, pagination and error fall back to null.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserTopicsResponse(
  val ok: Boolean,
  val topics: List<Topic>? = null,
  val pagination: Pagination? = null,
  val error: String? = null
)
