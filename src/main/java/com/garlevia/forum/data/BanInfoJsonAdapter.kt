/*
 * Converts BanInfo to and from JSON through Moshi, handing each value to int, String and boolean
 * adapters fetched once at construction. fromJson gathers keys in any order into nullable locals.
 * It then builds the result through the primary constructor when is_permanent was present,
 * otherwise through Kotlin's default-argument constructor, found by reflection and cached in
 * constructorRef. toJson writes the five keys in a fixed order.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BanInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BanInfo>() {
    /**
     * Set the first time the defaults constructor is needed and reused afterwards; volatile so a
     * value stored by one thread is seen by others.
     */
    @Volatile
    private var constructorRef: Constructor<BanInfo>? = null
    /**
     * Capacity 29 equals the result's length, GeneratedJsonAdapter(BanInfo): 21 + 7 + 1
     * characters.
     */
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("BanInfo").append(')')
    }

    /**
     * selectName returns a key's position in this list, so this order must match the when branches
     * 0 to 4 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "type_name", "reason",
        "until", "is_permanent")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "type_name")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "is_permanent")

    override fun fromJson(reader: JsonReader): BanInfo {
        reader.beginObject()
        // A null here means not yet seen; any required value still null after the loop fails as a
        // missing property.
        var type: Int? = null
        var typeName: String? = null
        var reason: String? = null
        var until: String? = null
        var isPermanent: Boolean = false
        // Bits of parameters that still need their default value
        var mask = -1
        while (reader.hasNext()) {
            // Unknown keys give -1 and are skipped together with their value, so extra fields do
            // not break parsing.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    type = intAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                }
                1 -> {
                    typeName = stringAdapter.fromJson(reader)
                    if (typeName == null) {
                        throw Util.unexpectedNull("type_name", "type_name", reader)
                    }
                }
                2 -> {
                    reason = stringAdapter.fromJson(reader)
                    if (reason == null) {
                        throw Util.unexpectedNull("reason", "reason", reader)
                    }
                }
                3 -> {
                    until = stringAdapter.fromJson(reader)
                    if (until == null) {
                        throw Util.unexpectedNull("until", "until", reader)
                    }
                }
                4 -> {
                    isPermanent = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("is_permanent", "is_permanent", reader)
                    // Clearing bit 4 (0x10, the fifth constructor parameter) marks is_permanent as
                    // supplied.
                    mask = mask and 0x10.inv()
                }
            }
        }
        reader.endObject()
        // If is_permanent was read, mask is exactly ~0x10 and the plain constructor runs; if
        // absent, mask stays -1 and the reflective path is taken.
        if (mask == 0x10.inv()) {
            return BanInfo(
                type = type ?: throw Util.missingProperty("type", "type", reader),
                type_name = typeName ?: throw Util.missingProperty("type_name",
                    "type_name", reader),
                reason = reason ?: throw Util.missingProperty("reason", "reason",
                    reader),
                until = until ?: throw Util.missingProperty("until", "until", reader),
                is_permanent = isPermanent
            )
        } else {
            // Kotlin's synthetic constructor for default arguments takes the five properties, then
            // the int mask and a marker parameter.
            val localConstructor: Constructor<BanInfo> = this.constructorRef
                ?: BanInfo::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                        String::class.java, String::class.java, String::class.java,
                    Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Because bit 0x10 is still set in mask, this constructor ignores the passed
            // isPermanent and uses the default false; null fills the marker slot.
            return localConstructor.newInstance(
                type ?: throw Util.missingProperty("type", "type", reader),
                typeName ?: throw Util.missingProperty("type_name", "type_name",
                    reader),
                reason ?: throw Util.missingProperty("reason", "reason", reader),
                until ?: throw Util.missingProperty("until", "until", reader),
                isPermanent,
                mask, null
            )
        }
    }

    /**
     * Rejects a null value instead of writing JSON null; every key, including is_permanent when
     * false, is written.
     */
    override fun toJson(writer: JsonWriter, value_: BanInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        intAdapter.toJson(writer, value_.type)
        writer.name("type_name")
        stringAdapter.toJson(writer, value_.type_name)
        writer.name("reason")
        stringAdapter.toJson(writer, value_.reason)
        writer.name("until")
        stringAdapter.toJson(writer, value_.until)
        writer.name("is_permanent")
        booleanAdapter.toJson(writer, value_.is_permanent)
        writer.endObject()
    }
}
