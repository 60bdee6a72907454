/*
 * Converts CreateTopicRequest to and from JSON with Moshi. Both title and message are required
 * non-null strings, so there is no default mask or reflective constructor. A key that is absent
 * fails after the object is read, and an explicit null fails as soon as it is read. toJson writes
 * both names in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateTopicRequestJsonAdapter(moshi: Moshi) : JsonAdapter<CreateTopicRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("title", "message")

    /**
     * One String adapter serves both fields because both have the same non-null String type.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "title")

    /**
     * The capacity 40 is the exact length of "GeneratedJsonAdapter(CreateTopicRequest)": 21 + 18 +
     * 1.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("CreateTopicRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): CreateTopicRequest? {
        var title: String? = null
        var message: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys and their values are skipped rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit null fails here with unexpectedNull. An absent key is caught only at
                // construction, with missingProperty.
                0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                        "title", reader)
                1 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
                        "message", reader)
            }
        }
        reader.endObject()
        // If both keys are missing, only the title error is thrown, because it is checked first.
        return CreateTopicRequest(
                title = title ?: throw Util.missingProperty("title", "title", reader),
                message = message ?: throw Util.missingProperty("message", "message", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: CreateTopicRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
