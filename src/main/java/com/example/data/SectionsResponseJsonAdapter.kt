/*
 * Reads and writes SectionsResponse as a JSON object with the keys ok, sections and error. Each
 * Section inside the list is decoded by the adapter Moshi supplies for that type. fromJson uses a
 * mask to track which optional keys appeared, then picks the plain or the default-argument
 * constructor. toJson emits all three keys.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SectionsResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SectionsResponse>() {
    /**
     * The positions of these keys are the indices tested in the when block of fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "sections", "error")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "ok")

    private val nullableListOfSectionAdapter: JsonAdapter<List<Section>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Section::class.java), emptySet(),
        "sections")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "error")

    @Volatile
    private var constructorRef: Constructor<SectionsResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(SectionsResponse)"

    override fun fromJson(reader: JsonReader): SectionsResponse {
        var ok: Boolean? = null
        var sections: List<Section>? = null
        var error: String? = null
        // Bit 1 is cleared when sections is read and bit 2 when error is read. Bit 0, for ok, has
        // no default and is never cleared.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    ok = booleanAdapter.fromJson(reader)
                    if (ok == null) {
                        // If ok is explicitly null, reading fails here; if ok is absent,
                        // missingProperty is thrown after the loop.
                        throw Util.unexpectedNull("ok", "ok", reader)
                    }
                }
                1 -> {
                    sections = nullableListOfSectionAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff9 is -1 with bits 1 and 2 cleared. A body holding only ok keeps the mask at -1,
        // takes the reflective path, and gets null for both sections and error.
        if (mask == 0xfffffff9.toInt()) {
            return SectionsResponse(
                ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
                sections = sections,
                error = error
            )
        } else {
            // The lookup result is cached, so the reflective search runs once per adapter unless
            // threads race.
            val localConstructor = constructorRef ?:
                    SectionsResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                            List::class.java, String::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        constructorRef = it
                    }
            // The mask is passed so that every parameter whose bit is still set receives its
            // declared default; the trailing null fills the marker slot.
            return localConstructor.newInstance(
                ok ?: throw Util.missingProperty("ok", "ok", reader),
                sections,
                error,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SectionsResponse?) {
        // Null input throws instead of producing JSON null; use nullSafe to allow it.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The keys are written in a fixed order regardless of the order they had on input.
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("sections")
        nullableListOfSectionAdapter.toJson(writer, value_.sections)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
