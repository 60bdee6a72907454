/*
 * Wraps each call of the forum API service in a Result, turning a non-2xx status, a missing body,
 * a false ok flag or a thrown exception into a failure that carries the server's error text or a
 * fixed message. Login and session checks save the token and user in AuthStorage, which then
 * supplies the Bearer header for calls that need one; logout clears it. Write operations check
 * isLoggedIn first and fail without any network call when there is no session. Posts with an image
 * copy the content Uri into a cache file, send it as multipart, then delete it; without an image a
 * JSON body is sent.
 */
package com.example.data

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import com.garlevia.forum.data.ReplyRequest
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class ForumRepository(private val context: Context) {
    /**
     * Holds the saved token, the user and the local list of own topics; the methods below read or
     * update it, so session state lives there.
     */
    val authStorage = AuthStorage(context)
    private val api = ApiClient.apiService

    /**
     * Builds the Authorization value from the stored token, adding the prefix only when it is
     * missing: a stored "abc" gives "Bearer abc", while "Bearer abc" is returned unchanged, so the
     * prefix is never doubled.
     */
    private fun getAuthHeader(): String {
        val token = authStorage.token ?: ""
        return if (token.startsWith("Bearer ")) token else "Bearer $token"
    }

    // --- Auth ---

    suspend fun login(username: String, password: String): Result<User> {
        return try {
            val response = api.login(LoginRequest(username, password))
            val body = response.body()
            // Success needs a 2xx status, a parsed body and body.ok all at once; a reply with ok
            // false still lands in the else branch and surfaces its own error text.
            if (response.isSuccessful && body != null && body.ok) {
                // Even with ok set, a missing token or user counts as failure, so no half-filled
                // session is stored.
                if (body.token != null && body.user != null) {
                    authStorage.saveSession(body.token, body.user)
                    Result.success(body.user)
                } else {
                    Result.failure(Exception("Пустой токен или данные пользователя"))
                }
            } else {
                // The HTTP code appears in the fallback message only when the body has no error
                // text, e.g. a 500 with no parsed body gives the message ending in (500).
                Result.failure(Exception(body?.error ?: "Ошибка входа (${response.code()})"))
            }
        } catch (e: Exception) {
            // Network and parsing exceptions are returned as failures instead of being thrown, so
            // callers only have to inspect the Result; every method below does the same.
            Result.failure(e)
        }
    }

    suspend fun checkSession(): Result<User> {
        // With no stored token, no request is made and the elvis returns early.
        val token = authStorage.token ?: return Result.failure(Exception("Нет сохраненной сессии"))
        return try {
            val response = api.getMe(getAuthHeader())
            val body = response.body()
            if (response.isSuccessful && body != null && body.ok && body.user != null) {
                // Saves the same token again with the freshly returned user, so the cached user
                // follows the server.
                authStorage.saveSession(token, body.user)
                Result.success(body.user)
            } else {
                // Any non-success reply wipes the stored session, but an exception caught below
                // leaves it in place, so a failed connection does not sign the user out.
                authStorage.clearSession()
                Result.failure(Exception(body?.error ?: "Сессия устарела"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun logout(): Result<Unit> {
        return try {
            // The server is called only when a token exists, and its response is not examined.
            if (authStorage.token != null) {
                api.logout(getAuthHeader())
            }
            authStorage.clearSession()
            Result.success(Unit)
        } catch (e: Exception) {
            // The local session is cleared and success returned even when the request throws, so
            // after logout the user is always signed out locally.
            authStorage.clearSession()
            Result.success(Unit)
        }
    }

    // --- Sections ---

    suspend fun getSections(): Result<List<Section>> {
        return try {
            val response = api.getSections()
            val body = response.body()
            if (response.isSuccessful && body != null && body.ok && body.sections != null) {
                Result.success(body.sections)
            } else {
                Result.failure(Exception(body?.error ?: "Ошибка загрузки разделов"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // --- Category ---

    suspend fun getCategory(categoryId: Int, page: Int): Result<CategoryResponse> {
        return try {
            val response = api.getCategory(categoryId, page)
            val body = response.body()
            if (response.isSuccessful && body != null && body.ok) {
                Result.success(body)
            } else {
                Result.failure(Exception(body?.error ?: "Ошибка загрузки категории"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // --- Topic ---

    suspend fun getTopic(topicId: Int, page: Int): Result<TopicResponse> {
        return try {
            // Reading a topic works without a session; the header is attached only for a logged-in
            // user, otherwise null is passed as the token.
            val authHeader = if (authStorage.isLoggedIn()) getAuthHeader() else null
            val response = api.getTopic(topicId, page, token = authHeader)
            val body = response.body()
            if (response.isSuccessful && body != null && body.ok) {
                Result.success(body)
            } else {
                Result.failure(Exception(body?.error ?: "Ошибка загрузки темы"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // --- Create Topic ---

    suspend fun createTopic(categoryId: Int, title: String, message: String, imageUri: Uri? = null): Result<Topic> {
        // Returns before any file copy or network call when there is no session; the same guard
        // opens every write method below.
        if (!authStorage.isLoggedIn()) {
            return Result.failure(Exception("Требуется авторизация"))
        }
        return try {
            // If the copy fails it yields null, and the branch below falls back to the plain JSON
            // request, which carries no image.
            val tempFile = if (imageUri != null) copyUriToTempFile(imageUri) else null
            val response = if (imageUri != null && tempFile != null) {
                val titlePart = title.toRequestBody("text/plain".toMediaTypeOrNull())
                val messagePart = message.toRequestBody("text/plain".toMediaTypeOrNull())
                // When the resolver reports no MIME type, image/jpeg is assumed for the attachment
                // part.
                val mimeType = context.contentResolver.getType(imageUri) ?: "image/jpeg"
                val requestFile = tempFile.asRequestBody(mimeType.toMediaTypeOrNull())
                val attachmentPart = MultipartBody.Part.createFormData("attachment", tempFile.name, requestFile)
                // also deletes the cache file once the call has returned, whatever the response;
                // the temp file name is sent as the upload's file name.
                api.createTopicMultipart(categoryId, getAuthHeader(), titlePart, messagePart, attachmentPart).also { tempFile.delete() }
            } else {
                api.createTopic(categoryId, getAuthHeader(), CreateTopicRequest(title, message))
            }
            val body = response.body()
            if (response.isSuccessful && body != null && body.ok && body.topic != null) {
                // The created topic is recorded locally, so the own-topics list in AuthStorage
                // includes it.
                authStorage.saveMyTopic(body.topic)
                Result.success(body.topic)
            } else {
                Result.failure(Exception(body?.error ?: "Ошибка создания темы"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // --- Edit Topic Title ---

    suspend fun editTopicTitle(topicId: Int, title: String): Result<Unit> {
        if (!authStorage.isLoggedIn()) {
            return Result.failure(Exception("Требуется авторизация"))
        }
        return try {
            val response = api.updateTopicTitle(topicId, getAuthHeader(), UpdateTopicTitleRequest(title))
            val body = response.body()
            if (response.isSuccessful && body != null && body.ok) {
                // Only a topic already in the local list is updated, with just its title replaced;
                // an id not found there is skipped and the call still succeeds.
                val existing = authStorage.getMyTopics().find { it.id == topicId }
                if (existing != null) {
                    authStorage.saveMyTopic(existing.copy(title = title))
                }
                Result.success(Unit)
            } else {
                Result.failure(Exception(body?.error ?: "Ошибка редактирования темы"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // --- Reply ---

    suspend fun reply(topicId: Int, message: String, replyToId: Int? = null, imageUri: Uri? = null): Result<Message> {
        if (!authStorage.isLoggedIn()) {
            return Result.failure(Exception("Требуется авторизация"))
        }
        return try {
            val tempFile = if (imageUri != null) copyUriToTempFile(imageUri) else null
            val response = if (imageUri != null && tempFile != null) {
                val messagePart = message.toRequestBody("text/plain".toMediaTypeOrNull())
                // A null replyToId gives a null part instead of a field value, matching a reply
                // that answers no particular message.
                val replyToIdPart = replyToId?.toString()?.toRequestBody("text/plain".toMediaTypeOrNull())
                val mimeType = context.contentResolver.getType(imageUri) ?: "image/jpeg"
                val requestFile = tempFile.asRequestBody(mimeType.toMediaTypeOrNull())
                val attachmentPart = MultipartBody.Part.createFormData("attachment", tempFile.name, requestFile)
                api.replyMultipart(topicId, getAuthHeader(), messagePart, replyToIdPart, attachmentPart).also { tempFile.delete() }
            } else {
                api.reply(topicId, getAuthHeader(), ReplyRequest(message, replyToId))
            }
            val body = response.body()
            if (response.isSuccessful && body != null && body.ok && body.message != null) {
                Result.success(body.message)
            } else {
                Result.failure(Exception(body?.error ?: "Ошибка отправки сообщения"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // --- Edit Message ---

    suspend fun editMessage(messageId: Int, message: String, deleteAttachment: Boolean = false, imageUri: Uri? = null): Result<Message> {
        if (!authStorage.isLoggedIn()) {
            return Result.failure(Exception("Требуется авторизация"))
        }
        return try {
            // The deletion flag is 1 when requested and null otherwise, e.g. deleteAttachment=true
            // sends the text part "1" in multipart, or the value 1 in UpdateMessageRequest.
            val delVal = if (deleteAttachment) 1 else null
            val tempFile = if (imageUri != null) copyUriToTempFile(imageUri) else null
            val response = if (imageUri != null && tempFile != null) {
                val messagePart = message.toRequestBody("text/plain".toMediaTypeOrNull())
                val mimeType = context.contentResolver.getType(imageUri) ?: "image/jpeg"
                val requestFile = tempFile.asRequestBody(mimeType.toMediaTypeOrNull())
                val attachmentPart = MultipartBody.Part.createFormData("attachment", tempFile.name, requestFile)
                val deletePart = delVal?.toString()?.toRequestBody("text/plain".toMediaTypeOrNull())
                api.updateMessageMultipart(messageId, getAuthHeader(), messagePart, deletePart, attachmentPart).also { tempFile.delete() }
            } else {
                api.updateMessage(messageId, getAuthHeader(), UpdateMessageRequest(message, delVal))
            }
            val body = response.body()
            if (response.isSuccessful && body != null && body.ok && body.message != null) {
                Result.success(body.message)
            } else {
                Result.failure(Exception(body?.error ?: "Ошибка редактирования сообщения"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // --- Delete Message ---

    suspend fun deleteMessage(messageId: Int): Result<Unit> {
        if (!authStorage.isLoggedIn()) {
            return Result.failure(Exception("Требуется авторизация"))
        }
        return try {
            val response = api.deleteMessage(messageId, getAuthHeader())
            val body = response.body()
            // Deletion needs only the ok flag; no returned object is required.
            if (response.isSuccessful && body != null && body.ok) {
                Result.success(Unit)
            } else {
                Result.failure(Exception(body?.error ?: "Ошибка удаления сообщения"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // --- Search ---

    suspend fun search(query: String): Result<List<Topic>> {
        return try {
            // Needs no session; the query is passed on as given.
            val response = api.searchTopics(query)
            val body = response.body()
            if (response.isSuccessful && body != null && body.ok && body.results != null) {
                Result.success(body.results)
            } else {
                Result.failure(Exception(body?.error ?: "Ничего не найдено"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // --- Profiles & History ---
    suspend fun getUserProfile(userId: Int): Result<UserProfileResponse> {
        return try {
            val response = api.getUserProfile(userId)
            val body = response.body()
            if (response.isSuccessful && body != null && body.ok) {
                Result.success(body)
            } else {
                Result.failure(Exception(body?.error ?: "Профиль не найден"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getMyTopics(): Result<List<Topic>> {
        if (!authStorage.isLoggedIn()) return Result.failure(Exception("Требуется авторизация"))
        return try {
            // Sends the fixed arguments 1 and 50 on every call, and nothing here asks for more
            // results.
            val response = api.getMyTopics(getAuthHeader(), 1, 50)
            val body = response.body()
            if (response.isSuccessful && body != null && body.ok && body.topics != null) {
                Result.success(body.topics)
            } else {
                Result.failure(Exception(body?.error ?: "Ошибка загрузки тем"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getUserTopics(userId: Int): Result<List<Topic>> {
        return try {
            // Uses the same fixed arguments as getMyTopics but for any user id, with no login
            // check and no auth header.
            val response = api.getUserTopics(userId, 1, 50)
            val body = response.body()
            if (response.isSuccessful && body != null && body.ok && body.topics != null) {
                Result.success(body.topics)
            } else {
                Result.failure(Exception(body?.error ?: "Ошибка загрузки тем"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Copies the picked content into a new file in the cache directory so it can be sent as a file
     * request body, returning null when no stream can be opened or copying fails.
     */
    private fun copyUriToTempFile(uri: Uri): File? {
        return try {
            // When the resolver gives no stream, null is returned, which the callers treat as if
            // no image were chosen.
            val stream = context.contentResolver.openInputStream(uri) ?: return null
            val mimeType = context.contentResolver.getType(uri)
            // The extension is the MIME subtype, e.g. image/png gives png, and tmp when the type
            // is unknown.
            val extension = mimeType?.substringAfterLast('/') ?: "tmp"
            // The millisecond timestamp in the name makes uploads made at different milliseconds
            // use different files.
            val file = File(context.cacheDir, "upload_file_${System.currentTimeMillis()}.$extension")
            // The nested use blocks close both the output file and the input stream, also when
            // copying throws.
            stream.use { FileOutputStream(file).use { outputStream ->
                val buffer = ByteArray(8192)
                var bytesRead: Int
                // Copies in 8192-byte chunks until read reports -1 at end of stream, writing only
                // bytesRead bytes each time, so the last, partly filled buffer adds no extra
                // bytes.
                while (stream.read(buffer).also { bytesRead = it } != -1) {
                    outputStream.write(buffer, 0, bytesRead)
                }
            } }
            file
        } catch (e: Exception) {
            // Any error is printed and turned into null, so the caller falls back to the request
            // without an image.
            e.printStackTrace()
            null
        }
    }
}
