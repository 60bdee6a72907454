/*
 * Reads and writes UserStats as a JSON object with integer keys topics_count and posts_count,
 * sharing one Int adapter between both fields. fromJson requires both keys with non-null values
 * and, since neither has a default, builds the object directly without a presence mask.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserStatsJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserStats>() {
  private val options: JsonReader.Options = JsonReader.Options.of("topics_count",
      "posts_count")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "topics_count")

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("UserStats").append(')') }

  override fun fromJson(reader: JsonReader): UserStats {
    var topics_count: Int? = null
    var posts_count: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Unknown keys are skipped, and a repeated key overwrites the value read earlier.
      when (reader.selectName(options)) {
        0 -> {
          topics_count = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("topics_count", "topics_count", reader)
        }
        1 -> {
          posts_count = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("posts_count", "posts_count", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared throws here as a missing property, while an explicit null already
    // threw inside the loop.
    return UserStats(
        topics_count = topics_count ?: throw Util.missingProperty("topics_count", "topics_count",
            reader),
        posts_count = posts_count ?: throw Util.missingProperty("posts_count", "posts_count", reader)
    )
  }

  /**
   * Throws on a null value instead of writing JSON null; both counts are written, topics_count
   * first.
   */
  override fun toJson(writer: JsonWriter, value_: UserStats?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("topics_count")
    intAdapter.toJson(writer, value_.topics_count)
    writer.name("posts_count")
    intAdapter.toJson(writer, value_.posts_count)
    writer.endObject()
  }
}
