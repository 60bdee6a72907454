/*
 * Converts LoginResponse to and from JSON objects keyed ok, token, user, error and code, handing
 * each value to an adapter obtained from the given Moshi instance. fromJson accepts keys in any
 * order, skips unknown ones, and records in a bit mask which optional keys were present. It then
 * calls the primary constructor directly, or a cached reflective constructor that fills absent
 * parameters with defaults. toJson writes all five keys in a fixed order.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LoginResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LoginResponse>() {
    /**
     * selectName returns indexes 0 to 4 in this order, and fromJson branches on them, so
     * reordering these names means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "token", "user", "error",
        "code")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "ok")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "token")

    private val nullableUserAdapter: JsonAdapter<User?> = moshi.adapter(User::class.java,
        emptySet(), "user")

    @Volatile
    private var constructorRef: Constructor<LoginResponse>? = null

    /**
     * Capacity 35 is the exact length of GeneratedJsonAdapter(LoginResponse): 21 + 13 + 1.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("LoginResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): LoginResponse {
        var ok: Boolean? = null
        var token: String? = null
        var user: User? = null
        var error: String? = null
        var code: String? = null
        // Starts with every bit set; bits 1 to 4 are cleared when token, user, error or code
        // appears, even with an explicit null, and each bit still set tells the default
        // constructor to use that parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit null for ok fails here, while a missing ok fails after the loop.
                    ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok",
                            reader)
                }
                1 -> {
                    token = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    user = nullableUserAdapter.fromJson(reader)
                    mask0 = mask0 and (4.inv())
                }
                3 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (8.inv())
                }
                4 -> {
                    code = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (16.inv())
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFE1 is -1 with bits 2, 4, 8 and 16 cleared, meaning all four optional keys were
        // seen. For {"ok":true,"token":"t"} the mask is 0xFFFFFFFD, so the reflective path runs.
        if (mask0 == 0xFFFFFFE1.toInt()) {
            return LoginResponse(
                ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
                token = token,
                user = user,
                error = error,
                code = code
            )
        }
        // The constructor is looked up once and cached, so later calls skip the reflection lookup.
        val localConstructor: Constructor<LoginResponse> = constructorRef ?:
                LoginResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                String::class.java, User::class.java, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    constructorRef = it
                }
        return localConstructor.newInstance(
            ok ?: throw Util.missingProperty("ok", "ok", reader),
            token,
            user,
            error,
            code,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: LoginResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("token")
        nullableStringAdapter.toJson(writer, value_.token)
        writer.name("user")
        nullableUserAdapter.toJson(writer, value_.user)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.name("code")
        nullableStringAdapter.toJson(writer, value_.code)
        writer.endObject()
    }
}
