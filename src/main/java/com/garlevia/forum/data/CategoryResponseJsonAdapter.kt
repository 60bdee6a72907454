/*
 * Reads and writes CategoryResponse as a JSON object with Moshi, passing each field to a delegate
 * adapter taken from the Moshi instance at construction. fromJson accepts names in any order and
 * matches each by index against options. It keeps the last value seen for a repeated name, skips
 * unknown names, and builds the result only after the object closes. Only ok must be present and
 * non-null; the other five fields may be absent or null. toJson writes all six names in a fixed
 * order, passing null fields to their delegate adapters.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class CategoryResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CategoryResponse>() {
  /**
   * The order of names here fixes the index that selectName returns, so it must match the when
   * branches in fromJson: "topics" is 3 and "pagination" is 4.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("ok", "category", "pinned", "topics", "pagination", "error")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "ok")

  private val nullableCategoryAdapter: JsonAdapter<Category?> = moshi.adapter(Category::class.java,
      emptySet(), "category")

  /**
   * One adapter serves both pinned and topics, since both are List<Topic>?.
   */
  private val nullableListOfTopicAdapter: JsonAdapter<List<Topic>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Topic::class.java), emptySet(), "pinned")

  private val nullablePaginationAdapter: JsonAdapter<Pagination?> = moshi.adapter(Pagination::class.java, emptySet(), "pagination")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "error")

  override fun toString(): String = buildString(38) { append("GeneratedJsonAdapter(").append("CategoryResponse").append(')') }

  override fun fromJson(reader: JsonReader): CategoryResponse {
    var ok: Boolean? = null
    var category: Category? = null
    var pinned: List<Topic>? = null
    var topics: List<Topic>? = null
    var pagination: Pagination? = null
    var error: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for ok fails right away instead of being treated as missing.
        0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
        1 -> category = nullableCategoryAdapter.fromJson(reader)
        2 -> pinned = nullableListOfTopicAdapter.fromJson(reader)
        3 -> topics = nullableListOfTopicAdapter.fromJson(reader)
        4 -> pagination = nullablePaginationAdapter.fromJson(reader)
        5 -> error = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If ok never appeared, construction fails with a missing-property error; for example
    // {"topics":[]} throws, while {"ok":false} yields a response with every other field null.
    return CategoryResponse(
        ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
        category = category,
        pinned = pinned,
        topics = topics,
        pagination = pagination,
        error = error,
    )
  }

  override fun toJson(writer: JsonWriter, value: CategoryResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value.ok)
    writer.name("category")
    nullableCategoryAdapter.toJson(writer, value.category)
    writer.name("pinned")
    nullableListOfTopicAdapter.toJson(writer, value.pinned)
    writer.name("topics")
    nullableListOfTopicAdapter.toJson(writer, value.topics)
    writer.name("pagination")
    nullablePaginationAdapter.toJson(writer, value.pagination)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value.error)
    writer.endObject()
  }
}
