/*
 * Reads and writes ReplyTo as a JSON object with the required keys id and login. Values go into
 * nullable locals while the object is read and are checked only after it closes, so the keys may
 * come in any order. toJson always writes id and then login.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ReplyToJsonAdapter(moshi: Moshi) : JsonAdapter<ReplyTo>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "login")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "login")

    /**
     * The capacity 29 is exactly the prefix's 21 characters, plus 7 for the type name and 1 for
     * the closing parenthesis.
     */
    @Suppress("DEPRECATION")
    override fun toString(): String = StringBuilder(29)
        .append("GeneratedJsonAdapter(").append("ReplyTo").append(')')
        .toString()

    override fun fromJson(reader: JsonReader): ReplyTo {
        var id: Int? = null
        var login: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An id or login that is present but null is rejected here with
                    // unexpectedNull, and an absent one is caught below with missingProperty.
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "id", "id", reader
                    )
                }
                1 -> {
                    login = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "login", "login", reader
                    )
                }
                -1 -> {
                    // Unknown keys are skipped name before value, because selectName leaves an
                    // unmatched name unread.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If a key repeats, the last value read is the one used.
        return ReplyTo(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            login = login ?: throw Util.missingProperty("login", "login", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ReplyTo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("login")
        stringAdapter.toJson(writer, value_.login)
        writer.endObject()
    }
}
