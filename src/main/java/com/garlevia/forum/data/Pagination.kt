/*
 * Data holder of four required Int fields, read and written by Moshi.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Pagination(
    val page: Int,
    val per_page: Int,
    val total: Int,
    val total_pages: Int
)
