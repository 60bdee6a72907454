/*
 * Reads and writes MeResponse as a JSON object with keys ok, user, error and code, using adapters
 * obtained from Moshi. fromJson clears a bit in mask0 for each optional key it reads. If all three
 * were read it builds the object directly; otherwise the defaults constructor, looked up once and
 * cached in constructorRef, fills the missing ones.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MeResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MeResponse>() {
    /**
     * selectName returns the index into this list, from 0 for ok to 3 for code, which the when
     * branches in fromJson depend on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "user", "error", "code")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "ok")

    private val nullableUserAdapter: JsonAdapter<User?> = moshi.adapter(User::class.java, emptySet(),
        "user")

    /**
     * This adapter serves both error and code.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "error")

    /**
     * This caches the reflective constructor lookup across calls, and it is volatile so other
     * threads see the stored value.
     */
    @Volatile
    private var constructorRef: Constructor<MeResponse>? = null

    /**
     * The capacity of 32 is the 21-character prefix, plus 10 for MeResponse, plus the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("MeResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): MeResponse {
        var ok: Boolean? = null
        var user: User? = null
        var error: String? = null
        var code: String? = null
        // mask0 starts as all ones, and reading user, error or code clears bit 1, 2 or 3, so each
        // set bit marks an absent key whose default is needed. Bit 0 stays set.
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
                    // An explicit null for ok throws here, while a missing ok throws
                    // missingProperty after the object ends.
                    ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok",
                            reader)
                }
                1 -> {
                    user = nullableUserAdapter.fromJson(reader)
                    // A JSON null still clears the bit, so the null read from the JSON is used
                    // rather than the declared default.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    code = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffff1 has exactly bits 1 to 3 cleared. For example, a body with only ok and user
        // gives 0xfffffffd, which fails this test.
        if (mask0 == 0xfffffff1.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return MeResponse(
                ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
                user = user,
                error = error,
                code = code
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<MeResponse> =
                this.constructorRef ?:
                MeResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                    User::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            // The defaults constructor receives the four values, then mask0 to pick which defaults
            // to apply, then a null marker.
            return localConstructor.newInstance(
                ok ?: throw Util.missingProperty("ok", "ok", reader),
                user,
                error,
                code,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: MeResponse?) {
        // Null input throws, so nullable writes need the nullSafe wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every name is written on each call, in the same order as options.
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("user")
        nullableUserAdapter.toJson(writer, value_.user)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.name("code")
        nullableStringAdapter.toJson(writer, value_.code)
        writer.endObject()
    }
}
