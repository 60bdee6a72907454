/*
 * Reads and writes User as a JSON object with Moshi, using one shared name table and value
 * adapters fetched once per Moshi instance. fromJson stores each value it reads in a local and
 * records in a bit mask which defaulted properties appeared. If all of them appeared it calls the
 * normal constructor; otherwise it calls Kotlin's defaults constructor, found by reflection and
 * cached, and passes the mask so absent properties take their declared defaults. toJson writes all
 * fourteen properties in declaration order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class UserJsonAdapter(moshi: Moshi) : JsonAdapter<User>() {
  /**
   * The position in this list is the index selectName returns. It must stay in step with the when
   * branches in fromJson and with the mask bit each branch clears, so a new property needs an
   * entry here, a branch and a bit.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "login", "email", "pol",
      "prava", "status", "balls", "ava", "avatar_url", "gradient", "registered", "is_admin",
      "is_moderator", "is_online")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "login")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "email")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "prava")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "is_admin")

  public override fun toString(): String = buildString(26) {
      append("GeneratedJsonAdapter(").append("User").append(')') }

  /**
   * Fails with a Moshi exception when id or login is missing or null. Unknown names are skipped,
   * and a property repeated in the object keeps its last value.
   */
  public override fun fromJson(reader: JsonReader): User {
    reader.beginObject()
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
    // Bit n stands for constructor parameter n, and starting at all ones marks every parameter as
    // absent. Reading a defaulted property clears its bit, while bits 0 and 1 (id, login) stay set
    // because those parameters have no default.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          login = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("login", "login",
              reader)
        }
        2 -> {
          email = nullableStringAdapter.fromJson(reader)
          // 0xfffffffb is all ones except bit 2, the email parameter. The bit is cleared even when
          // the JSON value is null, so an explicit null overrides the default.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          pol = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          prava = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          status = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          balls = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          ava = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          avatar_url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          gradient = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          registered = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          is_admin = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          is_moderator = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          is_online = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffc003 has bits 0, 1 and 14 upward set and bits 2 to 13 cleared, which happens only when
    // all twelve defaulted properties appeared. For example, an object with just id and login
    // leaves mask0 at -1, so the else branch runs.
    if (mask0 == 0xffffc003.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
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
    } else {
      // Reflectively invoke the synthetic defaults constructor (takes default values)
      @Suppress("UNCHECKED_CAST")
      val localConstructor =
          this.constructorRef ?: User::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, Int::class.javaObjectType,
          String::class.java, Int::class.javaObjectType, String::class.java, String::class.java,
          String::class.java, String::class.java, Boolean::class.javaObjectType,
          Boolean::class.javaObjectType, Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // For each bit still set, the defaults constructor ignores the passed argument and uses the
      // declared default. An absent is_admin therefore becomes false, while an explicit JSON null
      // stays null because it cleared the bit. The trailing null fills the marker parameter.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          login ?: throw Util.missingProperty("login", "login", reader),
          email,
          pol,
          prava,
          status,
          balls,
          ava,
          avatar_url,
          gradient,
          registered,
          is_admin,
          is_moderator,
          is_online,
          mask0,
          null
      )
    }
  }

  /**
   * Holds the defaults constructor after its first lookup. Concurrent first calls may each look it
   * up, and later calls reuse whichever one was stored.
   */
  @Volatile
  private var constructorRef: Constructor<User>? = null

  public override fun toJson(writer: JsonWriter, value_: User?): Unit {
    // Rejects null instead of writing JSON null; a nullSafe wrapper handles null before this
    // method is reached.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    // Every property is named even when its value is null. Whether a null property appears in the
    // output depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("login")
    stringAdapter.toJson(writer, value_.login)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.name("pol")
    nullableStringAdapter.toJson(writer, value_.pol)
    writer.name("prava")
    nullableIntAdapter.toJson(writer, value_.prava)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.name("balls")
    nullableIntAdapter.toJson(writer, value_.balls)
    writer.name("ava")
    nullableStringAdapter.toJson(writer, value_.ava)
    writer.name("avatar_url")
    nullableStringAdapter.toJson(writer, value_.avatar_url)
    writer.name("gradient")
    nullableStringAdapter.toJson(writer, value_.gradient)
    writer.name("registered")
    nullableStringAdapter.toJson(writer, value_.registered)
    writer.name("is_admin")
    nullableBooleanAdapter.toJson(writer, value_.is_admin)
    writer.name("is_moderator")
    nullableBooleanAdapter.toJson(writer, value_.is_moderator)
    writer.name("is_online")
    nullableBooleanAdapter.toJson(writer, value_.is_online)
    writer.endObject()
  }
}
