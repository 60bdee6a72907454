/*
 * Category record for JSON; topics_count and topics_total may be absent and default to null.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Category(
    val id: Int,
    val section_id: Int,
    val name: String,
    val order: Int,
    val topics_count: Int? = null,
    val topics_total: Int? = null
)
