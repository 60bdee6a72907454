/*
 * Converts GenericResponse to and from JSON by streaming tokens. fromJson matches keys against a
 * fixed name list and refuses a null or absent ok. It records in a bit mask which optional fields
 * were read, then builds the object with the primary constructor when both appeared. Otherwise it
 * uses the default-argument constructor, found by reflection once and cached for reuse. toJson
 * writes the three keys in fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GenericResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GenericResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "error", "code")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java, emptySet(), "ok"
    )
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(), "error"
    )

    @Volatile
    private var constructorRef: Constructor<GenericResponse>? = null

    override fun fromJson(reader: JsonReader): GenericResponse {
        var ok: Boolean? = null
        var error: String? = null
        var code: String? = null
        // Each cleared bit marks a field that was read: bit value 2 for error, 4 for code. With
        // only error present the mask is -1 and not 2, which is -3, so the constructor keeps
        // code's default of null.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Indices follow the order given to options; -1 means a key not in the list, whose
            // name and value are skipped so extra fields do not fail parsing.
            when (reader.selectName(options)) {
                0 -> {
                    ok = booleanAdapter.fromJson(reader)
                    if (ok == null) {
                        throw Util.unexpectedNull("ok", "ok", reader)
                    }
                }
                1 -> {
                    // An explicit JSON null is accepted here and still clears the bit, giving the
                    // same null as the default.
                    error = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    code = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All optional fields were present: call the primary constructor directly.
        if (mask == -7) {
            if (ok == null) {
                throw Util.missingProperty("ok", "ok", reader)
            }
            return GenericResponse(
                ok = ok,
                error = error,
                code = code
            )
        }
        // Some optional fields were absent: use the synthetic default-argument
        // constructor, which substitutes defaults for the masked bits.
        var localConstructor = constructorRef
        if (localConstructor == null) {
            // The parameter list is the three fields, then the int mask and the marker type,
            // matching Kotlin's default-argument constructor.
            localConstructor = GenericResponse::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            this.constructorRef = localConstructor
        }
        if (ok == null) {
            throw Util.missingProperty("ok", "ok", reader)
        }
        return localConstructor.newInstance(ok, error, code, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: GenericResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value.ok)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value.error)
        writer.name("code")
        nullableStringAdapter.toJson(writer, value.code)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(37) {
            append("GeneratedJsonAdapter(").append("GenericResponse").append(')')
        }
    }
}
