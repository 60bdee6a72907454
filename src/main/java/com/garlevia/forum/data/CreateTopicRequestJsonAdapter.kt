/*
 * Converts CreateTopicRequest to and from a JSON object with two required strings, title and
 * message, using one shared String adapter from Moshi. fromJson accepts the names in any order,
 * skips unknown ones, and fails if either field is null or absent. toJson writes title, then
 * message.
 */
package com.garlevia.forum.data

import com.example.data.CreateTopicRequest
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class CreateTopicRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CreateTopicRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("title", "message")

  /**
   * This same non-null String adapter reads both fields; the "title" argument only labels it.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  override fun toString(): String = buildString(40) { append("GeneratedJsonAdapter(").append("CreateTopicRequest").append(')') }

  override fun fromJson(reader: JsonReader): CreateTopicRequest {
    var title: String? = null
    var message: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
        1 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "message",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Presence is checked only after endObject, and title is checked before message, so an empty
    // object {} fails on title.
    return CreateTopicRequest(
        title = title ?: throw Util.missingProperty("title", "title", reader),
        message = message ?: throw Util.missingProperty("message", "message", reader),
    )
  }

  override fun toJson(writer: JsonWriter, value: CreateTopicRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.endObject()
  }
}
