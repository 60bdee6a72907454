/*
 * Reads and writes UserStats as a JSON object with the integer keys topics_count and posts_count,
 * using one shared Int adapter for both. fromJson collects each value and ignores unknown keys. It
 * builds the object only when both keys were present and non-null.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserStatsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserStats>() {
  private val options: JsonReader.Options = JsonReader.Options.of("topics_count", "posts_count")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "topics_count")

  /**
   * Capacity 31 equals the length of GeneratedJsonAdapter(UserStats): 21 + 9 + 1.
   */
  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("UserStats").append(')') }

  override fun fromJson(reader: JsonReader): UserStats {
    var topics_count: Int? = null
    var posts_count: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null fails right here, while an absent key fails only when the object is built,
        // so the two cases are reported differently.
        0 -> {
          // topics_count
          topics_count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("topics_count",
              "topics_count", reader)}
        1 -> {
          // posts_count
          posts_count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("posts_count",
              "posts_count", reader)}
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Called after skipName so that the unknown key's whole value, nested or not, is
          // consumed and the loop resumes at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return UserStats(
        topics_count = topics_count ?: throw Util.missingProperty("topics_count", "topics_count",
            reader),
        posts_count = posts_count ?: throw Util.missingProperty("posts_count", "posts_count",
            reader)
    )
  }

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
