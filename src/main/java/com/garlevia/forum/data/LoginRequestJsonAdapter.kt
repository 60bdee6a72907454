/*
 * Converts LoginRequest to and from JSON with Moshi. fromJson walks the object once and skips
 * unknown keys. It requires both login and password, and it throws on an explicit null or a
 * missing key. toJson writes both fields in a fixed order.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LoginRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LoginRequest>() {
    /**
     * Index 0 is login and index 1 is password, matching the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("login", "password")

    /**
     * One non-null String adapter serves both fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "login")

    override fun toString(): String = "GeneratedJsonAdapter(LoginRequest)"

    override fun fromJson(reader: JsonReader): LoginRequest {
        var login: String? = null
        var password: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    // Extra keys and their values are discarded.
                    reader.skipValue()
                }
                0 -> {
                    login = stringAdapter.fromJson(reader)
                    // An explicit JSON null is rejected at once, before the remaining keys are
                    // read.
                    if (login == null) {
                        throw Util.unexpectedNull("login", "login", reader)
                    }
                }
                1 -> {
                    password = stringAdapter.fromJson(reader)
                    if (password == null) {
                        throw Util.unexpectedNull("password", "password", reader)
                    }
                }
            }
        }
        reader.endObject()
        // Missing keys are caught here. Together with the earlier null checks, this means the
        // constructor always receives two non-null strings.
        return LoginRequest(
            login = login ?: throw Util.missingProperty("login", "login", reader),
            password = password ?: throw Util.missingProperty("password", "password", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: LoginRequest?): Unit {
        // A null value is refused rather than written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("login")
        stringAdapter.toJson(writer, value_.login)
        writer.name("password")
        stringAdapter.toJson(writer, value_.password)
        writer.endObject()
    }
}
