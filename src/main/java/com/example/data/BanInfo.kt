/*
 * Holds one ban record decoded from JSON, where is_permanent defaults to false when absent.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BanInfo(
    val type: Int,
    val type_name: String,
    val reason: String,
    val until: String,
    val is_permanent: Boolean = false
)
