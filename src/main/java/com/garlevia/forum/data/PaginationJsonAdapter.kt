/*
 * Converts a Pagination value to and from a JSON object with the int keys page, per_page, total
 * and total_pages. fromJson matches each key against the options table and stores its value in a
 * local. It builds the object only after the closing brace, so a key can be checked as missing
 * only once the whole object has been read. toJson always writes all four keys in a fixed order.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PaginationJsonAdapter(moshi: Moshi) : JsonAdapter<Pagination>() {

    /**
     * The position of each name matters, because selectName returns that index and the index picks
     * the branch in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("page", "per_page", "total", "total_pages")

    /**
     * One int adapter is shared by all four fields.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "page")

    @Suppress("DEPRECATION")
    override fun toString(): String = StringBuilder(32)
        .append("GeneratedJsonAdapter(").append("Pagination").append(')')
        .toString()

    override fun fromJson(reader: JsonReader): Pagination {
        var page: Int? = null
        var perPage: Int? = null
        var total: Int? = null
        var totalPages: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A null from the int adapter becomes an unexpectedNull error naming the key,
                    // so a present key can never leave its field unset.
                    page = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "page", "page", reader
                    )
                }
                1 -> {
                    perPage = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "per_page", "per_page", reader
                    )
                }
                2 -> {
                    total = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "total", "total", reader
                    )
                }
                3 -> {
                    totalPages = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "total_pages", "total_pages", reader
                    )
                }
                -1 -> {
                    // selectName does not consume a name it cannot match, so the name must be
                    // skipped before its value, and unknown keys are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that appears twice keeps its last value, and any key never seen raises
        // missingProperty here.
        return Pagination(
            page = page ?: throw Util.missingProperty("page", "page", reader),
            per_page = perPage ?: throw Util.missingProperty("per_page", "per_page", reader),
            total = total ?: throw Util.missingProperty("total", "total", reader),
            total_pages = totalPages ?: throw Util.missingProperty("total_pages", "total_pages", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Pagination?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("page")
        intAdapter.toJson(writer, value_.page)
        writer.name("per_page")
        intAdapter.toJson(writer, value_.per_page)
        writer.name("total")
        intAdapter.toJson(writer, value_.total)
        writer.name("total_pages")
        intAdapter.toJson(writer, value_.total_pages)
        writer.endObject()
    }
}
