/*
 * Converts BanInfo to and from JSON objects through Moshi, using primitive adapters fetched once
 * at construction. fromJson reads keys in any order and skips unknown ones. A repeated key
 * overwrites its earlier value. Only after the closing brace does it check that type, type_name,
 * reason and until were all seen, so a missing field fails at the end rather than where it would
 * have been read. toJson writes all five fields in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BanInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BanInfo>() {
    /**
     * selectName returns positions in this list, and the when branches below match on those
     * numbers, so inserting a name shifts every later index.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "type_name", "reason",
        "until", "is_permanent")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "type")

    /**
     * One String adapter serves type_name, reason and until alike.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "type_name")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "is_permanent")

    /**
     * Capacity 29 is exactly the length of the result: 21 for the prefix, 7 for BanInfo and 1 for
     * the closing parenthesis.
     */
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("BanInfo").append(')')
    }

    override fun fromJson(reader: JsonReader): BanInfo {
        var type: Int? = null
        var type_name: String? = null
        var reason: String? = null
        var until: String? = null
        // Starts at false so an absent is_permanent yields false, while an explicit JSON null
        // still throws below.
        var is_permanent: Boolean? = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> type = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                    "type", reader)
                1 -> type_name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "type_name", "type_name", reader)
                2 -> reason = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reason",
                    "reason", reader)
                3 -> until = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("until",
                    "until", reader)
                4 -> is_permanent = booleanAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("is_permanent", "is_permanent", reader)
                -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any required field still null here never appeared in the input, and each one throws a
        // missing-property error naming that field.
        return BanInfo(
            type = type ?: throw Util.missingProperty("type", "type", reader),
            type_name = type_name ?: throw Util.missingProperty("type_name", "type_name", reader),
            reason = reason ?: throw Util.missingProperty("reason", "reason", reader),
            until = until ?: throw Util.missingProperty("until", "until", reader),
            is_permanent = is_permanent ?: false,
        )
    }

    override fun toJson(writer: JsonWriter, value_: BanInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        intAdapter.toJson(writer, value_.type)
        writer.name("type_name")
        stringAdapter.toJson(writer, value_.type_name)
        writer.name("reason")
        stringAdapter.toJson(writer, value_.reason)
        writer.name("until")
        stringAdapter.toJson(writer, value_.until)
        writer.name("is_permanent")
        booleanAdapter.toJson(writer, value_.is_permanent)
        writer.endObject()
    }
}
