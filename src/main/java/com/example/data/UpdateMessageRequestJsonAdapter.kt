/*
 * Converts UpdateMessageRequest to and from JSON, with message required and delete_attachment
 * optional. fromJson records whether delete_attachment appeared. If it did, fromJson calls the
 * normal constructor; otherwise it calls the synthetic defaults constructor through reflection,
 * cached in constructorRef, so the declared default applies.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UpdateMessageRequestJsonAdapter(moshi: Moshi) : JsonAdapter<UpdateMessageRequest>() {
  @Volatile
  private var constructorRef: Constructor<UpdateMessageRequest>? = null

  /**
   * In selectName, message maps to 0 and delete_attachment maps to 1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("message", "delete_attachment")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  /**
   * javaObjectType selects the boxed Integer adapter, so a JSON null is accepted and yields null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "delete_attachment")

  /**
   * 42 is the length of GeneratedJsonAdapter(UpdateMessageRequest).
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("UpdateMessageRequest").append(')') }

  override fun fromJson(reader: JsonReader): UpdateMessageRequest {
    var message: String? = null
    var delete_attachment: Int? = null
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
          message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "message", reader)
        }
        1 -> {
          delete_attachment = nullableIntAdapter.fromJson(reader)
          // Only one parameter has a default, so assigning the value with bit 1 cleared is the
          // same as clearing that bit. A JSON null still counts as present.
          mask0 = 0xfffffffd.toInt()
        }
      }
    }
    reader.endObject()
    // If delete_attachment was absent, mask0 stays -1 and bit 1 stays set, so the reflective call
    // below substitutes the default null.
    if (mask0 == 0xfffffffd.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return UpdateMessageRequest(
        message = message ?: throw Util.missingProperty("message", "message", reader),
        delete_attachment = delete_attachment
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      return (this.constructorRef ?: UpdateMessageRequest::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }).newInstance(
              message ?: throw Util.missingProperty("message", "message", reader),
              delete_attachment,
              mask0,
          null
      )
    }
  }

  /**
   * Writes both keys in declaration order, and a null delete_attachment is left to the writer's
   * null handling.
   */
  override fun toJson(writer: JsonWriter, value_: UpdateMessageRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("delete_attachment")
    nullableIntAdapter.toJson(writer, value_.delete_attachment)
    writer.endObject()
  }
}
