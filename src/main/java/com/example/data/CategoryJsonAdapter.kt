/*
 * Converts Category to and from JSON objects through Moshi, using Int, String and nullable Int
 * adapters fetched once at construction. fromJson reads keys in any order, skips unknown ones and
 * lets a repeated key overwrite the earlier value. The fields id, section_id, name and order must
 * be present and non-null, and presence is checked once the object closes. The two topic counts
 * accept both absence and JSON null as null. toJson always writes all six names in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CategoryJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Category>() {
    /**
     * selectName returns positions in this list, and the when branches below match those positions
     * by number.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "section_id", "name",
        "order", "topics_count", "topics_total")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "name")

    /**
     * javaObjectType asks for the boxed Integer adapter, which can read and write JSON null
     * instead of rejecting it.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "topics_count")

    /**
     * Capacity 30 matches the result length: 21 for the prefix, 8 for Category and 1 for the
     * parenthesis.
     */
    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("Category").append(')')
    }

    override fun fromJson(reader: JsonReader): Category {
        var id: Int? = null
        var section_id: Int? = null
        var name: String? = null
        var order: Int? = null
        var topics_count: Int? = null
        var topics_total: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for any required field throws here at once, unlike a missing field,
                // which fails only after endObject.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> section_id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("section_id",
                    "section_id", reader)
                2 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                    "name", reader)
                3 -> order = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("order",
                    "order", reader)
                // There is no null check, so an explicit null clears any earlier value read for
                // this key.
                4 -> topics_count = nullableIntAdapter.fromJson(reader)
                5 -> topics_total = nullableIntAdapter.fromJson(reader)
                -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Category(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            section_id = section_id ?: throw Util.missingProperty("section_id", "section_id",
                reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            order = order ?: throw Util.missingProperty("order", "order", reader),
            topics_count = topics_count,
            topics_total = topics_total,
        )
    }

    override fun toJson(writer: JsonWriter, value_: Category?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("section_id")
        intAdapter.toJson(writer, value_.section_id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("order")
        intAdapter.toJson(writer, value_.order)
        writer.name("topics_count")
        nullableIntAdapter.toJson(writer, value_.topics_count)
        writer.name("topics_total")
        nullableIntAdapter.toJson(writer, value_.topics_total)
        writer.endObject()
    }
}
