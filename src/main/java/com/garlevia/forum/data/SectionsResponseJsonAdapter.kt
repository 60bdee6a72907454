/*
 * Converts SectionsResponse to and from JSON. fromJson walks the object once, matching keys
 * through Options and keeping each decoded value in a local. It builds the response after
 * endObject. toJson writes ok, sections and error in that order. Only ok is required.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for SectionsResponse.
 */
class SectionsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SectionsResponse>() {
    /**
     * Key order sets the indices used below: 0 ok, 1 sections, 2 error.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "sections", "error")
    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "ok")
    private val listOfSectionAdapter =
        moshi.adapter<List<Section>>(Types.newParameterizedType(List::class.java, Section::class.java), emptySet(), "sections")
    /**
     * The only String field is error.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "error")

    override fun toString(): String = "GeneratedJsonAdapter(SectionsResponse)"

    /**
     * value_ must be non-null; nulls need the nullSafe wrapper named in the message.
     */
    override fun toJson(writer: JsonWriter, value_: SectionsResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok"); booleanAdapter.toJson(writer, value_.ok)
        writer.name("sections"); listOfSectionAdapter.toJson(writer, value_.sections)
        writer.name("error"); stringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): SectionsResponse? {
        var ok: Boolean? = null
        var sections: List<Section>? = null
        var error: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null ok throws at once, while an absent ok throws only when the response is
                // constructed.
                0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
                // sections and error may be null or absent, and both cases leave null, so
                // {"ok":false,"error":"x"} yields sections=null.
                1 -> sections = listOfSectionAdapter.fromJson(reader)
                2 -> error = stringAdapter.fromJson(reader)
                else -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        return SectionsResponse(ok ?: throw Util.missingProperty("ok", "ok", reader), sections, error)
    }
}
