/*
 * Declares the forum's HTTP endpoints for Retrofit: sign-in and session, the section, category and
 * topic tree, paged message lists, new topics and replies, editing and deleting, user profiles and
 * topic lists, and search. Every method is a suspend function returning Response, so the caller
 * reads the status code and body itself instead of getting an exception for an error status. Calls
 * made for a user take the token as the full Authorization header value. Creating a topic,
 * replying and editing a message each come in a JSON-body form and a multipart form on the same
 * path, the latter for when a file may be attached.
 */
package com.example.data

import com.garlevia.forum.data.ReplyRequest
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths carry no leading slash, so Retrofit resolves them against the base URL's path rather than
 * its host root.
 */
interface ForumApiService {

    // ── Аутентификация ──────────────────────────────────────────────────────

    @POST("auth/login")
    suspend fun login(
        @Body request: LoginRequest
    ): Response<LoginResponse>

    @GET("auth/me")
    suspend fun getMe(
        @Header("Authorization") token: String
    ): Response<MeResponse>

    @POST("auth/logout")
    suspend fun logout(
        @Header("Authorization") token: String
    ): Response<GenericResponse>

    // ── Форум ───────────────────────────────────────────────────────────────

    @GET("forum/sections")
    suspend fun getSections(): Response<SectionsResponse>

    /**
     * The page has no default and must be given; per_page falls back to 10 only when a Kotlin
     * caller leaves it out.
     */
    @GET("forum/categories/{id}")
    suspend fun getCategory(
        @Path("id") id: Int,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int = 10
    ): Response<CategoryResponse>

    /**
     * A null token makes Retrofit leave the Authorization header out, so the topic can be
     * requested without a session.
     */
    @GET("forum/topics/{id}")
    suspend fun getTopic(
        @Path("id") id: Int,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int = 10,
        @Header("Authorization") token: String? = null
    ): Response<TopicResponse>

    // ── Сообщения ───────────────────────────────────────────────────────────

    @GET("forum/topics/{id}/messages")
    suspend fun getTopicMessages(
        @Path("id") id: Int,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int = 10,
        @Header("Authorization") token: String? = null
    ): Response<MessagesResponse>

    // ── Создание топика ─────────────────────────────────────────────────────

    @POST("forum/categories/{id}/topics")
    suspend fun createTopic(
        @Path("id") categoryId: Int,
        @Header("Authorization") token: String,
        @Body request: CreateTopicRequest
    ): Response<CreateTopicResponse>

    @Multipart
    @POST("forum/categories/{id}/topics")
    suspend fun createTopicMultipart(
        @Path("id") categoryId: Int,
        @Header("Authorization") token: String,
        @Part("title") title: RequestBody,
        @Part("message") message: RequestBody,
        @Part attachment: MultipartBody.Part?
    ): Response<CreateTopicResponse>

    // ── Ответ ────────────────────────────────────────────────────────────────

    @POST("forum/topics/{id}/reply")
    suspend fun reply(
        @Path("id") topicId: Int,
        @Header("Authorization") token: String,
        @Body request: ReplyRequest
    ): Response<ReplyResponse>

    /**
     * A null reply_to is dropped from the form, so the reply is sent without that field.
     */
    @Multipart
    @POST("forum/topics/{id}/reply")
    suspend fun replyMultipart(
        @Path("id") topicId: Int,
        @Header("Authorization") token: String,
        @Part("message") message: RequestBody,
        @Part("reply_to") replyTo: RequestBody?,
        @Part attachment: MultipartBody.Part?
    ): Response<ReplyResponse>

    // ── Редактирование/удаление ──────────────────────────────────────────────

    @PUT("forum/messages/{id}")
    suspend fun updateMessage(
        @Path("id") id: Int,
        @Header("Authorization") token: String,
        @Body request: UpdateMessageRequest
    ): Response<ReplyResponse>

    /**
     * Either optional part may be null and is then left out, so the message text can change on its
     * own.
     */
    @Multipart
    @PUT("forum/messages/{id}")
    suspend fun updateMessageMultipart(
        @Path("id") id: Int,
        @Header("Authorization") token: String,
        @Part("message") message: RequestBody,
        @Part("delete_attachment") deleteAttachment: RequestBody?,
        @Part attachment: MultipartBody.Part?
    ): Response<ReplyResponse>

    @DELETE("forum/messages/{id}")
    suspend fun deleteMessage(
        @Path("id") id: Int,
        @Header("Authorization") token: String
    ): Response<GenericResponse>

    @PUT("forum/topics/{id}")
    suspend fun updateTopicTitle(
        @Path("id") id: Int,
        @Header("Authorization") token: String,
        @Body request: UpdateTopicTitleRequest
    ): Response<GenericResponse>

    // ── Профиль ──────────────────────────────────────────────────────────────

    @GET("users/{id}")
    suspend fun getUserProfile(@Path("id") id: Int): Response<UserProfileResponse>

    // ── Темы пользователя ────────────────────────────────────────────────────

    @GET("users/me/topics")
    suspend fun getMyTopics(
        @Header("Authorization") token: String,
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 50
    ): Response<UserTopicsResponse>

    /**
     * Unlike getMyTopics, this takes the user id from the path and sends no token; both default to
     * page 1 with 50 per page.
     */
    @GET("forum/users/{id}/topics")
    suspend fun getUserTopics(
        @Path("id") userId: Int,
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 50
    ): Response<UserTopicsResponse>

    // ── Поиск ────────────────────────────────────────────────────────────────

    @GET("forum/search")
    suspend fun searchTopics(@Query("q") query: String): Response<SearchResponse>
}
