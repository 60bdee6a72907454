/*
 * Converts UpdateMessageRequest to and from JSON with Moshi, using one adapter for the required
 * message text and one for the optional delete_attachment number. Reading tracks in a one-bit mask
 * whether delete_attachment appeared. If it did not, the object is built through a cached
 * reflective defaults constructor.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UpdateMessageRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<UpdateMessageRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("message", "delete_attachment")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "delete_attachment")

  /**
   * Looked up on the first read that lacks delete_attachment and reused afterwards.
   */
  @Volatile
  private var constructorRef: Constructor<UpdateMessageRequest>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("UpdateMessageRequest").append(')') }

  override fun fromJson(reader: JsonReader): UpdateMessageRequest {
    var message: String? = null
    var delete_attachment: Int? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          message = stringAdapter.fromJson(reader)
          if (message == null) {
              throw Util.unexpectedNull("message", "message", reader)
          }
        }
        1 -> {
          delete_attachment = nullableIntAdapter.fromJson(reader)
          // Clearing bit 1 marks the key as present even when its value is JSON null, so an
          // explicit null still takes the direct path.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: with delete_attachment in the input, -1 with bit 1 cleared is 0xfffffffd and the
    // constructor is called directly. Without it the mask stays -1 and the defaults constructor
    // fills in null.
    if (mask0 == 0xfffffffd.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return UpdateMessageRequest(
          message = message ?: throw Util.missingProperty("message", "message", reader),
          delete_attachment = delete_attachment
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          UpdateMessageRequest::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // message is checked before the call, so a missing message key throws missingProperty
      // instead of reaching the constructor.
      return localConstructor.newInstance(
          message ?: throw Util.missingProperty("message", "message", reader),
          delete_attachment,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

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
