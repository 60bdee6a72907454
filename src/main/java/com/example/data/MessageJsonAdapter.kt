/*
 * Converts JSON objects to and from Message values for Moshi, with each key named as in the
 * Message constructor. fromJson reads the object once, matches keys through the options table and
 * hands each value to a child adapter that Moshi supplied at construction. Five keys are required
 * and six are optional. A bit mask records which optional keys appeared, and it decides whether
 * fromJson calls the Message constructor directly or calls Kotlin's synthetic default-argument
 * constructor by reflection. toJson writes all eleven keys back in a fixed order.
 */
package com.example.data

import com.garlevia.forum.data.ReplyTo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MessageJsonAdapter(moshi: Moshi) : JsonAdapter<Message>() {
    /**
     * Key order sets the index that selectName returns, so the when branches in fromJson must keep
     * the same numbering, or values go to the wrong field.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "topic_id",
        "author_id", "author", "reply_to", "text", "text_html", "created_at", "attachment",
        "can_edit", "can_delete")

    /**
     * One non-null Int adapter serves id, topic_id and author_id, and one String adapter later
     * serves text and created_at, so a JSON null for any of them throws.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    private val nullableUserAdapter: JsonAdapter<User?> = moshi.adapter(User::class.java,
        emptySet(), "author")

    private val nullableReplyToAdapter: JsonAdapter<ReplyTo?> =
            moshi.adapter(ReplyTo::class.java, emptySet(), "reply_to")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "text")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "text_html")

    private val nullableAttachmentAdapter: JsonAdapter<Attachment?> =
            moshi.adapter(Attachment::class.java, emptySet(), "attachment")

    /**
     * Uses the boxed Boolean type so a JSON null can come back as null; can_edit and can_delete
     * share it.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "can_edit")

    /**
     * Caches the reflective constructor lookup. Volatile makes a stored value visible to other
     * threads, and a race can at worst repeat the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Message>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Message)"

    /**
     * If a required key is absent it throws through missingProperty, and if its value is null it
     * throws through unexpectedNull. Unknown keys are skipped. When a key repeats, the later value
     * wins.
     */
    override fun fromJson(reader: JsonReader): Message {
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
        // Starts with all bits set. Each optional branch clears the bit at its parameter's
        // position: author 3, reply_to 4, text_html 6, attachment 8, can_edit 9, can_delete 10.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Consumes the unmatched name and its whole value, nested or not, so that the
                    // next hasNext sees the following key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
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
                    // The bit is cleared even when the value is null, so an explicit null reaches
                    // the constructor instead of the default.
                    mask = mask and 8.inv()
                }

                4 -> {
                    reply_to = nullableReplyToAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }

                5 -> {
                    text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text",
                            "text", reader)
                }

                6 -> {
                    text_html = nullableStringAdapter.fromJson(reader)
                    mask = mask and 64.inv()
                }

                7 -> {
                    created_at = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created_at",
                            "created_at", reader)
                }

                8 -> {
                    attachment = nullableAttachmentAdapter.fromJson(reader)
                    mask = mask and 256.inv()
                }

                9 -> {
                    can_edit = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 512.inv()
                }

                10 -> {
                    can_delete = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 1024.inv()
                }
            }
        }
        reader.endObject()
        // -1881 is -1 with 8+16+64+256+512+1024 = 1880 cleared, so all six optional keys were
        // read. Example: a body without author leaves bit 3 set, gives -1873 and takes the
        // reflective branch.
        if (mask == -1881) {
            return Message(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                topic_id = topic_id ?: throw Util.missingProperty("topic_id", "topic_id",
                        reader),
                author_id = author_id ?: throw Util.missingProperty("author_id", "author_id",
                        reader),
                author = author,
                reply_to = reply_to,
                text = text ?: throw Util.missingProperty("text", "text", reader),
                text_html = text_html,
                created_at = created_at ?: throw Util.missingProperty("created_at",
                        "created_at", reader),
                attachment = attachment,
                can_edit = can_edit,
                can_delete = can_delete
            )
        } else {
            // Parameter types follow the constructor order, then the Int mask and the marker type
            // of Kotlin's synthetic constructor. A mismatch makes getDeclaredConstructor throw
            // NoSuchMethodException.
            val localConstructor = constructorRef ?: Message::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, User::class.java, ReplyTo::class.java,
                String::class.java, String::class.java, String::class.java,
                Attachment::class.java, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also {
                constructorRef = it
            }
            // The synthetic constructor replaces values whose mask bit is still set with defaults,
            // and the trailing null fills the marker slot.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                topic_id ?: throw Util.missingProperty("topic_id", "topic_id", reader),
                author_id ?: throw Util.missingProperty("author_id", "author_id", reader),
                author,
                reply_to,
                text ?: throw Util.missingProperty("text", "text", reader),
                text_html,
                created_at ?: throw Util.missingProperty("created_at", "created_at",
                        reader),
                attachment,
                can_edit,
                can_delete,
                mask,
                null
            )
        }
    }

    /**
     * Writes every key in options order. A null Message is rejected, so callers that write nulls
     * must wrap the adapter with nullSafe().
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
