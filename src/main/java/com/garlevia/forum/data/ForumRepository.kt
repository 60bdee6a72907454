/*
 * Wraps the forum's remote API and the locally stored session so callers get a Result instead of
 * raw responses or exceptions. Each suspend method calls one endpoint and treats the call as
 * successful only when HTTP succeeds, the body's ok flag is true and any payload it returns is
 * present; otherwise the server's error text or a fixed fallback message becomes the failure.
 * AuthStorage holds the token: login saves it, checkSession refreshes the stored user or clears
 * it, logout always clears it, and write operations refuse to run while logged out. Methods that
 * accept an image Uri first copy it to a cache file, send a multipart request, then delete the
 * file.
 */
package com.garlevia.forum.data

import android.content.Context
import android.net.Uri
import com.example.data.CreateTopicRequest
import com.example.data.UpdateTopicTitleRequest
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Requires a Context both for AuthStorage and for the ContentResolver and cache directory used
 * when attaching images.
 */
class ForumRepository(private val context: Context) {
    /**
     * Public so other code can read the same session state (token, login flag, saved topics) that
     * this repository writes.
     */
    val authStorage = AuthStorage(context)
    private val api = ApiClient.apiService

    /**
     * Normalises the stored token into an Authorization value, for example "abc" becomes "Bearer
     * abc" while "Bearer abc" is passed through unchanged.
     */
    private fun getAuthHeader(): String {
        val token = authStorage.token.orEmpty()
        // Чтобы избежать двойного Bearer, проверяем наличие префикса
        return if (token.startsWith("Bearer ")) token else "Bearer $token"
    }

