/*
 * Holds one file attached to forum content as the API returns it; is_image and thumb_url may be
 * missing from the JSON.
 */
package com.garlevia.forum.data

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
