/*
 * Reads and writes MeResponse as a JSON object with keys ok, user, error and code, using adapters
 * taken from Moshi. fromJson skips unknown keys, requires a non-null ok, and tracks in a bit mask
 * which of user, error and code appeared. With all three present it calls the primary constructor;
 * otherwise a reflective constructor cached in constructorRef supplies the defaults. toJson always
 * emits all four keys in that order.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MeResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MeResponse>() {
    /**
     * The index selectName returns for each name picks the matching branch in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "user", "error", "code")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "ok")

    private val nullableUserAdapter: JsonAdapter<User?> = moshi.adapter(User::class.java,
        emptySet(), "user")

    /**
     * Shared by both error and code.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "error")

    @Volatile
    private var constructorRef: Constructor<MeResponse>? = null

    /**
     * 32 is the length of GeneratedJsonAdapter(MeResponse): 21 + 10 + 1.
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("MeResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): MeResponse {
        var ok: Boolean? = null
        var user: User? = null
        var error: String? = null
        var code: String? = null
        // Bit 0 stays set because ok has no default; bits 1 to 3 are cleared for user, error and
        // code whenever their key appears, null value or not.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok",
                            reader)
                }
                1 -> {
                    user = nullableUserAdapter.fromJson(reader)
                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (4.inv())
                }
                3 -> {
                    code = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (8.inv())
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFF1 is -1 minus 2, 4 and 8. For {"ok":false,"error":"e"} the mask is 0xFFFFFFFB,
        // so user and code take their defaults through the reflective constructor.
        if (mask0 == 0xFFFFFFF1.toInt()) {
            return MeResponse(
                ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
                user = user,
                error = error,
                code = code
            )
        }
        val localConstructor: Constructor<MeResponse> = constructorRef ?:
                MeResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                User::class.java, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    constructorRef = it
                }
        // The trailing null fills the marker parameter of the default constructor, after the mask.
        return localConstructor.newInstance(
            ok ?: throw Util.missingProperty("ok", "ok", reader),
            user,
            error,
            code,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: MeResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("user")
        nullableUserAdapter.toJson(writer, value_.user)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.name("code")
        nullableStringAdapter.toJson(writer, value_.code)
        writer.endObject()
    }
}
