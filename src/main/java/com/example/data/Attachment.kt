/*
 * Holds one attachment's metadata read from JSON; is_image defaults to false and thumb_url to null
 * when absent.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Attachment(
    val name: String,
    val original: String,
    val size: Long,
    val size_human: String,
    val ext: String,
    val mime: String,
    val is_image: Boolean = false,
    val url: String,
    val thumb_url: String? = null,
    val download_url: String
)
