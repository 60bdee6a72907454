/*
 * Converts Topic objects to and from JSON with Moshi's streaming reader and writer. fromJson
 * matches keys against a fixed options table and reads each value through one of the adapter
 * fields. It also tracks in a bitmask which defaulted properties appeared. If all of them did, it
 * calls Topic's constructor directly. Otherwise it uses Kotlin's default-argument constructor,
 * found by reflection once and cached, so absent properties take their declared defaults.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TopicJsonAdapter(moshi: Moshi) : JsonAdapter<Topic>() {
    /**
     * Option indices 0 to 14 are the when branches in fromJson, so inserting or reordering a name
     * here shifts every branch and its mask bit.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "title", "category_id", "author_id", "author_name", "created_at", "updated_at",
        "is_pinned", "is_closed", "is_deleted", "messages_count", "last_reply_time", "last_reply_user",
        "can_edit", "can_reply"
    )
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "title")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "is_pinned")
    /**
     * Unlike the non-null adapters, whose null results fromJson turns into errors, these let a
     * JSON null through.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "last_reply_time")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "can_edit")

    // Synthetic constructor taking a default-value mask, looked up lazily
    @Volatile
    private var constructorRef: Constructor<Topic>? = null

    override fun toString() = "GeneratedJsonAdapter(Topic)"

    /**
     * A missing or null required key throws, and unknown keys are skipped. A repeated key keeps
     * its last value, since each branch overwrites its local.
     */
    override fun fromJson(reader: JsonReader): Topic? {
        var isPinned: Boolean? = false
        var messagesCount: Int? = 0
        reader.beginObject()
        var id: Int? = null
        // Bits are cleared for each defaulted parameter that was present in the JSON
        var mask0 = -1
        var isClosed: Boolean? = false
        var isDeleted: Boolean? = false
        var categoryId: Int? = null
        var authorId: Int? = null
        var title: String? = null
        var authorName: String? = null
        var createdAt: String? = null
        var updatedAt: String? = null
        var lastReplyTime: String? = null
        var lastReplyUser: String? = null
        // Unlike Topic's default of false these start null. When the key is absent the mask bit
        // stays set and the default constructor uses false, so that null never reaches the result.
        var canEdit: Boolean? = null
        var canReply: Boolean? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a required key throws here rather than at the missing-key check
                // below, so the two errors are told apart.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                2 -> categoryId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("category_id", "category_id", reader)
                3 -> authorId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("author_id", "author_id", reader)
                4 -> authorName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("author_name", "author_name", reader)
                5 -> createdAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created_at", "created_at", reader)
                6 -> updatedAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updated_at", "updated_at", reader)
                7 -> {
                    isPinned = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("is_pinned", "is_pinned", reader)
                    // Bit n stands for constructor parameter n: is_pinned is parameter 7, hence
                    // 0x80, and later branches clear 0x100 to 0x4000.
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    isClosed = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("is_closed", "is_closed", reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    isDeleted = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("is_deleted", "is_deleted", reader)
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    messagesCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("messages_count", "messages_count", reader)
                    mask0 = mask0 and 0x400.inv()
                }
                11 -> {
                    // There is no elvis here, so an explicit null is kept and its bit is still
                    // cleared; the property becomes null rather than its default.
                    lastReplyTime = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800.inv()
                }
                12 -> {
                    lastReplyUser = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1000.inv()
                }
                13 -> {
                    // Example: "can_edit": null gives can_edit = null, while omitting the key
                    // gives Topic's default false.
                    canEdit = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2000.inv()
                }
                14 -> {
                    canReply = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4000.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName leaves an unknown name unconsumed, so both the name and the value
                    // must be skipped to stay aligned.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // All defaulted parameters were present
        if (mask0 == -32641) {
            // Example: clearing all eight defaulted bits, 0x7F80 together, from -1 gives -32641.
            // Any other value, such as -32513 when only is_pinned is absent, takes the reflective
            // path below.
            return Topic(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                title = title ?: throw Util.missingProperty("title", "title", reader),
                category_id = categoryId ?: throw Util.missingProperty("category_id", "category_id", reader),
                author_id = authorId ?: throw Util.missingProperty("author_id", "author_id", reader),
                author_name = authorName ?: throw Util.missingProperty("author_name", "author_name", reader),
                created_at = createdAt ?: throw Util.missingProperty("created_at", "created_at", reader),
                updated_at = updatedAt ?: throw Util.missingProperty("updated_at", "updated_at", reader),
                is_pinned = isPinned!!,
                is_closed = isClosed!!,
                is_deleted = isDeleted!!,
                messages_count = messagesCount!!,
                last_reply_time = lastReplyTime,
                last_reply_user = lastReplyUser,
                can_edit = canEdit,
                can_reply = canReply
            )
        }

        // Parameter types are the fifteen properties in order, then the Int mask and the marker,
        // so this list must track Topic's constructor. A race on the volatile cache only repeats
        // the lookup.
        val localConstructor: Constructor<Topic> = this.constructorRef
            ?: Topic::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java,
                Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, String::class.java, String::class.java,
                Boolean::class.javaObjectType, Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }

        // Required values are checked as on the direct path. The mask tells the constructor which
        // of the eight defaulted arguments to replace, and the trailing null fills the marker
        // slot.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            title ?: throw Util.missingProperty("title", "title", reader),
            categoryId ?: throw Util.missingProperty("category_id", "category_id", reader),
            authorId ?: throw Util.missingProperty("author_id", "author_id", reader),
            authorName ?: throw Util.missingProperty("author_name", "author_name", reader),
            createdAt ?: throw Util.missingProperty("created_at", "created_at", reader),
            updatedAt ?: throw Util.missingProperty("updated_at", "updated_at", reader),
            isPinned,
            isClosed,
            isDeleted,
            messagesCount,
            lastReplyTime,
            lastReplyUser,
            canEdit,
            canReply,
            mask0,
            null
        )
    }

    /**
     * Writes all fifteen names in declaration order, so output read back by fromJson takes the
     * direct-constructor path when the writer keeps nulls.
     */
    override fun toJson(writer: JsonWriter, value: Topic?) {
        // Only a non-null Topic can be written; wrapping the adapter with nullSafe() would write a
        // JSON null instead.
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("category_id")
        intAdapter.toJson(writer, value.category_id)
        writer.name("author_id")
        intAdapter.toJson(writer, value.author_id)
        writer.name("author_name")
        stringAdapter.toJson(writer, value.author_name)
        writer.name("created_at")
        stringAdapter.toJson(writer, value.created_at)
        writer.name("updated_at")
        stringAdapter.toJson(writer, value.updated_at)
        writer.name("is_pinned")
        booleanAdapter.toJson(writer, value.is_pinned)
        writer.name("is_closed")
        booleanAdapter.toJson(writer, value.is_closed)
        writer.name("is_deleted")
        booleanAdapter.toJson(writer, value.is_deleted)
        writer.name("messages_count")
        intAdapter.toJson(writer, value.messages_count)
        writer.name("last_reply_time")
        // For a null value the writer emits null, or drops the name if it is set not to serialize
        // nulls.
        nullableStringAdapter.toJson(writer, value.last_reply_time)
        writer.name("last_reply_user")
        nullableStringAdapter.toJson(writer, value.last_reply_user)
        writer.name("can_edit")
        nullableBooleanAdapter.toJson(writer, value.can_edit)
        writer.name("can_reply")
        nullableBooleanAdapter.toJson(writer, value.can_reply)
        writer.endObject()
    }
}
