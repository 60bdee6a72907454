/*
 * One ban record for JSON; a missing is_permanent becomes false.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BanInfo(
    val type: Int,
    val type_name: String,
    val reason: String,
    val until: String,
    val is_permanent: Boolean = false
)
