/*
 * Converts UpdateTopicTitleRequest to and from JSON, where title is the only known key and is
 * required. No parameter has a default, so fromJson calls the constructor directly, without a mask
 * or reflection.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UpdateTopicTitleRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<UpdateTopicTitleRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("title")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  /**
   * 45 is the length of GeneratedJsonAdapter(UpdateTopicTitleRequest).
   */
  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("UpdateTopicTitleRequest").append(')') }

  override fun fromJson(reader: JsonReader): UpdateTopicTitleRequest {
    var title: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null for title throws here, and a missing title throws at the
          // constructor call below. A repeated title key keeps the last value read.
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
        }
      }
    }
    reader.endObject()
    return UpdateTopicTitleRequest(
      title = title ?: throw Util.missingProperty("title", "title", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: UpdateTopicTitleRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Output always holds exactly one key, title, because the field is non-null.
    writer.beginObject()
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.endObject()
  }
}
