/*
 * Reads and writes ReplyResponse as a JSON object with the keys ok, message and error. fromJson
 * clears one mask bit for each optional key it meets. It calls the ordinary constructor only when
 * both optional keys were present. In every other case it uses a defaults constructor, found once
 * by reflection and kept in constructorRef. ok must be present and non-null.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ReplyResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ReplyResponse>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("ok", "message", "error")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "ok")
    private val nullableMessageAdapter: JsonAdapter<Message?> =
        moshi.adapter(Message::class.java, emptySet(), "message")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "error")

    /**
     * This field is filled by the first fromJson call that needs defaults and reused after that.
     * Because it is volatile, a stored value is visible to every thread.
     */
    @Volatile
    private var constructorRef: Constructor<ReplyResponse>? = null

    /**
     * The capacity 35 is the final length: 21 characters for the prefix, 13 for the type name and
     * 1 for the parenthesis.
     */
    @Suppress("DEPRECATION")
    override fun toString(): String = StringBuilder(35)
        .append("GeneratedJsonAdapter(").append("ReplyResponse").append(')')
        .toString()

    override fun fromJson(reader: JsonReader): ReplyResponse {
        var ok: Boolean? = null
        var message: Message? = null
        var error: String? = null
        // Bit 1 tracks message and bit 2 tracks error. A set bit means that parameter takes its
        // default.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for ok is rejected here, while an absent ok is only detected
                    // after the object closes.
                    ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "ok", "ok", reader
                    )
                }
                1 -> {
                    message = nullableMessageAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    // An explicit null clears the bit just as a real value does, so null is used
                    // as a supplied value and not as the default.
                    error = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                -1 -> {
                    // Unknown keys are dropped. The name must be skipped before the value because
                    // selectName did not consume it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with bits 1 and 2 cleared is -7. Both optional keys appeared, so no defaults are
        // needed.
        if (mask == -7) {
            return ReplyResponse(
                ok ?: throw Util.missingProperty("ok", "ok", reader),
                message,
                error
            )
        } else {
            // Synthetic defaults constructor: (ok, message, error, mask, marker)
            val localConstructor: Constructor<ReplyResponse> = this.constructorRef
                ?: ReplyResponse::class.java.getDeclaredConstructor(
                    Boolean::class.javaPrimitiveType,
                    Message::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Example: {"ok":false,"error":"x"} clears only bit 2, which gives a mask of -5, so
            // message takes its default and error is "x". With only ok present, the mask stays -1
            // and both fields take their defaults.
            return localConstructor.newInstance(
                ok ?: throw Util.missingProperty("ok", "ok", reader),
                message,
                error,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ReplyResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        // All three keys are written in a fixed order, and a null message or error is handed to
        // its nullable adapter.
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("message")
        nullableMessageAdapter.toJson(writer, value_.message)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
