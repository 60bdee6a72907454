/*
 * Holds a named, ordered section with its list of categories.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Section(
    val id: Int,
    val name: String,
    val order: Int,
    val categories: List<Category> = emptyList()
)
