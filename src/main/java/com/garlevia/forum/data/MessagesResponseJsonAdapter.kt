/*
 * Converts between JSON objects and MessagesResponse values for Moshi, in the same way as the
 * Message adapter. fromJson reads keys into locals, clears one mask bit per optional key seen, and
 * picks the plain constructor or a cached reflective default-arguments constructor. The messages
 * list is decoded through Moshi's adapter for List<Message>, which relies on whatever adapter
 * Moshi holds for Message.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MessagesResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MessagesResponse>() {
  /**
   * Index order here matches the when branches, the mask bits and the constructor parameters.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok",
      "topic_id", "messages", "pagination", "error")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "ok")

  /**
   * Boxed Int type so a null topic_id can be represented.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "topic_id")

  /**
   * Built from the parameterized type List<Message>, so each element is decoded as a Message.
   */
  private val nullableListOfMessageAdapter: JsonAdapter<List<Message>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Message::class.java), emptySet(),
      "messages")

  private val nullablePaginationAdapter: JsonAdapter<Pagination?> =
      moshi.adapter(Pagination::class.java, emptySet(), "pagination")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "error")

  @Volatile
  private var constructorRef: Constructor<MessagesResponse>? = null

  /**
   * 38 is the length of GeneratedJsonAdapter(MessagesResponse): 21 + 16 + 1.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("MessagesResponse").append(')') }

  override fun fromJson(reader: JsonReader): MessagesResponse {
    reader.beginObject()
    var ok: Boolean? = null
    var topic_id: Int? = null
    var messages: List<Message>? = null
    var pagination: Pagination? = null
    var error: String? = null
    // A cleared bit marks an optional property that was present in the JSON.
    var mask: Int = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // ok is the only required property: a JSON null fails here, an absent key after the
            // loop.
            ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
        }
        1 -> {
            topic_id = nullableIntAdapter.fromJson(reader)
            // Bit 1 matches topic_id's constructor position; bit 0 belongs to ok and is never
            // cleared.
            mask = mask and 0xfffffffd.toInt()
          }
        2 -> {
            messages = nullableListOfMessageAdapter.fromJson(reader)
            mask = mask and 0xfffffffb.toInt()
          }
        3 -> {
            pagination = nullablePaginationAdapter.fromJson(reader)
            mask = mask and 0xfffffff7.toInt()
          }
        4 -> {
            error = nullableStringAdapter.fromJson(reader)
            mask = mask and 0xffffffef.toInt()
          }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
          }
      }
    }
    reader.endObject()

    // 0xffffffe1 is -1 with bits 1 to 4 cleared, so this path needs all four optional keys
    // present, even with null values.
    if (mask == 0xffffffe1.toInt()) {
      return MessagesResponse(
        ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
        topic_id = topic_id,
        messages = messages,
        pagination = pagination,
        error = error
      )
    } else {
      // Example: a body with only ok and error clears bit 4 alone, giving 0xffffffef, so topic_id,
      // messages and pagination receive their default null here.
      val localConstructor: Constructor<MessagesResponse> = this.constructorRef ?:
          MessagesResponse::class.java.getDeclaredConstructor(
          Boolean::class.javaPrimitiveType,
          Int::class.javaObjectType,
          List::class.java,
          Pagination::class.java,
          String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
      // The trailing null fills the marker parameter.
      return localConstructor.newInstance(
        ok ?: throw Util.missingProperty("ok", "ok", reader),
        topic_id,
        messages,
        pagination,
        error,
        mask,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: MessagesResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)

    writer.name("topic_id")
    nullableIntAdapter.toJson(writer, value_.topic_id)

    writer.name("messages")
    nullableListOfMessageAdapter.toJson(writer, value_.messages)

    writer.name("pagination")
    nullablePaginationAdapter.toJson(writer, value_.pagination)

    writer.name("error")
    nullableStringAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}
