/*
 * Converts TopicResponse to and from JSON with Moshi, handing each field to an adapter taken from
 * the Moshi instance at construction. fromJson accepts keys in any order, skips unknown ones, and
 * records in a bitmask which defaulted fields appeared. When all four appear it calls the normal
 * constructor; otherwise it calls Kotlin's synthetic defaults constructor through reflection,
 * cached in constructorRef. toJson writes all five keys in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TopicResponseJsonAdapter(moshi: Moshi) : JsonAdapter<TopicResponse>() {
  @Volatile
  private var constructorRef: Constructor<TopicResponse>? = null

  /**
   * The order here fixes the index that selectName returns below: ok is 0, error is 4.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "topic", "messages",
      "pagination", "error")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "ok")

  private val nullableTopicAdapter: JsonAdapter<Topic?> = moshi.adapter(Topic::class.java,
      emptySet(), "topic")

  private val nullableListOfMessageAdapter: JsonAdapter<List<Message>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Message::class.java), emptySet(),
      "messages")

  private val nullablePaginationAdapter: JsonAdapter<Pagination?> =
      moshi.adapter(Pagination::class.java, emptySet(), "pagination")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "error")

  /**
   * Capacity 35 equals the length of GeneratedJsonAdapter(TopicResponse), so the builder never has
   * to grow.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("TopicResponse").append(')') }

  override fun fromJson(reader: JsonReader): TopicResponse {
    var ok: Boolean? = null
    var topic: Topic? = null
    var messages: List<Message>? = null
    var pagination: Pagination? = null
    var error: String? = null
    // Bit n stands for constructor parameter n, and a set bit tells the defaults constructor to
    // use that parameter's default. Starting at -1 marks every parameter as defaulted until its
    // key is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // ok has no default, so an explicit JSON null fails here, while a missing key fails
          // later at the constructor call.
          ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
        }
        1 -> {
          topic = nullableTopicAdapter.fromJson(reader)
          // The bit is cleared even when the value is JSON null, so an explicit null is passed as
          // given rather than defaulted.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          messages = nullableListOfMessageAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          pagination = nullablePaginationAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          error = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffffe1 has bits 1 to 4 clear, meaning topic, messages, pagination and error were all
    // present. Example: a body with only ok and topic leaves mask0 at 0xfffffffd, so the
    // reflective branch runs and the other three take their null defaults.
    if (mask0 == 0xffffffe1.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TopicResponse(
        ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
        topic = topic,
        messages = messages,
        pagination = pagination,
        error = error
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      return (this.constructorRef ?: TopicResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          Topic::class.java, List::class.java, Pagination::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
          it }).newInstance(
              ok ?: throw Util.missingProperty("ok", "ok", reader),
              topic,
              messages,
              pagination,
              error,
              mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: TopicResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written, even for null fields, and whether nulls reach the output depends on
    // the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)
    writer.name("topic")
    nullableTopicAdapter.toJson(writer, value_.topic)
    writer.name("messages")
    nullableListOfMessageAdapter.toJson(writer, value_.messages)
    writer.name("pagination")
    nullablePaginationAdapter.toJson(writer, value_.pagination)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}
