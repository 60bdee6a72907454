/*
 * Converts Attachment to and from JSON, reading keys in any order into locals and then building
 * the instance. Required keys throw when null or absent, while is_image and thumb_url may be
 * omitted and then take the class defaults. A bit mask records which of those two appeared: if
 * both did, the primary constructor is called, otherwise a cached reflective lookup of Kotlin's
 * synthetic defaults constructor is used.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AttachmentJsonAdapter(moshi: Moshi) : JsonAdapter<Attachment>() {

    /**
     * Each name's position is the index selectName returns, so this order must match the when
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "name", "original", "size", "size_human", "ext", "mime", "is_image", "url", "thumb_url", "download_url"
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "size")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "is_image")
    /**
     * Kept apart from stringAdapter because thumb_url accepts a JSON null, which is stored rather
     * than rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "thumb_url")

    /**
     * Filled on first use of the defaults path; if two threads race, each finds the same
     * constructor and the later write replaces an equivalent value.
     */
    @Volatile
    private var constructorRef: Constructor<Attachment>? = null

    override fun toString(): String = buildString(32) { append("GeneratedJsonAdapter(Attachment)") }

    /**
     * Each occurrence of a key overwrites the earlier value, so with duplicate keys the last one
     * wins.
     */
    override fun fromJson(reader: JsonReader): Attachment {
        var name: String? = null
        var original: String? = null
        var size: Long? = null
        var sizeHuman: String? = null
        var ext: String? = null
        var mime: String? = null
        var isImage: Boolean = false
        var url: String? = null
        var thumbUrl: String? = null
        var downloadUrl: String? = null
        // A cleared bit marks a defaulted property (is_image, thumb_url) that was present in the JSON
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                1 -> original = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("original", "original", reader)
                2 -> size = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("size", "size", reader)
                3 -> sizeHuman = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("size_human", "size_human", reader)
                4 -> ext = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ext", "ext", reader)
                5 -> mime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mime", "mime", reader)
                6 -> {
                    isImage = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("is_image", "is_image", reader)
                    // Bit 6 matches is_image's zero-based position among the ten constructor
                    // parameters, which is how the defaults constructor reads the mask.
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
                8 -> {
                    thumbUrl = nullableStringAdapter.fromJson(reader)
                    // Cleared even when the value is JSON null, so an explicit null counts as
                    // present and gives the same null the default would.
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> downloadUrl = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("download_url", "download_url", reader)
                -1 -> {
                    // Keys not in options are consumed and ignored, so extra fields do not fail
                    // parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // All defaulted properties were present, so the primary constructor can be used
        if (mask0 == -321) {
            // -1 with 0x40 (64) and 0x100 (256) cleared is -1 - 64 - 256 = -321; any missing
            // defaulted key leaves its bit set.
            return Attachment(
                name = name ?: throw Util.missingProperty("name", "name", reader),
                original = original ?: throw Util.missingProperty("original", "original", reader),
                size = size ?: throw Util.missingProperty("size", "size", reader),
                size_human = sizeHuman ?: throw Util.missingProperty("size_human", "size_human", reader),
                ext = ext ?: throw Util.missingProperty("ext", "ext", reader),
                mime = mime ?: throw Util.missingProperty("mime", "mime", reader),
                is_image = isImage,
                url = url ?: throw Util.missingProperty("url", "url", reader),
                thumb_url = thumbUrl,
                download_url = downloadUrl ?: throw Util.missingProperty("download_url", "download_url", reader)
            )
        }

        // The signature is the ten property types, an Int mask and the marker type Kotlin appends
        // to synthetic defaults constructors; Long and Boolean use primitive types to match.
        val localConstructor: Constructor<Attachment> = this.constructorRef
            ?: Attachment::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, Long::class.javaPrimitiveType, String::class.java,
                String::class.java, String::class.java, Boolean::class.javaPrimitiveType, String::class.java,
                String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }

        // For JSON without thumb_url, mask0 is -65 (only 0x40 cleared), so the set bit 8 makes the
        // constructor use thumb_url's default; the trailing null fills the marker argument.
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
            mask0,
            null
        )
    }

    /**
     * Writes all ten keys in the same order as options; a null Attachment throws instead of
     * writing JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: Attachment?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name"); stringAdapter.toJson(writer, value_.name)
        writer.name("original"); stringAdapter.toJson(writer, value_.original)
        writer.name("size"); longAdapter.toJson(writer, value_.size)
        writer.name("size_human"); stringAdapter.toJson(writer, value_.size_human)
        writer.name("ext"); stringAdapter.toJson(writer, value_.ext)
        writer.name("mime"); stringAdapter.toJson(writer, value_.mime)
        writer.name("is_image"); booleanAdapter.toJson(writer, value_.is_image)
        writer.name("url"); stringAdapter.toJson(writer, value_.url)
        writer.name("thumb_url"); nullableStringAdapter.toJson(writer, value_.thumb_url)
        writer.name("download_url"); stringAdapter.toJson(writer, value_.download_url)
        writer.endObject()
    }
}
