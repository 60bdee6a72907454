/*
 * Holds one category, where the two topic counts are optional and default to null.
 */
package com.example.data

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
