/*
 * Converts JSON objects to and from UserTopicsResponse with Moshi, handling the keys ok, topics,
 * pagination and error. topics is read as a list of Topic through a parameterized adapter.
 * fromJson records in a bit mask which optional keys it saw. If all three appeared it calls the
 * constructor directly; otherwise it calls a cached reflective defaults constructor, so absent
 * fields get their null defaults. ok must be present and non-null, and toJson rejects a null
 * value.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserTopicsResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserTopicsResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "topics", "pagination",
      "error")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "ok")

  /**
   * Types.newParameterizedType builds List<Topic>, so Moshi resolves an element adapter for Topic
   * rather than an untyped list.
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

  /**
   * Capacity 40 matches GeneratedJsonAdapter(UserTopicsResponse): 21 + 18 + 1.
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("UserTopicsResponse").append(')') }

  override fun fromJson(reader: JsonReader): UserTopicsResponse {
    var ok: Boolean? = null
    var topics: List<Topic>? = null
    var pagination: Pagination? = null
    var error: String? = null
    // Bits 1, 2 and 3 stand for topics, pagination and error. Each is cleared when its key
    // appears, including as JSON null, while bit 0 stays set.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // ok
          ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)}
        1 -> {
          // topics
          topics = nullableListOfTopicAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // pagination
          pagination = nullablePaginationAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // error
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
    // 0xfffffff1 has bits 1 to 3 clear. Example: with only topics present the mask is 0xfffffffd,
    // so bits 2 and 3 remain set, this test fails, and pagination and error take their null
    // defaults.
    if (mask0 == 0xfffffff1.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return UserTopicsResponse(
          ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
          topics = topics,
          pagination = pagination,
          error = error
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    val localConstructor: Constructor<UserTopicsResponse> = this.constructorRef ?:
        UserTopicsResponse::class.java.getDeclaredConstructor(Boolean::class.java,
        List::class.java, Pagination::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The constructor found above takes the primary parameters with topics as the erased List
    // type, then the Int mask and the marker. The arguments here must follow that same order.
    return localConstructor.newInstance(
        ok ?: throw Util.missingProperty("ok", "ok", reader),
        topics,
        pagination,
        error,
        mask0,
        null
    )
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
