/*
 * Converts JSON objects to and from UserTopicsResponse with one delegate adapter per key, reading
 * topics through an adapter for the parameterized type List<Topic>. fromJson gathers values into
 * locals while a bit mask tracks which of topics, pagination and error appeared. It then builds
 * the result directly or through a cached reflective defaults constructor. toJson writes the four
 * keys in declaration order.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserTopicsResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserTopicsResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ok",
      "topics",
      "pagination",
      "error")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "ok")

  /**
   * Requests an adapter for List<Topic> so each element is read and written as a Topic.
   */
  private val nullableListOfTopicAdapter: JsonAdapter<List<Topic>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Topic::class.java), emptySet(),
      "topics")

  private val nullablePaginationAdapter: JsonAdapter<Pagination?> =
      moshi.adapter(Pagination::class.java, emptySet(), "pagination")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "error")

  @Volatile
  private var constructorRef: Constructor<UserTopicsResponse>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("UserTopicsResponse").append(')') }

  override fun fromJson(reader: JsonReader): UserTopicsResponse {
    var ok: Boolean? = null
    var topics: List<Topic>? = null
    var pagination: Pagination? = null
    var error: String? = null
    // Bits 1, 2 and 3 belong to topics, pagination and error and are cleared when those keys
    // appear; bit 0 stands for ok and stays set.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A null ok throws at once; an absent ok throws only once the whole object has been
          // read.
          ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
        }
        1 -> {
          topics = nullableListOfTopicAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          pagination = nullablePaginationAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          error = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff1 means all three optional keys appeared; a response with only ok and error gives
    // 0xfffffff7 and goes through the defaults constructor, which sets topics and pagination to
    // null.
    if (mask0 == 0xfffffff1.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return UserTopicsResponse(
          ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
          topics = topics,
          pagination = pagination,
          error = error
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          UserTopicsResponse::class.java.getDeclaredConstructor(Boolean::class.java,
          List::class.java, Pagination::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // mask0 tells the constructor which arguments to replace with defaults; since every default
      // here is null, an absent key ends up null just as a passed null would.
      return localConstructor.newInstance(
          ok ?: throw Util.missingProperty("ok", "ok", reader),
          topics,
          pagination,
          error,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: UserTopicsResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)
    writer.name("topics")
    nullableListOfTopicAdapter.toJson(writer, value_.topics)
    writer.name("pagination")
    nullablePaginationAdapter.toJson(writer, value_.pagination)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}
