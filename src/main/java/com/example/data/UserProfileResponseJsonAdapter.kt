/*
 * Converts JSON objects to and from UserProfileResponse with Moshi, handling the keys ok, user,
 * stats, ban and error. Each field goes through an adapter taken from the Moshi instance when this
 * adapter is built. fromJson records in a bit mask which optional keys it saw. If all of them
 * appeared it calls the constructor directly; otherwise it calls a reflectively found defaults
 * constructor, cached in constructorRef. The key ok must be present and non-null.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserProfileResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserProfileResponse>() {
  /**
   * Key order fixes the indices that selectName returns and that the when branches in fromJson
   * match, so reordering keys here means renumbering those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "user", "stats", "ban",
      "error")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "ok")

  private val nullableUserAdapter: JsonAdapter<User?> = moshi.adapter(User::class.java, emptySet(),
      "user")

  private val nullableUserStatsAdapter: JsonAdapter<UserStats?> =
      moshi.adapter(UserStats::class.java, emptySet(), "stats")

  private val nullableBanInfoAdapter: JsonAdapter<BanInfo?> = moshi.adapter(BanInfo::class.java,
      emptySet(), "ban")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "error")

  /**
   * Looked up on first need and reused afterwards; two threads racing may both look it up, but
   * they get the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<UserProfileResponse>? = null

  /**
   * Capacity 41 is the exact length of GeneratedJsonAdapter(UserProfileResponse): 21 + 19 + 1.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("UserProfileResponse").append(')') }

  override fun fromJson(reader: JsonReader): UserProfileResponse {
    var ok: Boolean? = null
    var user: User? = null
    var stats: UserStats? = null
    var ban: BanInfo? = null
    var error: String? = null
    // Starts with every bit set. Bits 1 to 4 are cleared when user, stats, ban or error appears,
    // even as JSON null. Bit 0, for ok, is never touched. A repeated key just overwrites the
    // earlier value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // ok
          ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)}
        1 -> {
          // user
          user = nullableUserAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // stats
          stats = nullableUserStatsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // ban
          ban = nullableBanInfoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          // error
          error = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe1 means bits 1 to 4 are all clear, so every optional key was seen. Example: seeing
    // only user and ban gives 0xfffffff5, with bits 2 and 4 still set, so the defaults constructor
    // supplies stats and error.
    if (mask0 == 0xffffffe1.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return UserProfileResponse(
          ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
          user = user,
          stats = stats,
          ban = ban,
          error = error
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    val localConstructor: Constructor<UserProfileResponse> = this.constructorRef ?:
        UserProfileResponse::class.java.getDeclaredConstructor(Boolean::class.java,
        User::class.java, UserStats::class.java, BanInfo::class.java, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // mask0 tells the defaults constructor which positions take their default values, and the
    // trailing null fills its marker parameter.
    return localConstructor.newInstance(
        ok ?: throw Util.missingProperty("ok", "ok", reader),
        user,
        stats,
        ban,
        error,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: UserProfileResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All five names are written in a fixed order; whether null values reach the output depends on
    // the writer's null-serialization setting.
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)
    writer.name("user")
    nullableUserAdapter.toJson(writer, value_.user)
    writer.name("stats")
    nullableUserStatsAdapter.toJson(writer, value_.stats)
    writer.name("ban")
    nullableBanInfoAdapter.toJson(writer, value_.ban)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}
