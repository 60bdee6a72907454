/*
 * Converts LoginRequest to and from JSON by streaming tokens, sharing one string adapter for both
 * fields. fromJson reads keys in any order, skips unknown ones, and throws when login or password
 * is null or missing, so a parsed value always holds both strings; toJson writes login then
 * password.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LoginRequestJsonAdapter(moshi: Moshi) : JsonAdapter<LoginRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("login", "password")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "login"
    )

    override fun fromJson(reader: JsonReader): LoginRequest {
        var login: String? = null
        var password: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // When a key appears twice, the later value replaces the earlier one.
            when (reader.selectName(options)) {
                0 -> {
                    login = stringAdapter.fromJson(reader)
                    if (login == null) {
                        throw Util.unexpectedNull("login", "login", reader)
                    }
                }
                1 -> {
                    password = stringAdapter.fromJson(reader)
                    if (password == null) {
                        throw Util.unexpectedNull("password", "password", reader)
                    }
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // These checks run after endObject, so a missing field is reported only once the whole
        // object has been read.
        if (login == null) {
            throw Util.missingProperty("login", "login", reader)
        }
        if (password == null) {
            throw Util.missingProperty("password", "password", reader)
        }
        return LoginRequest(login, password)
    }

    override fun toJson(writer: JsonWriter, value: LoginRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("login")
        stringAdapter.toJson(writer, value.login)
        writer.name("password")
        stringAdapter.toJson(writer, value.password)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity 34 is the result's exact length: 21 characters for the prefix, 12 for the
        // class name, one for the parenthesis.
        return buildString(34) {
            append("GeneratedJsonAdapter(").append("LoginRequest").append(')')
        }
    }
}
