/*
 * Reads and writes ReplyRequest as a JSON object with the keys message and reply_to. fromJson
 * records in a bit mask whether reply_to appeared. If it did, the ordinary constructor is called.
 * Otherwise a constructor that takes the mask is looked up by reflection, cached in
 * constructorRef, and left to apply the default. message is required on both paths.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ReplyRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ReplyRequest>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("message", "reply_to")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "message")
    /**
     * This adapter uses the object Int type, so a JSON null for reply_to comes back as null
     * instead of failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "reply_to")

    /**
     * It is volatile so that a constructor stored by one thread is visible to the others, and
     * later calls skip the reflective lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ReplyRequest>? = null

    /**
     * The capacity 34 is the exact length: 21 characters of prefix, 12 for the type name and 1 for
     * the closing parenthesis.
     */
    @Suppress("DEPRECATION")
    override fun toString(): String = StringBuilder(34)
        .append("GeneratedJsonAdapter(").append("ReplyRequest").append(')')
        .toString()

    override fun fromJson(reader: JsonReader): ReplyRequest {
        var message: String? = null
        var replyTo: Int? = null
        // Each set bit marks a parameter that should take its default. Starting at -1 marks all of
        // them, and bit 1 (0x2) belongs to reply_to.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "message", "message", reader
                    )
                }
                1 -> {
                    // An explicit JSON null still counts as present: the bit is cleared, and null
                    // is passed as a supplied value.
                    replyTo = nullableIntAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                -1 -> {
                    // Unknown keys are skipped name first, because selectName leaves an unmatched
                    // name unread.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with bit 1 cleared is -3. That means reply_to was given and the plain constructor is
        // enough.
        if (mask == -3) {
            return ReplyRequest(
                message ?: throw Util.missingProperty("message", "message", reader),
                replyTo
            )
        } else {
            // Synthetic defaults constructor: (message, reply_to, mask, marker)
            val localConstructor: Constructor<ReplyRequest> = this.constructorRef
                ?: ReplyRequest::class.java.getDeclaredConstructor(
                    String::class.java,
                    Int::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Example: {"message":"hi"} leaves the mask at -1, so this call receives ("hi", null,
            // -1, null) and reply_to takes its default. A missing message throws before the call
            // is made.
            return localConstructor.newInstance(
                message ?: throw Util.missingProperty("message", "message", reader),
                replyTo,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ReplyRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("message")
        // Both keys are always written. A null reply_to goes through the nullable adapter, and
        // whether it appears in the output depends on the writer's null setting.
        stringAdapter.toJson(writer, value_.message)
        writer.name("reply_to")
        nullableIntAdapter.toJson(writer, value_.reply_to)
        writer.endObject()
    }
}
