/*
 * Converts User objects to and from JSON by hand, one property name at a time. Reading stores each
 * recognised value in a local and records in a bitmask which optional properties appeared. It then
 * builds the User through the primary constructor, or through the defaults constructor so Kotlin's
 * declared defaults fill absent values. Writing emits all fourteen properties in declaration order
 * through per-type adapters created once.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<User>() {
    /**
     * The order of names fixes the index selectName returns, from 0 for id to 13 for is_online;
     * the when branches and the mask bits below rely on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id","login","email","pol","prava","status","balls","ava","avatar_url","gradient","registered","is_admin","is_moderator","is_online")
    /**
     * One adapter per value type is shared by every property of that type; the last argument only
     * names a property for error messages.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "login")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "email")
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "prava")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "is_admin")

    @Volatile private var constructorRef: Constructor<User>? = null

    override fun toString(): String = buildString(26) { append("GeneratedJsonAdapter(User)") }

    override fun fromJson(reader: JsonReader): User {
        reader.beginObject()
        // Each local stays null until its name appears, so for optional properties null means
        // either absent or explicit JSON null.
        var id: Int? = null
        var login: String? = null
        var email: String? = null
        var pol: String? = null
        var prava: Int? = null
        var status: String? = null
        var balls: Int? = null
        var ava: String? = null
        var avatar_url: String? = null
        var gradient: String? = null
        var registered: String? = null
        var is_admin: Boolean? = null
        var is_moderator: Boolean? = null
        var is_online: Boolean? = null
        // All bits start set, and bit n is cleared when the parameter at position n is read; bits
        // still set tell the defaults constructor to use those defaults. Bits 0 and 1 (id, login)
        // are never cleared.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                // A present but null id or login fails here; an absent one fails later with
                // missingProperty.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> login = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("login", "login", reader)
                // For example, reading email clears bit 2, taking the mask from -1 to -5.
                2 -> { email = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 4.inv() }
                3 -> { pol = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 8.inv() }
                4 -> { prava = nullableIntAdapter.fromJson(reader); mask0 = mask0 and 16.inv() }
                5 -> { status = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 32.inv() }
                6 -> { balls = nullableIntAdapter.fromJson(reader); mask0 = mask0 and 64.inv() }
                7 -> { ava = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 128.inv() }
                8 -> { avatar_url = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 256.inv() }
                9 -> { gradient = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 512.inv() }
                10 -> { registered = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 1024.inv() }
                // An explicit JSON null is kept and still clears the bit, so is_admin ends up null
                // rather than false; only an absent key yields the default false.
                11 -> { is_admin = nullableBooleanAdapter.fromJson(reader); mask0 = mask0 and 2048.inv() }
                12 -> { is_moderator = nullableBooleanAdapter.fromJson(reader); mask0 = mask0 and 4096.inv() }
                13 -> { is_online = nullableBooleanAdapter.fromJson(reader); mask0 = mask0 and 8192.inv() }
            }
        }
        reader.endObject()
        // All optional properties were present, so the primary constructor can be used directly
        if (mask0 == -16381) {
            // -16381 is -1 with bits 2 through 13 cleared (4 + 8 + ... + 8192 = 16380).
            return User(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                login = login ?: throw Util.missingProperty("login", "login", reader),
                email = email,
                pol = pol,
                prava = prava,
                status = status,
                balls = balls,
                ava = ava,
                avatar_url = avatar_url,
                gradient = gradient,
                registered = registered,
                is_admin = is_admin,
                is_moderator = is_moderator,
                is_online = is_online
            )
        }
        // The extra Int and marker parameters select Kotlin's synthetic default-arguments
        // constructor, which substitutes the default for each parameter whose mask bit is set.
        val localConstructor = constructorRef ?: User::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java, Int::class.javaObjectType, String::class.java, Int::class.javaObjectType, String::class.java, String::class.java, String::class.java, String::class.java, Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
        // Arguments follow the primary constructor's order, then the mask, then null for the
        // marker slot.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            login ?: throw Util.missingProperty("login", "login", reader),
            email, pol, prava, status, balls, ava, avatar_url, gradient, registered, is_admin, is_moderator, is_online, mask0, null
        )
    }

    override fun toJson(writer: JsonWriter, value_: User?) {
        // A null User is rejected rather than written; nullSafe() wraps the adapter to write JSON
        // null instead.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id"); intAdapter.toJson(writer, value_.id)
        writer.name("login"); stringAdapter.toJson(writer, value_.login)
        writer.name("email"); nullableStringAdapter.toJson(writer, value_.email)
        writer.name("pol"); nullableStringAdapter.toJson(writer, value_.pol)
        writer.name("prava"); nullableIntAdapter.toJson(writer, value_.prava)
        writer.name("status"); nullableStringAdapter.toJson(writer, value_.status)
        writer.name("balls"); nullableIntAdapter.toJson(writer, value_.balls)
        writer.name("ava"); nullableStringAdapter.toJson(writer, value_.ava)
        writer.name("avatar_url"); nullableStringAdapter.toJson(writer, value_.avatar_url)
        writer.name("gradient"); nullableStringAdapter.toJson(writer, value_.gradient)
        writer.name("registered"); nullableStringAdapter.toJson(writer, value_.registered)
        writer.name("is_admin"); nullableBooleanAdapter.toJson(writer, value_.is_admin)
        writer.name("is_moderator"); nullableBooleanAdapter.toJson(writer, value_.is_moderator)
        writer.name("is_online"); nullableBooleanAdapter.toJson(writer, value_.is_online)
        writer.endObject()
    }
}
