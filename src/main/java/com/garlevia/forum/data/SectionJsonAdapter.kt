/*
 * Converts Section to and from JSON. fromJson collects each known key into a nullable local and
 * rejects an explicit null for any field. After endObject it checks that id, name and order were
 * present before building the Section. toJson writes all four fields in order.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for Section, written by hand to match Moshi's codegen.
 *
 * A missing "categories" key leaves the constructor's default, emptyList().
 */
class SectionJsonAdapter(moshi: Moshi) : JsonAdapter<Section>() {

    /**
     * Indices here match the when branches below: 0 id, 1 name, 2 order, 3 categories.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "name", "order", "categories")

    /**
     * One Int adapter serves both id and order.
     */
    private val intAdapter = moshi.adapter<Int>(Int::class.java, emptySet(), "id")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "name")
    private val listOfCategoryAdapter =
        moshi.adapter<List<Category>>(Types.newParameterizedType(List::class.java, Category::class.java), emptySet(), "categories")

    override fun toString(): String = "GeneratedJsonAdapter(Section)"

    override fun fromJson(reader: JsonReader): Section? {
        var id: Int? = null
        var name: String? = null
        var order: Int? = null
        var categories: List<Category>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                2 -> order = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("order", "order", reader)
                // A "categories": null value throws here, unlike an absent key, which is allowed.
                3 -> categories = listOfCategoryAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("categories", "categories", reader)
                else -> {
                    // Unknown keys are dropped together with their values, nested objects
                    // included.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // From here on, categories is null only if the key never appeared, so
        // {"id":3,"name":"News","order":1} ends as Section(3, "News", 1) with an empty list.
        reader.endObject()

        // id, name and order are required
        val i = id ?: throw Util.missingProperty("id", "id", reader)
        // For {"id":3,"order":1} the id check passes and this line throws a missing-property error
        // for name.
        val n = name ?: throw Util.missingProperty("name", "name", reader)
        val o = order ?: throw Util.missingProperty("order", "order", reader)

        // Pass categories through when the JSON had them
        return if (categories != null) {
            Section(i, n, o, categories)
        } else {
            // Omit categories so the constructor's emptyList() default applies
            Section(i, n, o)
        }
    }

    /**
     * The categories list is always written, so an empty default still appears in the output.
     */
    override fun toJson(writer: JsonWriter, value_: Section?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id"); intAdapter.toJson(writer, value_.id)
        writer.name("name"); stringAdapter.toJson(writer, value_.name)
        writer.name("order"); intAdapter.toJson(writer, value_.order)
        writer.name("categories"); listOfCategoryAdapter.toJson(writer, value_.categories)
        writer.endObject()
    }
}
