// Stand-in for the forum's REST server, for the tests and the start command. It was written
// from the app's own callers (ForumApiService, the data classes and ForumRepository's checks),
// not from any real server: an in-memory forum behind okhttp's MockWebServer on 127.0.0.1.
//
// HTTP status conventions (every API answer is JSON with "ok"):
// - 200 {"ok":true,...} on success.
// - 200 {"ok":false,"error":"<Russian text>","code":"..."} for ordinary refusals (bad or empty
//   credentials, missing/unknown token on other endpoints, banned user, empty title/message,
//   closed topic, not the author or a moderator, search query under 3 characters): the app
//   reads the error text only from a 2xx body.
// - 401 {"ok":false,...,"code":"unauthorized"} only for GET auth/me without a valid token.
// - 200 {"ok":false,...,"code":"not_found"} for unknown users, categories, topics and messages;
//   404 for unknown files and paths.
// - 500 {"ok":false,...,"code":"internal"} if the stand-in itself fails.
// A banned user may sign in and read, but not post, reply, edit, rename or delete.
// messages_count counts all of a topic's messages, the opening one included.
package stubs

import com.squareup.moshi.Moshi
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.URLEncoder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import javax.imageio.ImageIO

private class User(
    val id: Int, val login: String, val password: String, val prava: Int, val pol: String,
    val registered: String, val ava: String? = null, val gradient: String? = null,
    val ban: Map<String, Any>? = null,
)
private class Section(val id: Int, val name: String, val order: Int)
private class Category(val id: Int, val sectionId: Int, val name: String, val order: Int)
private class Topic(
    val id: Int, var title: String, val categoryId: Int, val authorId: Int, val createdAt: String,
    var updatedAt: String, val pinned: Boolean = false, val closed: Boolean = false, var deleted: Boolean = false,
)
private class Message(
    val id: Int, val topicId: Int, val authorId: Int, var text: String, val createdAt: String,
    var replyTo: Int? = null, var attachment: StoredFile? = null, var deleted: Boolean = false,
)
private class StoredFile(val name: String, val original: String, val mime: String, val bytes: ByteArray)
private class Upload(val filename: String, val mime: String, val bytes: ByteArray)
private class Form(val fields: Map<String, String>, val file: Upload?) {
    operator fun get(key: String) = fields[key]
}
private class Refusal(val status: Int, val code: String, message: String) : Exception(message)

object ForumStub {
    const val USER_ID = 1
    const val USER_LOGIN = "ivan"
    const val USER_PASSWORD = "ivan123"
    const val MODERATOR_ID = 2
    const val MODERATOR_LOGIN = "moder"
    const val MODERATOR_PASSWORD = "moder123"
    const val BANNED_ID = 3
    const val BANNED_LOGIN = "spammer"
    const val BANNED_PASSWORD = "spam123"
    const val AVATAR_USER_ID = 4
    const val AVATAR_LOGIN = "anna"
    const val AVATAR_PASSWORD = "anna123"
    const val AVATAR_PATH = "/uploads/ava/anna.png"
    const val AVATAR_GRADIENT = "#FF5722,#3F51B5"

    const val BIG_CATEGORY_ID = 1      // 13 topics: 1 pinned + 12 others (2 pages of 10)
    const val EMPTY_CATEGORY_ID = 3
    const val PINNED_TOPIC_ID = 1
    const val CLOSED_TOPIC_ID = 2
    const val LONG_TOPIC_ID = 3        // 15 messages (2 pages of 10)
    const val ATTACHMENT_TOPIC_ID = 4  // image on message 1, file on message 2, message 3 replies to 1

    private val FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private val lock = Any()

    private val users = mutableListOf<User>()
    private val sections = mutableListOf<Section>()
    private val categories = mutableListOf<Category>()
    private val topics = mutableListOf<Topic>()
    private val messages = mutableListOf<Message>()
    private val files = mutableMapOf<String, StoredFile>()   // by stored name
    private val avatars = mutableMapOf<String, ByteArray>()  // by path
    private val tokens = mutableMapOf<String, Int>()         // token -> user id
    private var nextTopicId = 1
    private var nextMessageId = 1
    private var nextFileId = 1

