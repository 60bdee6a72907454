/*
 * Converts UpdateTopicTitleRequest to and from JSON with Moshi, as an object holding the single
 * title string. With no defaulted fields there is no mask or reflection, so reading always ends in
 * a direct constructor call.
 */
package com.garlevia.forum.data

import com.example.data.UpdateTopicTitleRequest
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UpdateTopicTitleRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<UpdateTopicTitleRequest>() {
  /**
   * selectName returns index 0 for title; names not in this list come back as -1 and are skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("UpdateTopicTitleRequest").append(')') }

  override fun fromJson(reader: JsonReader): UpdateTopicTitleRequest {
    var title: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // If title appears more than once, the last value wins.
          title = stringAdapter.fromJson(reader)
          if (title == null) {
              throw Util.unexpectedNull("title", "title", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing title key throws missingProperty here, while an explicit null has already failed
    // earlier with unexpectedNull.
    return UpdateTopicTitleRequest(
        title = title ?: throw Util.missingProperty("title", "title", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: UpdateTopicTitleRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.endObject()
  }
}
