/*
 * Converts CategoryResponse objects to and from JSON with Moshi, passing each field's value to a
 * per-type adapter fetched once from the Moshi instance. fromJson reads the keys in any order into
 * locals and clears a mask bit for each optional field it sees. If all five optional fields
 * appeared, it calls the constructor directly. Otherwise it reflectively calls the defaults
 * constructor with the mask, so each absent field gets its declared default. toJson writes all six
 * names in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Field order in options fixes the selectName indexes below. Each field's mask bit
 * matches its constructor position: ok is bit 0, category is bit 1, and so on up to error at bit
 * 5.
 */
class CategoryResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CategoryResponse>() {
    /**
     * selectName returns -1 for any name not in this list, which the read loop then skips.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "category", "pinned",
            "topics", "pagination", "error")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "ok")

    private val nullableCategoryAdapter: JsonAdapter<Category?> = moshi.adapter(Category::class.java,
            emptySet(), "category")

    /**
     * pinned and topics share this one adapter because both are List<Topic>?.
     */
    private val nullableListOfTopicAdapter: JsonAdapter<List<Topic>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Topic::class.java),
            emptySet(), "pinned")

    private val nullablePaginationAdapter: JsonAdapter<Pagination?> = moshi.adapter(Pagination::class.java,
            emptySet(), "pagination")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "error")

    @Volatile
    private var constructorRef: Constructor<CategoryResponse>? = null

    /**
     * The capacity 38 is the exact length of "GeneratedJsonAdapter(CategoryResponse)": 21 + 16 +
     * 1.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("CategoryResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): CategoryResponse? {
        var ok: Boolean? = null
        var category: Category? = null
        var pinned: List<Topic>? = null
        var topics: List<Topic>? = null
        var pagination: Pagination? = null
        var error: String? = null
        // Starts as all ones, meaning every optional field is treated as absent until it is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // input do not fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }
                // ok is a primitive Boolean, so an explicit JSON null is an error here rather than
                // a missing value. Its bit 0 is never cleared.
                0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok",
                        reader)
                1 -> {
                    category = nullableCategoryAdapter.fromJson(reader)
                    // The bit is cleared even when the value read is JSON null, so an explicit
                    // null replaces the default instead of falling back to it.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    pinned = nullableListOfTopicAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    topics = nullableListOfTopicAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    pagination = nullablePaginationAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffffc1 is -1 with bits 1 to 5 cleared, so equality means every optional key
        // appeared. For example, with only "ok" and "topics" present, the mask is 0xfffffff7 and
        // the reflective branch runs.
        if (mask0 == 0xffffffc1.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return CategoryResponse(
                    ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
                    category = category,
                    pinned = pinned,
                    topics = topics,
                    pagination = pagination,
                    error = error
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor (includes all arguments)
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<CategoryResponse> =
                this.constructorRef ?: CategoryResponse::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType, Category::class.java,
                List::class.java, List::class.java, Pagination::class.java,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
            // Each bit still set in mask0 tells the defaults constructor to use that parameter's
            // default. The trailing null fills the marker parameter. A missing "ok" still throws
            // first.
            return localConstructor.newInstance(
                ok ?: throw Util.missingProperty("ok", "ok", reader),
                category,
                pinned,
                topics,
                pagination,
                error,
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    /**
     * A null value throws here, so callers that need to write nulls must wrap this adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: CategoryResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("category")
        nullableCategoryAdapter.toJson(writer, value_.category)
        writer.name("pinned")
        nullableListOfTopicAdapter.toJson(writer, value_.pinned)
        writer.name("topics")
        nullableListOfTopicAdapter.toJson(writer, value_.topics)
        writer.name("pagination")
        nullablePaginationAdapter.toJson(writer, value_.pagination)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
