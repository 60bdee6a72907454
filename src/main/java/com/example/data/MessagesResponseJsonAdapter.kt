/*
 * Moshi adapter for MessagesResponse, built on the same pattern as the Message adapter. Keys are
 * matched through options and values go to child adapters. A mask of the four optional keys then
 * picks the plain constructor or the reflective default-argument one. Only ok is required, and the
 * messages array is parsed element by element through Moshi's adapter for Message.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MessagesResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MessagesResponse>() {
    /**
     * This order sets indexes 0 to 4 for the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "topic_id",
        "messages", "pagination", "error")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "ok")

    /**
     * Uses the boxed Int type so that a null topic_id stays null instead of throwing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "topic_id")

    /**
     * The parameterized List<Message> type lets Moshi read the array and pass each element to its
     * Message adapter.
     */
    private val nullableListOfMessageAdapter: JsonAdapter<List<Message>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Message::class.java),
            emptySet(), "messages")

    private val nullablePaginationAdapter: JsonAdapter<Pagination?> =
            moshi.adapter(Pagination::class.java, emptySet(), "pagination")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "error")

    @Volatile
    private var constructorRef: Constructor<MessagesResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(MessagesResponse)"

    override fun fromJson(reader: JsonReader): MessagesResponse {
        var ok: Boolean? = null
        var topic_id: Int? = null
        var messages: List<Message>? = null
        var pagination: Pagination? = null
        var error: String? = null
        // Bits 1 to 4 match the positions of topic_id, messages, pagination and error. Each branch
        // clears its bit even when the value is null.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for ok throws here, while a missing ok throws later through
                    // missingProperty.
                    ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok",
                            "ok", reader)
                }

                1 -> {
                    topic_id = nullableIntAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }

                2 -> {
                    messages = nullableListOfMessageAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }

                3 -> {
                    pagination = nullablePaginationAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }

                4 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }
            }
        }
        reader.endObject()
        // -31 is -1 with 2+4+8+16 = 30 cleared, so all four optional keys were read. Example:
        // {"ok":true} leaves mask at -1 and takes the reflective branch, which fills the four
        // fields with their null defaults.
        if (mask == -31) {
            return MessagesResponse(
                ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
                topic_id = topic_id,
                messages = messages,
                pagination = pagination,
                error = error
            )
        } else {
            // The types must match MessagesResponse's constructor. A wrong type or order throws at
            // runtime, and the lookup is cached after the first call.
            val localConstructor = constructorRef ?: MessagesResponse::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType, Int::class.javaObjectType,
                List::class.java, Pagination::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also {
                constructorRef = it
            }
            // The mask tells the synthetic constructor which values to replace with defaults, and
            // the trailing null fills the marker slot.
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

    /**
     * Writes the five keys in options order. A null response is rejected, so nullable writes need
     * nullSafe().
     */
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
