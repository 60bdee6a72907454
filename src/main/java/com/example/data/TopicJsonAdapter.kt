/*
 * Converts Topic objects to and from JSON objects for Moshi, reading fields by name and writing
 * all fifteen in a fixed order. fromJson gathers each value into a local and records in a bit mask
 * which defaulted fields appeared. After the closing brace it either calls the Topic constructor
 * directly or, if any defaulted field was absent, calls a reflectively found defaults constructor
 * that fills the gaps. That constructor is cached in constructorRef and reused by later calls, and
 * the field adapters built from the given Moshi serve both directions.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class TopicJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Topic>() {
  /**
   * The position of a name in this list is the index selectName returns, so the order must stay in
   * step with the branch numbers in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "id", "title", "category_id", "author_id", "author_name",
      "created_at", "updated_at", "is_pinned", "is_closed", "is_deleted", "messages_count",
      "last_reply_time", "last_reply_user", "can_edit", "can_reply")

  /**
   * One Int adapter serves id, category_id, author_id and messages_count; the name passed here
   * does not limit it to id.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "is_pinned")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "last_reply_time")

  /**
   * Built on the boxed Boolean type so it can carry null, matching the Boolean? parameters and the
   * boxed types in the constructor lookup below.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "can_edit")

  /**
   * Volatile so that a constructor cached by one thread is seen by the others.
   */
  @Volatile
  private var constructorRef: Constructor<Topic>? = null

  /**
   * The capacity 27 is the exact length of GeneratedJsonAdapter(Topic), which is 21 + 5 + 1
   * characters.
   */
  override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Topic").append(')')
  }

  override fun fromJson(reader: JsonReader): Topic {
    var id: Int? = null
    var title: String? = null
    var category_id: Int? = null
    var author_id: Int? = null
    var author_name: String? = null
    var created_at: String? = null
    var updated_at: String? = null
    // A non-null start matters on the reflective path, because an absent field's value is still
    // passed to a primitive parameter that cannot take null, and the constructor then ignores that
    // value because its mask bit is set.
    var is_pinned: Boolean? = false
    var is_closed: Boolean? = false
    var is_deleted: Boolean? = false
    var messages_count: Int? = 0
    var last_reply_time: String? = null
    var last_reply_user: String? = null
    // These start at null rather than Topic's false; when they are absent their mask bit stays
    // set, so the constructor still applies its own default.
    var can_edit: Boolean? = null
    var can_reply: Boolean? = null
    // mask0 starts with every bit set, and bit n stands for constructor parameter n; each
    // defaulted field clears its bit when read, so a bit still set means use the default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the field's index in options, or -1 for a name not listed; if a key
      // appears twice, the later value overwrites the earlier one.
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for a non-null field fails here at once, while a missing field
          // is only detected after endObject.
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
              reader)
        }
        2 -> {
          category_id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("category_id",
              "category_id", reader)
        }
        3 -> {
          author_id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("author_id",
              "author_id", reader)
        }
        4 -> {
          author_name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("author_name",
              "author_name", reader)
        }
        5 -> {
          created_at = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created_at",
              "created_at", reader)
        }
        6 -> {
          updated_at = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updated_at",
              "updated_at", reader)
        }
        7 -> {
          is_pinned = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("is_pinned",
              "is_pinned", reader)
          // is_pinned is parameter 7, so its bit is 0x80 (1 shl 7); the later defaulted fields
          // follow, up to 0x4000 for parameter 14.
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          is_closed = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("is_closed",
              "is_closed", reader)
          mask0 = mask0 and 0x100.inv()
        }
        9 -> {
          is_deleted = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("is_deleted",
              "is_deleted", reader)
          mask0 = mask0 and 0x200.inv()
        }
        10 -> {
          messages_count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "messages_count", "messages_count", reader)
          mask0 = mask0 and 0x400.inv()
        }
        11 -> {
          // Nullable fields accept JSON null without error and still clear their bit, so an
          // explicit null replaces the default.
          last_reply_time = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x800.inv()
        }
        12 -> {
          last_reply_user = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1000.inv()
        }
        13 -> {
          can_edit = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x2000.inv()
        }
        14 -> {
          can_reply = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x4000.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and the value keeps the reader on the next key, so unrecognised
          // fields are dropped without error.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffff807f is -1 with bits 7 to 14 (0x7f80) cleared, which happens only when all eight
    // defaulted fields were read. For example, a body that lacks only is_pinned leaves 0xffff80ff,
    // so the reflective branch runs.
    if (mask0 == 0xffff807f.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return Topic(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          title = title ?: throw Util.missingProperty("title", "title", reader),
          category_id = category_id ?: throw Util.missingProperty("category_id", "category_id",
              reader),
          author_id = author_id ?: throw Util.missingProperty("author_id", "author_id", reader),
          author_name = author_name ?: throw Util.missingProperty("author_name", "author_name",
              reader),
          created_at = created_at ?: throw Util.missingProperty("created_at", "created_at", reader),
          updated_at = updated_at ?: throw Util.missingProperty("updated_at", "updated_at", reader),
          is_pinned = is_pinned!!,
          is_closed = is_closed!!,
          is_deleted = is_deleted!!,
          messages_count = messages_count!!,
          last_reply_time = last_reply_time,
          last_reply_user = last_reply_user,
          can_edit = can_edit,
          can_reply = can_reply
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Topic> = this.constructorRef ?:
          Topic::class.java.getDeclaredConstructor(Int::class.java, String::class.java,
          Int::class.java, Int::class.java, String::class.java, String::class.java, String::class.java,
          Boolean::class.java, Boolean::class.java, Boolean::class.java, Int::class.java,
          String::class.java, String::class.java, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
          Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // The reflective lookup runs once, for the first object that lacks a defaulted field.
        this.constructorRef = it
      }
      // The arguments follow declaration order and are then followed by the mask, whose set bits
      // make the constructor substitute defaults, and by null for the marker parameter; a missing
      // required field throws before the call.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          title ?: throw Util.missingProperty("title", "title", reader),
          category_id ?: throw Util.missingProperty("category_id", "category_id", reader),
          author_id ?: throw Util.missingProperty("author_id", "author_id", reader),
          author_name ?: throw Util.missingProperty("author_name", "author_name", reader),
          created_at ?: throw Util.missingProperty("created_at", "created_at", reader),
          updated_at ?: throw Util.missingProperty("updated_at", "updated_at", reader),
          is_pinned,
          is_closed,
          is_deleted,
          messages_count,
          last_reply_time,
          last_reply_user,
          can_edit,
          can_reply,
          mask0,
          null
      )
    }
  }

  /**
   * Writes all fifteen names in declaration order, and refuses a null Topic rather than writing
   * JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: Topic?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("category_id")
    intAdapter.toJson(writer, value_.category_id)
    writer.name("author_id")
    intAdapter.toJson(writer, value_.author_id)
    writer.name("author_name")
    stringAdapter.toJson(writer, value_.author_name)
    writer.name("created_at")
    stringAdapter.toJson(writer, value_.created_at)
    writer.name("updated_at")
    stringAdapter.toJson(writer, value_.updated_at)
    writer.name("is_pinned")
    booleanAdapter.toJson(writer, value_.is_pinned)
    writer.name("is_closed")
    booleanAdapter.toJson(writer, value_.is_closed)
    writer.name("is_deleted")
    booleanAdapter.toJson(writer, value_.is_deleted)
    writer.name("messages_count")
    intAdapter.toJson(writer, value_.messages_count)
    writer.name("last_reply_time")
    nullableStringAdapter.toJson(writer, value_.last_reply_time)
    writer.name("last_reply_user")
    nullableStringAdapter.toJson(writer, value_.last_reply_user)
    writer.name("can_edit")
    nullableBooleanAdapter.toJson(writer, value_.can_edit)
    writer.name("can_reply")
    nullableBooleanAdapter.toJson(writer, value_.can_reply)
    writer.endObject()
  }
}
