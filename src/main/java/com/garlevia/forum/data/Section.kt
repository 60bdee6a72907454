/*
 * Forum section: id, name, sort order and categories, which default to empty.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Section(
    val id: Int,
    val name: String,
    val order: Int,
    val categories: List<Category> = emptyList()
)
