/*
 * Reads and writes LoginResponse as a JSON object with keys ok, token, user, error and code,
 * passing each value to an adapter taken from the Moshi instance. fromJson tracks in mask0 which
 * optional keys appeared. When all four appeared it calls the primary constructor. Otherwise it
 * passes the mask to the defaults constructor, whose lookup is cached in constructorRef.
 */
package com.example.data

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
     * The key order sets the indices that selectName returns in fromJson, from 0 for ok to 4 for
     * code, so reordering these keys means renumbering the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "token", "user", "error",
        "code")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "ok")

    /**
     * This single String adapter is shared by token, error and code.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "token")

    private val nullableUserAdapter: JsonAdapter<User?> = moshi.adapter(User::class.java, emptySet(),
        "user")

    /**
     * This holds the constructor after the first reflective lookup so that later reads skip
     * getDeclaredConstructor, and it is volatile so a value stored by one thread is visible to
     * others.
     */
    @Volatile
    private var constructorRef: Constructor<LoginResponse>? = null

    /**
     * The capacity of 35 is the 21 characters of the prefix, plus 13 for LoginResponse, plus the
     * closing parenthesis.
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
        // mask0 starts as all ones, and token, user, error and code each clear their own bit, 1 to
        // 4, when read, so a bit still set means that key was absent. Bit 0 for ok is never
        // cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An absent ok is reported after the loop by missingProperty, while an
                    // explicit JSON null fails here with unexpectedNull.
                    ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok",
                            reader)
                }
                1 -> {
                    token = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even when the value is JSON null, so an explicit null is
                    // kept instead of being replaced by the default.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    user = nullableUserAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    code = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffffe1 is all ones with bits 1 to 4 cleared, so it matches only when all four
        // optional keys were read. For example, a body holding only ok and token leaves mask0 at
        // 0xfffffffd and takes the reflective path.
        if (mask0 == 0xffffffe1.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return LoginResponse(
                ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
                token = token,
                user = user,
                error = error,
                code = code
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<LoginResponse> =
                this.constructorRef ?:
                LoginResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                    String::class.java, User::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            // The arguments are the five values, then mask0, in which each set bit makes the
            // constructor use that parameter's declared default, then a null marker.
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
    }

    override fun toJson(writer: JsonWriter, value_: LoginResponse?) {
        // A null value is rejected, so callers that need to write null wrap this adapter with
        // nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // The names are written in the same fixed order as options on every call.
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
