/*
 * Converts between JSON objects and Message values for Moshi. fromJson reads each known key
 * through a child adapter into a local and records in a bitmask which optional keys appeared. It
 * then builds the Message through its plain constructor or, if any optional key was absent,
 * through Kotlin's default-arguments constructor, found by reflection and cached in
 * constructorRef. A key's index in options, its mask bit and its constructor position are the same
 * number.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MessageJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Message>() {
  /**
   * selectName returns the index of a matched key here, which picks the when branch and, for
   * optional keys, the mask bit to clear.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "topic_id", "author_id", "author", "reply_to", "text", "text_html", "created_at", "attachment",
      "can_edit", "can_delete")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val nullableUserAdapter: JsonAdapter<User?> = moshi.adapter(User::class.java, emptySet(),
      "author")

  private val nullableReplyToAdapter: JsonAdapter<ReplyTo?> = moshi.adapter(ReplyTo::class.java,
      emptySet(), "reply_to")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "text")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "text_html")

  private val nullableAttachmentAdapter: JsonAdapter<Attachment?> =
      moshi.adapter(Attachment::class.java, emptySet(), "attachment")

  /**
   * Boxed Boolean type so null can be held; shared by can_edit and can_delete.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "can_edit")

  /**
   * Volatile so a constructor cached by one thread is visible to others.
   */
  @Volatile
  private var constructorRef: Constructor<Message>? = null

  /**
   * Capacity 29 is the exact length of GeneratedJsonAdapter(Message): 21 + 7 + 1 characters.
   */
  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Message").append(')') }

  override fun fromJson(reader: JsonReader): Message {
    reader.beginObject()
    // Locals start null so a required key that never appeared can be detected after the loop.
    var id: Int? = null
    var topic_id: Int? = null
    var author_id: Int? = null
    var author: User? = null
    var reply_to: ReplyTo? = null
    var text: String? = null
    var text_html: String? = null
    var created_at: String? = null
    var attachment: Attachment? = null
    var can_edit: Boolean? = null
    var can_delete: Boolean? = null
    // A cleared bit marks an optional property that was present in the JSON.
    var mask: Int = -1

    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A JSON null for a required key fails here with unexpectedNull; an absent key fails
            // only after the loop, with missingProperty.
            id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
            topic_id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("topic_id",
                      "topic_id", reader)
        }
        2 -> {
            author_id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("author_id",
                      "author_id", reader)
        }
        3 -> {
            author = nullableUserAdapter.fromJson(reader)
            // Bit 3 is author's constructor position; an explicit JSON null still clears it, so
            // null is passed rather than the default.
            mask = mask and 0xfffffff7.toInt()
          }
        4 -> {
            reply_to = nullableReplyToAdapter.fromJson(reader)
            mask = mask and 0xffffffef.toInt()
          }
        5 -> {
            text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text",
                      reader)
        }
        6 -> {
            text_html = nullableStringAdapter.fromJson(reader)
            mask = mask and 0xffffffbf.toInt()
          }
        7 -> {
            created_at = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created_at",
                      "created_at", reader)
        }
        8 -> {
            attachment = nullableAttachmentAdapter.fromJson(reader)
            mask = mask and 0xfffffeff.toInt()
          }
        9 -> {
            can_edit = nullableBooleanAdapter.fromJson(reader)
            mask = mask and 0xfffffdff.toInt()
          }
        10 -> {
            can_delete = nullableBooleanAdapter.fromJson(reader)
            mask = mask and 0xfffffbff.toInt()
          }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            // skipValue discards the whole value, nested objects and arrays included, so the loop
            // resumes at the next key.
            reader.skipValue()
          }
      }
    }
    // The whole object is consumed before any missing-property error is raised.
    reader.endObject()

    // 0xfffff8a7 is -1 with bits 3, 4, 6, 8, 9 and 10 cleared, so this path runs only when all six
    // optional keys appeared; bits of required properties and bits above 10 never change.
    if (mask == 0xfffff8a7.toInt()) {
      return Message(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        topic_id = topic_id ?: throw Util.missingProperty("topic_id", "topic_id", reader),
        author_id = author_id ?: throw Util.missingProperty("author_id", "author_id", reader),
        author = author,
        reply_to = reply_to,
        text = text ?: throw Util.missingProperty("text", "text", reader),
        text_html = text_html,
        created_at = created_at ?: throw Util.missingProperty("created_at", "created_at", reader),
        attachment = attachment,
        can_edit = can_edit,
        can_delete = can_delete
      )
    } else {
      // Example: a body lacking only attachment leaves bit 8 set, the mask is 0xfffff9a7, and this
      // constructor supplies attachment's default. Parameter types must follow Message's
      // constructor order, then the mask and the marker.
      val localConstructor: Constructor<Message> = this.constructorRef ?:
          Message::class.java.getDeclaredConstructor(
          Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType,
          User::class.java,
          ReplyTo::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          Attachment::class.java,
          Boolean::class.javaObjectType,
          Boolean::class.javaObjectType,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
      // Required values are still checked on this path; the trailing null fills the marker
      // parameter.
      return localConstructor.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        topic_id ?: throw Util.missingProperty("topic_id", "topic_id", reader),
        author_id ?: throw Util.missingProperty("author_id", "author_id", reader),
        author,
        reply_to,
        text ?: throw Util.missingProperty("text", "text", reader),
        text_html,
        created_at ?: throw Util.missingProperty("created_at", "created_at", reader),
        attachment,
        can_edit,
        can_delete,
        mask,
        null
      )
    }
  }

  /**
   * Every key is written, nullable ones included; whether null values reach the output depends on
   * the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: Message?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)

    writer.name("topic_id")
    intAdapter.toJson(writer, value_.topic_id)

    writer.name("author_id")
    intAdapter.toJson(writer, value_.author_id)

    writer.name("author")
    nullableUserAdapter.toJson(writer, value_.author)

    writer.name("reply_to")
    nullableReplyToAdapter.toJson(writer, value_.reply_to)

    writer.name("text")
    stringAdapter.toJson(writer, value_.text)

    writer.name("text_html")
    nullableStringAdapter.toJson(writer, value_.text_html)

    writer.name("created_at")
    stringAdapter.toJson(writer, value_.created_at)

    writer.name("attachment")
    nullableAttachmentAdapter.toJson(writer, value_.attachment)

    writer.name("can_edit")
    nullableBooleanAdapter.toJson(writer, value_.can_edit)

    writer.name("can_delete")
    nullableBooleanAdapter.toJson(writer, value_.can_delete)
    writer.endObject()
  }
}
