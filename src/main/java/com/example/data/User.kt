/*
 * Holds one user record that a Moshi-generated adapter decodes from JSON; only id and login are
 * required, the other fields default to null and the three flags default to false.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class User(
    val id: Int,
    val login: String,
    val email: String? = null,
    val pol: String? = null,
    val prava: Int? = null,
    val status: String? = null,
    val balls: Int? = null,
    val ava: String? = null,
    val avatar_url: String? = null,
    val gradient: String? = null,
    val registered: String? = null,
    val is_admin: Boolean? = false,
    val is_moderator: Boolean? = false,
    val is_online: Boolean? = false
)
