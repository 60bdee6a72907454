/*
 * Converts SearchResponse to and from JSON objects. Reading walks the object once and stores each
 * known key in a nullable local. Options makes selectName return the key's index, and each value
 * goes to a typed adapter fetched once from Moshi. The data class is built only after endObject.
 * Writing emits all four keys in a fixed order.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for SearchResponse.
 */
class SearchResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SearchResponse>() {
    /**
     * Key order fixes the indices that the when in fromJson matches on: 0 ok, 1 query, 2 results,
     * 3 error.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "query", "results", "error")
    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "ok")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "query")
    private val listOfTopicAdapter = moshi.adapter<List<Topic>>(Types.newParameterizedType(List::class.java, Topic::class.java), emptySet(), "results")

    override fun toString(): String = "GeneratedJsonAdapter(SearchResponse)"

    override fun toJson(writer: JsonWriter, value_: SearchResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok"); booleanAdapter.toJson(writer, value_.ok)
        writer.name("query"); stringAdapter.toJson(writer, value_.query)
        writer.name("results"); listOfTopicAdapter.toJson(writer, value_.results)
        writer.name("error"); stringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): SearchResponse? {
        var ok: Boolean? = null
        var query: String? = null
        var results: List<Topic>? = null
        var error: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for ok is rejected here, while a missing ok is caught
                // after the loop.
                0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
                1 -> query = stringAdapter.fromJson(reader)
                2 -> results = listOfTopicAdapter.fromJson(reader)
                3 -> error = stringAdapter.fromJson(reader)
                else -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return SearchResponse(
            ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
            query = query,
            results = results,
            error = error
        )
    }
}
