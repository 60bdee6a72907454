/*
 * Reads and writes GenericResponse as JSON with Moshi, matching keys through a prebuilt options
 * table. fromJson scans the object once and records in a bitmask which optional keys appeared.
 * When every key is present it calls the plain constructor; otherwise it calls the Kotlin defaults
 * constructor, so absent fields keep their declared defaults. toJson writes all three keys in a
 * fixed order, and ok is required in both directions.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GenericResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GenericResponse>() {
    /**
     * Key order fixes the indexes 0, 1 and 2 that selectName returns, and the when branches below
     * rely on them; reordering these strings without the branches would swap fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "error", "code")

    /**
     * This is a primitive boolean adapter, so a JSON null for ok is caught by the check below
     * rather than stored.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "ok")

    /**
     * error and code share this adapter because both are nullable strings.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "error")

    // Cached synthetic defaults constructor, used when optional fields are absent
    @Volatile
    private var constructorRef: Constructor<GenericResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(GenericResponse)"

    override fun fromJson(reader: JsonReader): GenericResponse {
        var ok: Boolean? = null
        var error: String? = null
        var code: String? = null
        // All bits start set, meaning "use the default". Each optional key that is seen clears its
        // own bit: bit 1 for error and bit 2 for code.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra server fields
                    // do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    ok = booleanAdapter.fromJson(reader)
                    // An explicit null for ok fails here, while a missing ok fails later at
                    // construction.
                    if (ok == null) {
                        throw Util.unexpectedNull("ok", "ok", reader)
                    }
                }
                1 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even when the value is JSON null, because an explicit
                    // null still replaces the default.
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    code = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
            }
        }
        reader.endObject()

        @Suppress("DEPRECATION")
        return if (mask0 == 0xfffffff9.toInt()) {
            GenericResponse(
                ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
                error = error,
                code = code,
            )
        } else {
            // Example: only error present leaves mask 0xfffffffd, so bit 2 makes code take its
            // default. Concurrent first calls may each look up the constructor, and the last one
            // stored wins.
            val localConstructor: Constructor<GenericResponse> = this.constructorRef
                ?: GenericResponse::class.java.getDeclaredConstructor(
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }
            // The mask is passed as the defaults bitmask and null fills the marker slot; ok must
            // still be non-null.
            localConstructor.newInstance(
                ok ?: throw Util.missingProperty("ok", "ok", reader),
                error,
                code,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: GenericResponse?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // ok, error and code are written in that order every time, and a null error or code goes
        // through the writer's null handling.
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.name("code")
        nullableStringAdapter.toJson(writer, value_.code)
        writer.endObject()
    }
}
