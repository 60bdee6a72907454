/*
 * Converts CreateTopicResponse to and from JSON with Moshi. fromJson reads keys in any order and
 * clears a mask bit when topic or error appears. If both appeared, it calls the constructor
 * directly. Otherwise it reflectively calls the defaults constructor, which fills each absent
 * field with its default. ok is required and cannot be null. toJson always writes all three names.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CreateTopicResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CreateTopicResponse>() {
    /**
     * These indexes match the when branches below, and -1 means a name is not in the list.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "topic", "error")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "ok")

    private val nullableTopicAdapter: JsonAdapter<Topic?> = moshi.adapter(Topic::class.java,
            emptySet(), "topic")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "error")

    /**
     * Holds the defaults constructor after the first lookup, so later partial responses skip
     * reflection.
     */
    @Volatile
    private var constructorRef: Constructor<CreateTopicResponse>? = null

    /**
     * The capacity 41 is the exact length of "GeneratedJsonAdapter(CreateTopicResponse)": 21 + 19
     * + 1.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("CreateTopicResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): CreateTopicResponse? {
        var ok: Boolean? = null
        var topic: Topic? = null
        var error: String? = null
        // Bit 1 stands for topic and bit 2 for error. Both start set, meaning absent.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for ok throws, because the field is a primitive Boolean with no
                // default.
                0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
                1 -> {
                    topic = nullableTopicAdapter.fromJson(reader)
                    // Clears bit 1 (0x2) even for an explicit null, so the null is kept rather
                    // than replaced by the default.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffff9 is -1 with bits 1 and 2 cleared. With only "ok" and "topic" present, the mask
        // is 0xfffffffd, so the reflective branch runs and error takes its default.
        if (mask0 == 0xfffffff9.toInt()) {
            return CreateTopicResponse(
                    ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
                    topic = topic,
                    error = error
            )
        } else {
            // The parameter list must match the defaults constructor exactly: the three fields,
            // the Int mask, and the marker type.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<CreateTopicResponse> =
                this.constructorRef ?: CreateTopicResponse::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType, Topic::class.java,
                String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
            // The mask goes in as the Int argument, and the marker argument is always null.
            return localConstructor.newInstance(
                ok ?: throw Util.missingProperty("ok", "ok", reader),
                topic,
                error,
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    /**
     * A null value throws instead of writing JSON null. Callers wrap with nullSafe() to allow
     * nulls.
     */
    override fun toJson(writer: JsonWriter, value_: CreateTopicResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("topic")
        nullableTopicAdapter.toJson(writer, value_.topic)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
