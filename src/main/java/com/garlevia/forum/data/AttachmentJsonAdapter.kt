/*
 * Converts Attachment to and from JSON by hand with Moshi's streaming reader and writer. Reading
 * stores each known key in a local, rejects explicit nulls for non-nullable fields, and records in
 * a bit mask which defaulted fields appeared; absent required fields fail only after the object is
 * closed. The mask then picks between the ordinary constructor and the defaults constructor, whose
 * reflective lookup is cached in constructorRef after first use. Writing emits all ten keys in a
 * fixed order.
 */
package com.garlevia.forum.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AttachmentJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Attachment>() {
  /**
   * Positions in this list are the numbers matched in fromJson's when, so reordering the list must
   * be matched there.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "original", "size",
      "size_human", "ext", "mime", "is_image", "url", "thumb_url", "download_url")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "size")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "is_image")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "thumb_url")

  /**
   * Volatile so a constructor found on one thread is seen by others; concurrent first reads may
   * each look it up, which only repeats the work.
   */
  @Volatile
  private var constructorRef: Constructor<Attachment>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("Attachment").append(')') }

  override fun fromJson(reader: JsonReader): Attachment {
    var name: String? = null
    var original: String? = null
    var size: Long? = null
    var sizeHuman: String? = null
    var ext: String? = null
    var mime: String? = null
    // Starts at false rather than null, like the property's default, and option 6 never stores
    // null, so the later isImage!! cannot fail.
    var isImage: Boolean? = false
    var url: String? = null
    var thumbUrl: String? = null
    var downloadUrl: String? = null
    // Bits still set mark parameters that keep their default value
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for an unknown key; a repeated key
      // simply overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for a required field throws unexpectedNull here, whereas a key
          // that never appears is reported later as missingProperty.
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
        }
        1 -> {
          original = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("original",
              "original", reader)
        }
        2 -> {
          size = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("size", "size", reader)
        }
        3 -> {
          sizeHuman = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("size_human",
              "size_human", reader)
        }
        4 -> {
          ext = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ext", "ext", reader)
        }
        5 -> {
          mime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mime", "mime", reader)
        }
        6 -> {
          isImage = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("is_image",
              "is_image", reader)
          // Clears bit 6 (0x40), the position of is_image among the constructor parameters, to
          // mark it as supplied.
          mask = mask and 0xffffffbf.toInt()
        }
        7 -> {
          url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        }
        8 -> {
          // thumb_url accepts null, so a JSON null is stored and still counts as supplied.
          thumbUrl = nullableStringAdapter.fromJson(reader)
          // Clears bit 8 (0x100), thumb_url's parameter position.
          mask = mask and 0xfffffeff.toInt()
        }
        9 -> {
          downloadUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("download_url",
              "download_url", reader)
        }
        -1 -> {
          // Unknown keys are consumed, name and then value, so the reader stays aligned on the
          // next field.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffebf is -1 with bits 6 and 8 cleared, meaning both defaulted fields appeared; for
    // example, with only is_image present the mask is 0xffffffbf, the test fails, and the else
    // branch lets the defaults constructor fill thumb_url with null.
    if (mask == 0xfffffebf.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return Attachment(
          name = name ?: throw Util.missingProperty("name", "name", reader),
          original = original ?: throw Util.missingProperty("original", "original", reader),
          size = size ?: throw Util.missingProperty("size", "size", reader),
          size_human = sizeHuman ?: throw Util.missingProperty("size_human", "size_human", reader),
          ext = ext ?: throw Util.missingProperty("ext", "ext", reader),
          mime = mime ?: throw Util.missingProperty("mime", "mime", reader),
          is_image = isImage!!,
          url = url ?: throw Util.missingProperty("url", "url", reader),
          thumb_url = thumbUrl,
          download_url = downloadUrl ?: throw Util.missingProperty("download_url", "download_url",
              reader)
      )
    } else {
      // Some defaults are needed, so go through the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Attachment> = this.constructorRef ?:
          Attachment::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Long::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java,
          Boolean::class.javaPrimitiveType, String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // The mask tells the defaults constructor which parameters to replace with their declared
      // defaults; the trailing null fills the marker parameter.
      return localConstructor.newInstance(
          name ?: throw Util.missingProperty("name", "name", reader),
          original ?: throw Util.missingProperty("original", "original", reader),
          size ?: throw Util.missingProperty("size", "size", reader),
          sizeHuman ?: throw Util.missingProperty("size_human", "size_human", reader),
          ext ?: throw Util.missingProperty("ext", "ext", reader),
          mime ?: throw Util.missingProperty("mime", "mime", reader),
          isImage,
          url ?: throw Util.missingProperty("url", "url", reader),
          thumbUrl,
          downloadUrl ?: throw Util.missingProperty("download_url", "download_url", reader),
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: Attachment?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every field is written, thumb_url through the nullable adapter, so is_image is written even
    // when it equals its default.
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("original")
    stringAdapter.toJson(writer, value.original)
    writer.name("size")
    longAdapter.toJson(writer, value.size)
    writer.name("size_human")
    stringAdapter.toJson(writer, value.size_human)
    writer.name("ext")
    stringAdapter.toJson(writer, value.ext)
    writer.name("mime")
    stringAdapter.toJson(writer, value.mime)
    writer.name("is_image")
    booleanAdapter.toJson(writer, value.is_image)
    writer.name("url")
    stringAdapter.toJson(writer, value.url)
    writer.name("thumb_url")
    nullableStringAdapter.toJson(writer, value.thumb_url)
    writer.name("download_url")
    stringAdapter.toJson(writer, value.download_url)
    writer.endObject()
  }
}