    /** Tests may swap its dispatcher to answer with an HTTP error or a dropped connection. */
    val server = MockWebServer()
    private val forumDispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest) = handle(request)
    }

    /** Scheme, host and port of the stand-in, e.g. http://127.0.0.1:40123 (no trailing slash). */
    val host: String

    /** http://127.0.0.1:<port>/api/v1/, also put into the system property forum.base_url. */
    val baseUrl: String

    init {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        host = "http://127.0.0.1:${server.port}"
        baseUrl = "$host/api/v1/"
        System.setProperty("forum.base_url", baseUrl)
        reset()
    }

    /** Throws away all changes, tokens and uploads and rebuilds the start data. */
    fun reset(): Unit = synchronized(lock) {
        server.dispatcher = forumDispatcher
        listOf(users, sections, categories, topics, messages).forEach { it.clear() }
        files.clear(); avatars.clear(); tokens.clear()
        nextTopicId = 1; nextMessageId = 1; nextFileId = 1
        seed()
    }

    // ── Start data ───────────────────────────────────────────────────────────────────────────

    private fun seed() {
        users += User(USER_ID, USER_LOGIN, USER_PASSWORD, 1, "m", "2023-05-10 12:00:00")
        users += User(MODERATOR_ID, MODERATOR_LOGIN, MODERATOR_PASSWORD, 2, "m", "2022-01-15 09:30:00")
        users += User(
            BANNED_ID, BANNED_LOGIN, BANNED_PASSWORD, 1, "m", "2023-11-02 18:45:00",
            ban = mapOf(
                "type" to 1, "type_name" to "Запрет на отправку сообщений", "reason" to "Спам в темах",
                "until" to "2099-12-31 23:59:59", "is_permanent" to false,
            ),
        )
        users += User(
            AVATAR_USER_ID, AVATAR_LOGIN, AVATAR_PASSWORD, 1, "f", "2024-01-20 08:00:00",
            ava = AVATAR_PATH, gradient = AVATAR_GRADIENT,
        )
        avatars[AVATAR_PATH] = png(0xFF5722, 64, 64)

        sections += Section(1, "Общение", 1)
        sections += Section(2, "Техника", 2)
        categories += Category(BIG_CATEGORY_ID, 1, "Флудилка", 1)
        categories += Category(2, 1, "Новости форума", 2)
        categories += Category(EMPTY_CATEGORY_ID, 1, "Знакомства", 3)
        categories += Category(4, 2, "Android", 1)
        categories += Category(5, 2, "Компьютеры", 2)

        val (u, m, b, a) = listOf(USER_ID, MODERATOR_ID, BANNED_ID, AVATAR_USER_ID)
        seedTopic(1, m, "Правила раздела", 0, m to "Уважайте друг друга. Без спама и оскорблений.", pinned = true)
        seedTopic(1, u, "Старая тема про погоду", 1, u to "Какая у вас погода?", m to "Тема устарела и закрыта.", closed = true)
        seedTopic(1, u, "Большая тема обо всём", 2,
            *(1..15).map { i -> listOf(u, m, a)[i % 3] to "Сообщение номер $i в большой теме" }.toTypedArray())
        val att = seedTopic(1, u, "Фото и файлы", 3,
            u to "Вот фото заката", m to "А вот правила в файле", a to "Красивое фото!")
        val (photo, doc, answer) = messages.filter { it.topicId == att.id }
        photo.attachment = store(Upload("sunset.png", "image/png", png(0xFF9800, 96, 64)))
        doc.attachment = store(Upload("rules.txt", "text/plain", "Правила форума:\n1. Будьте вежливы.\n".toByteArray()))
        answer.replyTo = photo.id
        listOf(
            "Какой чай вы пьёте?", "Любимые фильмы", "Куда поехать летом", "Посоветуйте книгу",
            "Коты или собаки", "Рецепт борща", "Музыка для работы", "Утренняя зарядка", "Настольные игры",
        ).forEachIndexed { i, title ->
            val author = listOf(u, m, b)[i % 3]
            seedTopic(1, author, title, 4 + i, author to "Давайте обсудим: ${title.lowercase()}")
        }
        seedTopic(2, m, "Запуск мобильного приложения", 14, m to "Теперь форум доступен и с телефона.")
        seedTopic(4, u, "Kotlin или Java?", 15, u to "На чём писать под Android?", m to "Kotlin, конечно.")
        seedTopic(5, b, "Продам ноутбук", 16, b to "Недорого, пишите в личку.")
    }

    /** A topic on day [day] after 2024-03-01 whose messages follow one an hour. */
    private fun seedTopic(
        cat: Int, author: Int, title: String, day: Int, vararg posts: Pair<Int, String>,
        pinned: Boolean = false, closed: Boolean = false,
    ): Topic {
        val start = LocalDateTime.of(2024, 3, 1, 9, 0).plusDays(day.toLong())
        val t = Topic(nextTopicId++, title, cat, author, start.format(FMT), start.format(FMT), pinned, closed)
        topics += t
        posts.forEachIndexed { i, (who, text) -> post(t, who, text, start.plusHours(i.toLong()).format(FMT)) }
        return t
    }

    private fun post(t: Topic, author: Int, text: String, at: String, replyTo: Int? = null, file: StoredFile? = null) =
        Message(nextMessageId++, t.id, author, text, at, replyTo, file).also { messages += it; t.updatedAt = at }

    private fun store(up: Upload): StoredFile {
        val ext = up.filename.substringAfterLast('.', "").lowercase().takeIf { it.matches(Regex("[a-z0-9]{1,5}")) }
            ?: up.mime.substringAfter('/').substringBefore(';').filter { it.isLetterOrDigit() }.ifEmpty { "bin" }
        return StoredFile("f${nextFileId++}.$ext", up.filename, up.mime, up.bytes).also { files[it.name] = it }
    }

    private fun png(rgb: Int, w: Int, h: Int): ByteArray {
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until w) for (y in 0 until h) img.setRGB(x, y, if ((x / 8 + y / 8) % 2 == 0) rgb else 0xFFFFFF)
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    // ── HTTP plumbing ────────────────────────────────────────────────────────────────────────

    private fun handle(r: RecordedRequest): MockResponse = synchronized(lock) {
        try {
            val url = r.requestUrl ?: throw notFound()
            val path = url.encodedPath
            when {
                path.startsWith("/api/v1/") -> api(r, r.method ?: "GET", path.removePrefix("/api/v1/").trimEnd('/'), url)
                path.startsWith("/uploads/") -> serveFile(path, url)
                else -> throw notFound()
            }
        } catch (e: Refusal) {
            reply(e.status, mapOf("ok" to false, "error" to e.message, "code" to e.code))
        } catch (e: Exception) {
            reply(500, mapOf("ok" to false, "error" to "Внутренняя ошибка сервера: $e", "code" to "internal"))
        }
    }

    private fun reply(status: Int, body: Map<String, Any?>) = MockResponse().setResponseCode(status)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(json.toJson(body))

    private fun ok(vararg fields: Pair<String, Any?>) = reply(200, mapOf("ok" to true, *fields))
    private fun refuse(code: String, text: String): Nothing = throw Refusal(200, code, text)
    private fun notFound(what: String = "Не найдено", status: Int = 404) = Refusal(status, "not_found", what)

    private fun api(r: RecordedRequest, method: String, path: String, url: HttpUrl): MockResponse {
        val segs = path.split('/')
        val id = segs.firstNotNullOfOrNull { it.toIntOrNull() } ?: 0
        val route = method + " " + segs.joinToString("/") { if (it.toIntOrNull() != null) "#" else it }
        val viewer = tokenOf(r)?.let { tokens[it] }?.let(::user)
        val page = (url.queryParameter("page")?.toIntOrNull() ?: 1).coerceIn(1, 100_000)
        val per = (url.queryParameter("per_page")?.toIntOrNull() ?: 10).coerceIn(1, 100)
        return when (route) {
            "POST auth/login" -> login(form(r))
            "GET auth/me" -> ok("user" to userJson(viewer ?: throw Refusal(401, "unauthorized", "Сессия недействительна")))
            "POST auth/logout" -> { tokenOf(r)?.let { tokens.remove(it) }; ok() }
            "GET forum/sections" -> ok("sections" to sections.sortedBy { it.order }.map { s ->
                mapOf("id" to s.id, "name" to s.name, "order" to s.order,
                    "categories" to categories.filter { it.sectionId == s.id }.sortedBy { it.order }.map(::categoryJson))
            })
            "GET forum/categories/#" -> categoryPage(category(id), page, per, viewer)
            "POST forum/categories/#/topics" -> createTopic(category(id), writer(viewer), form(r))
            "GET forum/topics/#" -> topicPage(topic(id), page, per, viewer, withTopic = true)
            "GET forum/topics/#/messages" -> topicPage(topic(id), page, per, viewer, withTopic = false)
            "POST forum/topics/#/reply" -> addReply(topic(id), writer(viewer), form(r))
            "PUT forum/topics/#" -> renameTopic(topic(id), writer(viewer), form(r))
            "PUT forum/messages/#" -> editMessage(message(id), writer(viewer), form(r))
            "DELETE forum/messages/#" -> deleteMessage(message(id), writer(viewer))
            "GET users/#" -> profile(user(id) ?: throw notFound("Пользователь не найден", 200))
            "GET users/me/topics" -> topicList(signedIn(viewer).id, page, per, viewer)
            "GET forum/users/#/topics" -> topicList((user(id) ?: throw notFound("Пользователь не найден", 200)).id, page, per, viewer)
            "GET forum/search" -> search(url.queryParameter("q").orEmpty().trim(), viewer)
            else -> throw notFound("Неизвестный адрес: $method $path")
        }
    }

    private fun tokenOf(r: RecordedRequest) =
        r.getHeader("Authorization")?.trim()?.removePrefix("Bearer ")?.trim()?.takeIf { it.isNotEmpty() }

    /** The request's fields, from a JSON object or from multipart text parts plus the "attachment" file part. */
    private fun form(r: RecordedRequest): Form {
        val bytes = r.body.clone().readByteArray()
        val type = r.getHeader("Content-Type")?.toMediaTypeOrNull()
        if (type?.type == "multipart") {
            val fields = mutableMapOf<String, String>()
            var file: Upload? = null
            MultipartReader(Buffer().write(bytes), type.parameter("boundary").orEmpty()).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val disposition = part.headers["Content-Disposition"].orEmpty()
                    val name = Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1)
                    val filename = Regex("""\bfilename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
                    val data = part.body.readByteArray()
                    if (filename == null) { if (name != null) fields[name] = data.decodeToString() }
                    else if (name == "attachment" && data.isNotEmpty())
                        file = Upload(filename.ifBlank { "file" }, part.headers["Content-Type"] ?: "application/octet-stream", data)
                }
            }
            return Form(fields, file)
        }
        val map = runCatching { json.fromJson(bytes.decodeToString()) as? Map<*, *> }.getOrNull().orEmpty()
        return Form(map.entries.filter { it.key is String && it.value != null }.associate { (k, v) ->
            k as String to if (v is Double && v % 1.0 == 0.0) v.toLong().toString() else v.toString()
        }, null)
    }

    private fun serveFile(path: String, url: HttpUrl): MockResponse {
        val name = path.substringAfterLast('/')
        val file = when {
            path.startsWith("/uploads/ava/") -> avatars[path]?.let { StoredFile(name, name, "image/png", it) }
            path.startsWith("/uploads/forum/") -> files[name]
            else -> null
        } ?: throw notFound("Файл не найден")
        val response = MockResponse().setHeader("Content-Type", file.mime).setBody(Buffer().write(file.bytes))
        if (url.queryParameter("download") != null) response.setHeader("Content-Disposition",
            "attachment; filename*=UTF-8''" + URLEncoder.encode(file.original, "UTF-8").replace("+", "%20"))
        return response
    }

    // ── Lookups and rules ────────────────────────────────────────────────────────────────────

    private fun now() = LocalDateTime.now().withNano(0).format(FMT)
    private fun user(id: Int) = users.find { it.id == id }
    private fun category(id: Int) = categories.find { it.id == id } ?: throw notFound("Категория не найдена", 200)
    private fun topic(id: Int) = topics.find { it.id == id && !it.deleted } ?: throw notFound("Тема не найдена", 200)
    private fun message(id: Int) = messages.find { it.id == id && isLive(it) } ?: throw notFound("Сообщение не найдено", 200)
    private fun isLive(m: Message) = !m.deleted && topics.any { it.id == m.topicId && !it.deleted }
    private fun messagesOf(t: Topic) = messages.filter { it.topicId == t.id && !it.deleted }.sortedWith(compareBy({ it.createdAt }, { it.id }))

    /** Visible topics, newest last message first. */
    private fun visibleTopics(filter: (Topic) -> Boolean) = topics.filter { !it.deleted && filter(it) }
        .map { it to messagesOf(it).lastOrNull() }
        .sortedWith(compareByDescending<Pair<Topic, Message?>> { (t, m) -> m?.createdAt ?: t.createdAt }.thenByDescending { (t, m) -> m?.id ?: t.id })
        .map { it.first }

    private fun isBanned(u: User) = u.ban != null && (u.ban["is_permanent"] == true || (u.ban["until"] as String) > now())
    private fun isModerator(u: User) = u.prava >= 2
    private fun mayChange(v: User?, authorId: Int) = v != null && !isBanned(v) && (v.id == authorId || isModerator(v))
    private fun mayReply(v: User?, t: Topic) = v != null && !isBanned(v) && !t.closed

    private fun signedIn(v: User?) = v ?: refuse("unauthorized", "Требуется авторизация")
    private fun writer(v: User?): User {
        val u = signedIn(v)
        if (isBanned(u)) refuse("banned", "Вы заблокированы до ${u.ban!!["until"]}: ${u.ban["reason"]}")
        return u
    }

    private fun <T> paged(items: List<T>, page: Int, per: Int) = items.drop((page - 1) * per).take(per) to
        mapOf("page" to page, "per_page" to per, "total" to items.size, "total_pages" to maxOf(1, (items.size + per - 1) / per))

    // ── JSON shapes (field names as in the app's data classes; nulls are left out) ─────────────

    private fun userJson(u: User) = mapOf(
        "id" to u.id, "login" to u.login, "pol" to u.pol, "prava" to u.prava,
        "status" to when { isBanned(u) -> "Заблокирован"; isModerator(u) -> "Модератор"; else -> "Пользователь" },
        "balls" to messages.count { it.authorId == u.id && isLive(it) }, "ava" to u.ava, "gradient" to u.gradient,
        "registered" to u.registered, "is_admin" to (u.prava >= 3), "is_moderator" to isModerator(u),
        "is_online" to tokens.containsValue(u.id),
    )

    private fun categoryJson(c: Category): Map<String, Any?> {
        val inCat = topics.filter { it.categoryId == c.id && !it.deleted }
        return mapOf("id" to c.id, "section_id" to c.sectionId, "name" to c.name, "order" to c.order,
            "topics_count" to inCat.count { !it.pinned }, "topics_total" to inCat.size)
    }

    private fun topicJson(t: Topic, v: User?): Map<String, Any?> {
        val msgs = messagesOf(t)
        val author = user(t.authorId)!!.login
        return mapOf(
            "id" to t.id, "title" to t.title, "category_id" to t.categoryId, "author_id" to t.authorId,
            "author_name" to author, "created_at" to t.createdAt, "updated_at" to t.updatedAt,
            "is_pinned" to t.pinned, "is_closed" to t.closed, "is_deleted" to t.deleted, "messages_count" to msgs.size,
            "last_reply_time" to (msgs.lastOrNull()?.createdAt ?: t.createdAt),
            "last_reply_user" to (msgs.lastOrNull()?.let { user(it.authorId)!!.login } ?: author),
            "can_edit" to mayChange(v, t.authorId), "can_reply" to mayReply(v, t),
        )
    }

    private fun messageJson(m: Message, v: User?) = mapOf(
        "id" to m.id, "topic_id" to m.topicId, "author_id" to m.authorId, "author" to userJson(user(m.authorId)!!),
        "reply_to" to m.replyTo?.let { rid -> messages.find { it.id == rid } }
            ?.let { mapOf("id" to it.id, "login" to user(it.authorId)!!.login) },
        "text" to m.text, "created_at" to m.createdAt, "attachment" to m.attachment?.let(::attachmentJson),
        "can_edit" to mayChange(v, m.authorId), "can_delete" to mayChange(v, m.authorId),
    )

    private fun attachmentJson(f: StoredFile): Map<String, Any?> {
        val url = "$host/uploads/forum/${f.name}"
        val image = f.mime.startsWith("image/")
        val size = f.bytes.size
        return mapOf(
            "name" to f.name, "original" to f.original, "size" to size,
            "size_human" to if (size < 1024) "$size Б" else String.format(java.util.Locale.ROOT, "%.1f КБ", size / 1024.0),
            "ext" to f.name.substringAfterLast('.'), "mime" to f.mime, "is_image" to image, "url" to url,
            "thumb_url" to if (image) "$host/uploads/forum/thumb/${f.name}" else null, "download_url" to "$url?download=1",
        )
    }

    // ── Endpoints ────────────────────────────────────────────────────────────────────────────

    private fun login(f: Form): MockResponse {
        val login = f["login"].orEmpty().trim()
        val password = f["password"].orEmpty()
        if (login.isEmpty() || password.isEmpty()) refuse("empty_credentials", "Введите логин и пароль")
        val u = users.find { it.login.equals(login, ignoreCase = true) && it.password == password }
            ?: refuse("invalid_credentials", "Неверный логин или пароль")
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = u.id
        return ok("token" to token, "user" to userJson(u))
    }

    private fun categoryPage(c: Category, page: Int, per: Int, v: User?): MockResponse {
        val all = visibleTopics { it.categoryId == c.id }
        val (items, pagination) = paged(all.filter { !it.pinned }, page, per)
        return ok("category" to categoryJson(c), "pinned" to all.filter { it.pinned }.map { topicJson(it, v) },
            "topics" to items.map { topicJson(it, v) }, "pagination" to pagination)
    }

    private fun topicPage(t: Topic, page: Int, per: Int, v: User?, withTopic: Boolean): MockResponse {
        val (items, pagination) = paged(messagesOf(t), page, per)
        val head = if (withTopic) "topic" to topicJson(t, v) else "topic_id" to t.id
        return ok(head, "messages" to items.map { messageJson(it, v) }, "pagination" to pagination)
    }

    private fun createTopic(c: Category, u: User, f: Form): MockResponse {
        val title = f["title"].orEmpty().trim()
        val text = f["message"].orEmpty().trim()
        if (title.isEmpty()) refuse("empty_title", "Введите название темы")
        if (text.isEmpty()) refuse("empty_message", "Введите текст сообщения")
        val at = now()
        val t = Topic(nextTopicId++, title, c.id, u.id, at, at).also { topics += it }
        post(t, u.id, text, at, file = f.file?.let(::store))
        return ok("topic" to topicJson(t, u))
    }

    private fun addReply(t: Topic, u: User, f: Form): MockResponse {
        if (t.closed) refuse("topic_closed", "Тема закрыта, отвечать в ней нельзя")
        val text = f["message"].orEmpty().trim()
        if (text.isEmpty()) refuse("empty_message", "Введите текст сообщения")
        val target = f["reply_to"]?.trim()?.toIntOrNull()?.takeIf { it > 0 }?.let { rid ->
            messages.find { it.id == rid && it.topicId == t.id && !it.deleted }?.id
                ?: refuse("reply_target_missing", "Сообщение, на которое вы отвечаете, не найдено")
        }
        val m = post(t, u.id, text, now(), target, f.file?.let(::store))
        return ok("message" to messageJson(m, u))
    }

    private fun editMessage(m: Message, u: User, f: Form): MockResponse {
        if (!mayChange(u, m.authorId)) refuse("forbidden", "Вы не можете редактировать это сообщение")
        val text = f["message"].orEmpty().trim()
        if (text.isEmpty()) refuse("empty_message", "Введите текст сообщения")
        m.text = text
        if (f["delete_attachment"]?.trim()?.lowercase() in setOf("1", "true")) m.attachment = null
        f.file?.let { m.attachment = store(it) }
        topic(m.topicId).updatedAt = now()
        return ok("message" to messageJson(m, u))
    }

    private fun deleteMessage(m: Message, u: User): MockResponse {
        if (!mayChange(u, m.authorId)) refuse("forbidden", "Вы не можете удалить это сообщение")
        val t = topic(m.topicId)
        val opening = messages.filter { it.topicId == t.id }.minWith(compareBy({ it.createdAt }, { it.id }))
        m.deleted = true
        if (m === opening) t.deleted = true  // deleting the opening message deletes the topic
        return ok()
    }

    private fun renameTopic(t: Topic, u: User, f: Form): MockResponse {
        if (!mayChange(u, t.authorId)) refuse("forbidden", "Вы не можете редактировать эту тему")
        val title = f["title"].orEmpty().trim()
        if (title.isEmpty()) refuse("empty_title", "Введите название темы")
        t.title = title
        t.updatedAt = now()
        return ok("topic" to topicJson(t, u))
    }

    private fun profile(u: User) = ok(
        "user" to userJson(u),
        "stats" to mapOf("topics_count" to topics.count { it.authorId == u.id && !it.deleted },
            "posts_count" to messages.count { it.authorId == u.id && isLive(it) }),
        "ban" to u.ban?.takeIf { isBanned(u) },
    )

    private fun topicList(authorId: Int, page: Int, per: Int, v: User?): MockResponse {
        val (items, pagination) = paged(visibleTopics { it.authorId == authorId }, page, per)
        return ok("topics" to items.map { topicJson(it, v) }, "pagination" to pagination)
    }

    private fun search(q: String, v: User?): MockResponse {
        if (q.length < 3) refuse("query_too_short", "Введите не менее 3 символов для поиска")
        val found = visibleTopics { t ->
            t.title.contains(q, ignoreCase = true) || messagesOf(t).any { it.text.contains(q, ignoreCase = true) }
        }
        return ok("query" to q, "results" to found.map { topicJson(it, v) })
    }
}