    suspend fun login(username: String, password: String): Result<User> {
        return try {
            val response = api.login(LoginRequest(username, password))
            val body = response.body()

            // A non-2xx response has no parsed body in Retrofit, so a rejected login falls through
            // to the fallback text with the status code, for example "Ошибка входа (401)".
            if (response.isSuccessful && body?.ok == true) {
                // Извлекаем данные в локальные val для проверки на null
                val token = body.token
                val user = body.user

                // Both values are needed to save a session, so an ok response missing either is
                // reported as a failure and nothing is stored.
                if (token != null && user != null) {
                    authStorage.saveSession(token, user)
                    Result.success(user)
                } else {
                    Result.failure(Exception("Пустой токен или данные пользователя"))
                }
            } else {
                Result.failure(Exception(body?.error ?: "Ошибка входа (${response.code()})"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun checkSession(): Result<User> {
        // Returns early without a network call when no token was ever saved.
        val token = authStorage.token ?: return Result.failure(Exception("Нет сохраненной сессии"))

        return try {
            val response = api.getMe(getAuthHeader())
            val body = response.body()

            // Any answer other than an ok body with a user, including a server error, clears the
            // local session; a thrown network exception goes to the catch instead and keeps the
            // session.
            if (response.isSuccessful && body?.ok == true && body.user != null) {
                // Обновляем данные пользователя в хранилище
                authStorage.saveSession(token, body.user)
                Result.success(body.user)
            } else {
                authStorage.clearSession()
                Result.failure(Exception(body?.error ?: "Сессия устарела"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Always reports success: the server call's result is ignored and the local session is cleared
     * both after it and when it throws.
     */
    suspend fun logout(): Result<Unit> {
        return try {
            if (authStorage.token != null) {
                api.logout(getAuthHeader())
            }
            authStorage.clearSession()
            Result.success(Unit)
        } catch (_: Exception) {
            authStorage.clearSession()
            Result.success(Unit)
        }
    }

    suspend fun getSections(): Result<List<Section>> {
        return try {
            val response = api.getSections()
            val body = response.body()
            // Only the list is returned; an ok body without sections still counts as a failure.
            if (response.isSuccessful && body?.ok == true && body.sections != null) {
                Result.success(body.sections)
            } else Result.failure(Exception(body?.error ?: "Ошибка загрузки разделов"))
        } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun getCategory(categoryId: Int, page: Int): Result<CategoryResponse> {
        return try {
            val response = api.getCategory(categoryId, page)
            val body = response.body()
            if (response.isSuccessful && body?.ok == true) Result.success(body)
            else Result.failure(Exception(body?.error ?: "Ошибка загрузки категории"))
        } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun getTopic(topicId: Int, page: Int): Result<TopicResponse> {
        return try {
            // Guests may read topics, so the header is only built for a logged-in user and null is
            // passed otherwise.
            val authHeader = if (authStorage.isLoggedIn) getAuthHeader() else null
            val response = api.getTopic(topicId, page, token = authHeader)
            val body = response.body()
            if (response.isSuccessful && body?.ok == true) Result.success(body)
            else Result.failure(Exception(body?.error ?: "Ошибка загрузки темы"))
        } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun search(query: String): Result<List<Topic>> {
        return try {
            val response = api.searchTopics(query)
            val body = response.body()
            if (response.isSuccessful && body?.ok == true && body.results != null) {
                Result.success(body.results)
            } else Result.failure(Exception(body?.error ?: "Ничего не найдено"))
        } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun getUserProfile(userId: Int): Result<UserProfileResponse> {
        return try {
            val response = api.getUserProfile(userId)
            val body = response.body()
            if (response.isSuccessful && body?.ok == true) Result.success(body)
            else Result.failure(Exception(body?.error ?: "Профиль не найден"))
        } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun getMyTopics(): Result<List<Topic>> {
        if (!authStorage.isLoggedIn) return Result.failure(Exception("Требуется авторизация"))
        return try {
            // Fetches only the first page with up to 50 topics; later pages are never requested
            // here.
            val response = api.getMyTopics(getAuthHeader(), 1, 50)
            val body = response.body()
            if (response.isSuccessful && body?.ok == true && body.topics != null) {
                Result.success(body.topics)
            } else Result.failure(Exception(body?.error ?: "Ошибка загрузки тем"))
        } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun getUserTopics(userId: Int): Result<List<Topic>> {
        return try {
            // Needs no login and uses the same first-page, 50-item limits as getMyTopics.
            val response = api.getUserTopics(userId, 1, 50)
            val body = response.body()
            if (response.isSuccessful && body?.ok == true && body.topics != null) {
                Result.success(body.topics)
            } else Result.failure(Exception(body?.error ?: "Ошибка загрузки тем"))
        } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * Without an image this sends a JSON request; with one it sends multipart form fields title,
     * message and attachment.
     */
    suspend fun createTopic(categoryId: Int, title: String, message: String, imageUri: Uri? = null): Result<Topic> {
        if (!authStorage.isLoggedIn) return Result.failure(Exception("Требуется авторизация"))
        return try {
            val response = if (imageUri == null) {
                api.createTopic(categoryId, getAuthHeader(), CreateTopicRequest(title, message))
            } else {
                // If the Uri cannot be copied, the topic is still created through the JSON
                // endpoint, without the image.
                val file = copyUriToTempFile(imageUri)
                if (file != null) {
                    val titleBody = title.toRequestBody("text/plain".toMediaTypeOrNull())
                    val messageBody = message.toRequestBody("text/plain".toMediaTypeOrNull())
                    // The MIME type reported by the ContentResolver is used when known, and
                    // "image/jpeg" otherwise.
                    val mimeType = context.contentResolver.getType(imageUri) ?: "image/jpeg"
                    val fileBody = file.asRequestBody(mimeType.toMediaTypeOrNull())
                    val part = MultipartBody.Part.createFormData("attachment", file.name, fileBody)
                    // The temporary copy is removed once the request has returned a response.
                    api.createTopicMultipart(categoryId, getAuthHeader(), titleBody, messageBody, part).also { file.delete() }
                } else {
                    api.createTopic(categoryId, getAuthHeader(), CreateTopicRequest(title, message))
                }
            }

            val resData = response.body()
            if (response.isSuccessful && resData?.ok == true && resData.topic != null) {
                // Records the new topic in local storage so editTopicTitle can later update its
                // cached title.
                authStorage.saveMyTopic(resData.topic)
                Result.success(resData.topic)
            } else Result.failure(Exception(resData?.error ?: "Ошибка создания темы"))
        } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * Follows the same JSON or multipart choice as createTopic, with an optional id of the message
     * being answered.
     */
    suspend fun reply(topicId: Int, message: String, replyToId: Int? = null, imageUri: Uri? = null): Result<Message> {
        if (!authStorage.isLoggedIn) return Result.failure(Exception("Требуется авторизация"))
        return try {
            val response = if (imageUri == null) {
                api.reply(topicId, getAuthHeader(), ReplyRequest(message, replyToId))
            } else {
                val file = copyUriToTempFile(imageUri)
                if (file != null) {
                    val messageBody = message.toRequestBody("text/plain".toMediaTypeOrNull())
                    // When replyToId is null no part is built and null is passed for that field.
                    val replyToBody = replyToId?.toString()?.toRequestBody("text/plain".toMediaTypeOrNull())
                    val mimeType = context.contentResolver.getType(imageUri) ?: "image/jpeg"
                    val fileBody = file.asRequestBody(mimeType.toMediaTypeOrNull())
                    val part = MultipartBody.Part.createFormData("attachment", file.name, fileBody)
                    api.replyMultipart(topicId, getAuthHeader(), messageBody, replyToBody, part).also { file.delete() }
                } else {
                    api.reply(topicId, getAuthHeader(), ReplyRequest(message, replyToId))
                }
            }

            val resData = response.body()
            if (response.isSuccessful && resData?.ok == true && resData.message != null) {
                Result.success(resData.message)
            } else Result.failure(Exception(resData?.error ?: "Ошибка отправки сообщения"))
        } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun editMessage(messageId: Int, message: String, deleteAttachment: Boolean = false, imageUri: Uri? = null): Result<Message> {
        if (!authStorage.isLoggedIn) return Result.failure(Exception("Требуется авторизация"))
        return try {
            // The copy is made before choosing the request type, so a failed copy drops to the
            // JSON branch below.
            val file = if (imageUri != null) copyUriToTempFile(imageUri) else null
            val response = if (imageUri == null || file == null) {
                // The delete flag travels as 1 when requested and as null otherwise, for example
                // false yields UpdateMessageRequest(message, null).
                api.updateMessage(messageId, getAuthHeader(), UpdateMessageRequest(message, if (deleteAttachment) 1 else null))
            } else {
                val messageBody = message.toRequestBody("text/plain".toMediaTypeOrNull())
                val mimeType = context.contentResolver.getType(imageUri) ?: "image/jpeg"
                val fileBody = file.asRequestBody(mimeType.toMediaTypeOrNull())
                val part = MultipartBody.Part.createFormData("attachment", file.name, fileBody)
                // In the multipart form the same flag is the text "1" or is left out as null.
                val deleteBody = if (deleteAttachment) "1".toRequestBody("text/plain".toMediaTypeOrNull()) else null
                api.updateMessageMultipart(messageId, getAuthHeader(), messageBody, deleteBody, part).also { file.delete() }
            }

            val resData = response.body()
            if (response.isSuccessful && resData?.ok == true && resData.message != null) {
                Result.success(resData.message)
            } else Result.failure(Exception(resData?.error ?: "Ошибка редактирования сообщения"))
        } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun editTopicTitle(topicId: Int, title: String): Result<Unit> {
        if (!authStorage.isLoggedIn) return Result.failure(Exception("Требуется авторизация"))
        return try {
            val response = api.updateTopicTitle(topicId, getAuthHeader(), UpdateTopicTitleRequest(title))
            val body = response.body()
            if (response.isSuccessful && body?.ok == true) {
                // Only a topic already in the locally saved list gets its cached title replaced;
                // if none matches, only the server is updated.
                val currentTopic = authStorage.myTopics.find { it.id == topicId }
                currentTopic?.let { authStorage.saveMyTopic(it.copy(title = title)) }
                Result.success(Unit)
            } else Result.failure(Exception(body?.error ?: "Ошибка редактирования темы"))
        } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * Returns Unit because only the ok flag is checked; no message data is read from the body.
     */
    suspend fun deleteMessage(messageId: Int): Result<Unit> {
        if (!authStorage.isLoggedIn) return Result.failure(Exception("Требуется авторизация"))
        return try {
            val response = api.deleteMessage(messageId, getAuthHeader())
            val body = response.body()
            if (response.isSuccessful && body?.ok == true) Result.success(Unit)
            else Result.failure(Exception(body?.error ?: "Ошибка удаления сообщения"))
        } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * Copies the Uri's content into the app cache and returns the file, or null when the stream
     * cannot be opened or copying throws.
     */
    private fun copyUriToTempFile(uri: Uri): File? {
        return try {
            val inputStream = context.contentResolver.openInputStream(uri) ?: return null
            val mimeType = context.contentResolver.getType(uri)
            // The extension is the MIME subtype, for example "image/png" gives "png", and "tmp" is
            // used when the type is unknown.
            val ext = mimeType?.substringAfterLast('/') ?: "tmp"
            // The name includes the current time in milliseconds, so successive uploads get
            // distinct files.
            val tempFile = File(context.cacheDir, "upload_file_${System.currentTimeMillis()}.$ext")
            // The nested use blocks close both the input and the output stream even if copying
            // fails.
            inputStream.use { input -> tempFile.outputStream().use { input.copyTo(it) } }
            tempFile
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
