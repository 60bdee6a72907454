/*
 * Converts JSON objects to and from UserProfileResponse, reading ok, user, stats, ban and error
 * through delegate adapters taken from the Moshi instance at construction. fromJson gathers values
 * into locals and keeps a bit mask of which optional keys appeared. It then calls the primary
 * constructor, or a reflective defaults constructor cached in constructorRef.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserProfileResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserProfileResponse>() {
  /**
   * The position of each name here is the index selectName returns in fromJson, so reordering
   * these strings changes which branch reads which key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok",
      "user",
      "stats",
      "ban",
      "error")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "ok")

  private val nullableUserAdapter: JsonAdapter<User?> = moshi.adapter(User::class.java,
      emptySet(), "user")

  private val nullableUserStatsAdapter: JsonAdapter<UserStats?> =
      moshi.adapter(UserStats::class.java, emptySet(), "stats")

  private val nullableBanInfoAdapter: JsonAdapter<BanInfo?> = moshi.adapter(BanInfo::class.java,
      emptySet(), "ban")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "error")

  /**
   * Stored after the first lookup and reused later; concurrent first calls may each look it up
   * before one stores it.
   */
  @Volatile
  private var constructorRef: Constructor<UserProfileResponse>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("UserProfileResponse").append(')') }

  override fun fromJson(reader: JsonReader): UserProfileResponse {
    var ok: Boolean? = null
    var user: User? = null
    var stats: UserStats? = null
    var ban: BanInfo? = null
    var error: String? = null
    // All bits start set; user, stats, ban and error clear bits 1 to 4 when their key appears,
    // even with a null value, and bit 0 for ok is never cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A present ok with a null value fails here, while an absent ok fails only after the
          // loop.
          ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
        }
        1 -> {
          user = nullableUserAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          stats = nullableUserStatsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          ban = nullableBanInfoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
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
    // 0xffffffe1 is -1 with bits 1 to 4 cleared, so only all four optional keys present lead here;
    // an object with only ok and user leaves 0xffffffed and takes the reflective path.
    if (mask0 == 0xffffffe1.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return UserProfileResponse(
          ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
          user = user,
          stats = stats,
          ban = ban,
          error = error
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          UserProfileResponse::class.java.getDeclaredConstructor(Boolean::class.java, User::class.java,
          UserStats::class.java, BanInfo::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Parameters whose bit is still set get their declared defaults; the trailing null fills the
      // marker parameter.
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
  }

  override fun toJson(writer: JsonWriter, value_: UserProfileResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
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
