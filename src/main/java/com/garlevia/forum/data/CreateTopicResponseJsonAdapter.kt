/*
 * Reads and writes CreateTopicResponse as a JSON object via Moshi, with one delegate adapter per
 * field taken from the Moshi instance at construction. fromJson matches names against options in
 * any order, keeps the last value for a repeated name, and skips unknown names. It requires ok to
 * be present and non-null, while topic and error may be missing or null. toJson writes ok, topic
 * and error in that order.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class CreateTopicResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CreateTopicResponse>() {
  /**
   * Indices 0 to 2 here map to the when branches in fromJson, so reordering one requires
   * reordering the other.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "topic", "error")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "ok")

  private val nullableTopicAdapter: JsonAdapter<Topic?> = moshi.adapter(Topic::class.java, emptySet(), "topic")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "error")

  override fun toString(): String = buildString(41) { append("GeneratedJsonAdapter(").append("CreateTopicResponse").append(')') }

  override fun fromJson(reader: JsonReader): CreateTopicResponse {
    var ok: Boolean? = null
    var topic: Topic? = null
    var error: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
        1 -> topic = nullableTopicAdapter.fromJson(reader)
        2 -> error = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // selectName returns -1 for an unknown name, and both the name and its value must be
          // skipped to leave the reader on the next field.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return CreateTopicResponse(
        ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
        topic = topic,
        error = error,
    )
  }

  override fun toJson(writer: JsonWriter, value: CreateTopicResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value.ok)
    writer.name("topic")
    nullableTopicAdapter.toJson(writer, value.topic)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value.error)
    writer.endObject()
  }
}
