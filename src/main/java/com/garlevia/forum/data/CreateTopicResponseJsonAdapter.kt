package com.garlevia.forum.data

import com.squareup.moshi.Moshi

public class CreateTopicResponseJsonAdapter(
  moshi: Moshi,
) : com.squareup.moshi.JsonAdapter<CreateTopicResponse>() {
  /**
   * This order fixes the branch numbers 0 to 2 in fromJson.
   */
  private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of("ok", "topic", "error")

  private val booleanAdapter: com.squareup.moshi.JsonAdapter<Boolean> = moshi.adapter(kotlin.Boolean::class.javaPrimitiveType!!, emptySet(), "ok")

  private val nullableTopicAdapter: com.squareup.moshi.JsonAdapter<Topic?> = moshi.adapter(Topic::class.java, emptySet(), "topic")

  private val nullableStringAdapter: com.squareup.moshi.JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "error")

  /**
   * Capacity 41 is the exact length of the result: 21 + 19 + 1.
   */
  override fun toString(): String = buildString(41) { append("GeneratedJsonAdapter(").append("CreateTopicResponse").append(')') }

  override fun fromJson(reader: com.squareup.moshi.JsonReader): CreateTopicResponse {
    var ok: Boolean? = null
    var topic: Topic? = null
    var error: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null for ok throws here, since ok is a primitive boolean.
        0 -> ok = booleanAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("ok", "ok", reader)
        1 -> topic = nullableTopicAdapter.fromJson(reader)
        2 -> error = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // For an unknown key, skip both name and value so the reader stays aligned on the next
          // name.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return CreateTopicResponse(
        ok = ok ?: throw com.squareup.moshi.internal.Util.missingProperty("ok", "ok", reader),
        topic = topic,
        error = error,
    )
  }

  override fun toJson(writer: com.squareup.moshi.JsonWriter, value: CreateTopicResponse?) {
    if (value == null) {
      // Nullable values have to go through nullSafe().
      throw kotlin.NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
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
