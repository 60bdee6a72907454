/*
 * Reads and writes SearchResponse as a JSON object with the keys ok, query, results and error,
 * passing each value to an adapter obtained from the Moshi instance. fromJson accepts keys in any
 * order and uses a bit mask to record which defaulted fields it saw. It then calls the plain
 * constructor, or the reflective default-argument constructor when some of those fields were
 * absent.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SearchResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SearchResponse>() {
    /**
     * selectName returns an index into this key list, so the when branches in fromJson must follow
     * this exact order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "query", "results", "error")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "ok")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "query")

    private val nullableListOfTopicAdapter: JsonAdapter<List<Topic>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Topic::class.java), emptySet(),
        "results")

    /**
     * Caches the reflective constructor lookup; if two threads race here, both only repeat the
     * lookup and store an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<SearchResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(SearchResponse)"

    override fun fromJson(reader: JsonReader): SearchResponse {
        var ok: Boolean? = null
        var query: String? = null
        var results: List<Topic>? = null
        var error: String? = null
        // The mask starts with every bit set. Bits 1, 2 and 3 belong to query, results and error
        // and are cleared when those keys are read. Bit 0 stays set because ok has no default.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    ok = booleanAdapter.fromJson(reader)
                    if (ok == null) {
                        // A JSON null for ok fails here; if ok is missing entirely, construction
                        // fails later with missingProperty.
                        throw Util.unexpectedNull("ok", "ok", reader)
                    }
                }
                1 -> {
                    query = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    results = nullableListOfTopicAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFF7.toInt()
                }
                -1 -> {
                    // Unknown keys are consumed together with their values, so the reader stays
                    // positioned at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFF1 is -1 with bits 1 to 3 cleared, so this branch runs only if query, results
        // and error all appeared. For example, a body without error leaves the mask at 0xFFFFFFF9.
        if (mask == 0xFFFFFFF1.toInt()) {
            return SearchResponse(
                ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
                query = query,
                results = results,
                error = error
            )
        } else {
            val localConstructor = constructorRef ?:
                    SearchResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                            String::class.java, List::class.java, String::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        constructorRef = it
                    }
            // The mask tells Kotlin's default-argument constructor which parameters get their
            // declared defaults. The trailing null fills its marker parameter.
            return localConstructor.newInstance(
                ok ?: throw Util.missingProperty("ok", "ok", reader),
                query,
                results,
                error,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SearchResponse?) {
        // Null is rejected here rather than written; the caller must wrap the adapter with
        // nullSafe to allow it.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All four keys are written in a fixed order, including the nullable ones.
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("query")
        nullableStringAdapter.toJson(writer, value_.query)
        writer.name("results")
        nullableListOfTopicAdapter.toJson(writer, value_.results)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
