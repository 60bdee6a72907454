/*
 * Converts Category to and from JSON through Moshi. fromJson reads keys in any order into nullable
 * locals plus a bit mask recording which optional count appeared. If both counts appeared, it
 * calls the primary constructor. Otherwise it calls Kotlin's default-argument constructor, found
 * by reflection and cached in constructorRef. toJson writes all six keys in declaration order.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CategoryJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Category>() {

    /**
     * Capacity 30 is the exact length of GeneratedJsonAdapter(Category): 21 + 8 + 1.
     */
    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("Category").append(')')
    }

    /**
     * Positions in this list are the indices selectName returns, matched by when branches 0 to 5
     * below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "section_id",
        "name", "order", "topics_count", "topics_total")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "name")

    /**
     * Boxed Integer adapter, so topics_count and topics_total accept JSON null rather than
     * failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "topics_count")

    /**
     * Filled the first time a category lacks either optional count, then reused.
     */
    @Volatile
    private var constructorRef: Constructor<Category>? = null

    override fun fromJson(reader: JsonReader): Category {
        reader.beginObject()
        // Required values stay null until read; one still null after the loop fails as a missing
        // property.
        var id: Int? = null
        var order: Int? = null
        var name: String? = null
        var topicsCount: Int? = null
        var topicsTotal: Int? = null
        // Bits of parameters that still need their default value
        var mask = -1
        var sectionId: Int? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = intAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    sectionId = intAdapter.fromJson(reader)
                    if (sectionId == null) {
                        throw Util.unexpectedNull("section_id", "section_id", reader)
                    }
                }
                2 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                }
                3 -> {
                    order = intAdapter.fromJson(reader)
                    if (order == null) {
                        throw Util.unexpectedNull("order", "order", reader)
                    }
                }
                4 -> {
                    // An explicit null also clears the bit and passes null directly, which matches
                    // the default.
                    topicsCount = nullableIntAdapter.fromJson(reader)
                    // Bit 4 (0x10) and bit 5 (0x20) correspond to the fifth and sixth constructor
                    // parameters.
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    topicsTotal = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0x20.inv()
                }
            }
        }
        reader.endObject()

        // With both counts present, mask is ~0x30. With only topics_count present, mask is ~0x10,
        // so the reflective path supplies null for topics_total.
        if (mask == 0x30.inv()) {
            return Category(id ?: throw Util.missingProperty("id", "id", reader),
                sectionId ?: throw Util.missingProperty("section_id", "section_id", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                order ?: throw Util.missingProperty("order", "order", reader),
                topicsCount,
                topicsTotal)
        } else {
            // Signature of the synthetic defaults constructor: the six properties with the counts
            // boxed, then the int mask and a marker parameter.
            val localConstructor: Constructor<Category> = this.constructorRef
                ?: Category::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }

            // For each bit still set in mask, the constructor uses the default null instead of the
            // passed value; the trailing null fills the marker slot.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                sectionId ?: throw Util.missingProperty("section_id", "section_id", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                order ?: throw Util.missingProperty("order", "order", reader),
                topicsCount,
                topicsTotal,
                mask, null
            )
        }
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
        // Both counts go through the nullable adapter, so a null count reaches the writer as a
        // null value.
        nullableIntAdapter.toJson(writer, value_.topics_count)

        writer.name("topics_total")
        nullableIntAdapter.toJson(writer, value_.topics_total)
        writer.endObject()
    }
}
