/*
 * Reads and writes Section as a JSON object with the keys id, name, order and categories. Every
 * value must be non-null. Only categories may be left out, in which case it takes its default.
 * fromJson collects the values in any order, then builds the object directly when categories was
 * present, or through the cached default-argument constructor when it was absent. toJson writes
 * the fields back in declaration order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SectionJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Section>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "order", "categories")

    /**
     * One Int adapter serves both id and order.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "id")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")

    private val listOfCategoryAdapter: JsonAdapter<List<Category>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Category::class.java), emptySet(),
        "categories")

    @Volatile
    private var constructorRef: Constructor<Section>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Section)"

    override fun fromJson(reader: JsonReader): Section {
        var id: Int? = null
        var name: String? = null
        var order: Int? = null
        var categories: List<Category>? = null
        // Only bit 3 matters here, because categories is the sole parameter with a default
        // (emptyList()). The other bits stay set.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // id, name and order have no defaults. A JSON null for any of them fails at
                    // once; if a key is absent, construction fails after the loop.
                    id = intAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                }
                2 -> {
                    order = intAdapter.fromJson(reader)
                    if (order == null) {
                        throw Util.unexpectedNull("order", "order", reader)
                    }
                }
                3 -> {
                    categories = listOfCategoryAdapter.fromJson(reader)
                    if (categories == null) {
                        throw Util.unexpectedNull("categories", "categories", reader)
                    }
                    // The bit is cleared only after the null check, so a cleared bit guarantees
                    // that categories holds a list.
                    mask = mask and 0xfffffff7.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The mask equals 0xfffffff7 only when categories appeared, which is why categories!!
        // below cannot throw.
        if (mask == 0xfffffff7.toInt()) {
            return Section(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                order = order ?: throw Util.missingProperty("order", "order", reader),
                categories = categories!!
            )
        } else {
            // If categories was absent, the mask is still -1, and this constructor fills
            // categories with emptyList(). A race between threads only repeats the lookup.
            val localConstructor = constructorRef ?:
                    Section::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                            String::class.java, Int::class.javaPrimitiveType,
                            List::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        constructorRef = it
                    }
            // The argument order must match the parameter types above: four values, then the mask,
            // then null for the marker.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                order ?: throw Util.missingProperty("order", "order", reader),
                categories,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Section?) {
        // A null Section is refused; wrapping the adapter with nullSafe is the way to write null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("order")
        intAdapter.toJson(writer, value_.order)
        writer.name("categories")
        listOfCategoryAdapter.toJson(writer, value_.categories)
        writer.endObject()
    }
}
