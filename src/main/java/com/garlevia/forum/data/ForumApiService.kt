/*
 * Declares the Retrofit endpoints the forum client calls: sections, categories, topics and their
 * messages, posting and editing, login and profiles, search and per-user topic lists. Each method
 * is a suspend call that returns a Retrofit Response, so a non-2xx status comes back as a Response
 * to inspect rather than as an exception, while transport failures still throw. Paths are relative
 * and resolve against the base URL of the Retrofit instance. Every write call takes a non-null
 * Authorization value, while getTopic and getTopicMessages take it as optional.
 */
package com.garlevia.forum.data

import com.example.data.CreateTopicRequest
import com.example.data.UpdateTopicTitleRequest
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

interface ForumApiService {

    @GET("forum/sections")
    suspend fun getSections(): Response<SectionsResponse>

    /**
     * page has no default, so callers must choose it; per_page is 10 when omitted.
     */
    @GET("forum/categories/{id}")
    suspend fun getCategory(
        @Path("id") id: Int,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int = 10,
    ): Response<CategoryResponse>

    /**
     * A null token makes Retrofit leave the Authorization header off, so the topic is requested
     * without credentials.
     */
    @GET("forum/topics/{id}")
    suspend fun getTopic(
        @Path("id") id: Int,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int = 10,
        @Header("Authorization") token: String? = null,
    ): Response<TopicResponse>

    /**
     * JSON-body form of topic creation; it shares its path with createTopicMultipart, the form
     * that carries a file.
     */
    @POST("forum/categories/{id}/topics")
    suspend fun createTopic(
        @Path("id") categoryId: Int,
        @Header("Authorization") token: String,
        @Body request: CreateTopicRequest,
    ): Response<CreateTopicResponse>

    /**
     * JSON body here, with replyMultipart as the attachment variant on the same path.
     */
    @POST("forum/topics/{id}/reply")
    suspend fun reply(
        @Path("id") topicId: Int,
        @Header("Authorization") token: String,
        @Body request: ReplyRequest,
    ): Response<ReplyResponse>

    /**
     * Paged like getTopic, with the same optional header, but returns a MessagesResponse.
     */
    @GET("forum/topics/{id}/messages")
    suspend fun getTopicMessages(
        @Path("id") id: Int,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int = 10,
        @Header("Authorization") token: String? = null,
    ): Response<MessagesResponse>

    /**
     * The attachment part has no name in its annotation because a MultipartBody.Part carries its
     * own name and filename in its headers. It is non-null, so this form always sends a file.
     */
    @Multipart
    @POST("forum/categories/{id}/topics")
    suspend fun createTopicMultipart(
        @Path("id") categoryId: Int,
        @Header("Authorization") token: String,
        @Part("title") title: RequestBody,
        @Part("message") message: RequestBody,
        @Part attachment: MultipartBody.Part,
    ): Response<CreateTopicResponse>

    /**
     * A null replyTo is skipped by Retrofit, so the reply_to part is then absent from the body.
     */
    @Multipart
    @POST("forum/topics/{id}/reply")
    suspend fun replyMultipart(
        @Path("id") topicId: Int,
        @Header("Authorization") token: String,
        @Part("message") message: RequestBody,
        @Part("reply_to") replyTo: RequestBody?,
        @Part attachment: MultipartBody.Part,
    ): Response<ReplyResponse>

    // ── Auth & profile ───────────────────────────────────────────────────────

    @POST("auth/login")
    suspend fun login(@Body request: LoginRequest): Response<LoginResponse>

    @POST("auth/logout")
    suspend fun logout(@Header("Authorization") token: String): Response<GenericResponse>

    @GET("auth/me")
    suspend fun getMe(@Header("Authorization") token: String): Response<MeResponse>

    // Uses the /users/ namespace rather than /forum/users/
    @GET("users/{id}")
    suspend fun getUserProfile(@Path("id") id: Int): Response<UserProfileResponse>

    // ── Editing & deletion ───────────────────────────────────────────────────

    @PUT("forum/topics/{id}")
    suspend fun updateTopicTitle(
        @Path("id") id: Int,
        @Header("Authorization") token: String,
        @Body request: UpdateTopicTitleRequest,
    ): Response<GenericResponse>

    /**
     * updateMessageMultipart uses the same PUT path when a file is sent.
     */
    @PUT("forum/messages/{id}")
    suspend fun updateMessage(
        @Path("id") id: Int,
        @Header("Authorization") token: String,
        @Body request: UpdateMessageRequest,
    ): Response<ReplyResponse>

    @DELETE("forum/messages/{id}")
    suspend fun deleteMessage(
        @Path("id") id: Int,
        @Header("Authorization") token: String,
    ): Response<GenericResponse>

    /**
     * A null deleteAttachment is left out like replyTo, while the attachment part is required.
     */
    @Multipart
    @PUT("forum/messages/{id}")
    suspend fun updateMessageMultipart(
        @Path("id") id: Int,
        @Header("Authorization") token: String,
        @Part("message") message: RequestBody,
        @Part("delete_attachment") deleteAttachment: RequestBody?,
        @Part attachment: MultipartBody.Part,
    ): Response<ReplyResponse>

    // ── Search & profile topics ──────────────────────────────────────────────

    @GET("forum/search")
    suspend fun searchTopics(@Query("q") query: String): Response<SearchResponse>

    /**
     * Defaults to page 1 and 50 per page, larger than the 10 used for category and topic paging,
     * and sends no token.
     */
    @GET("forum/users/{id}/topics")
    suspend fun getUserTopics(
        @Path("id") userId: Int,
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 50,
    ): Response<UserTopicsResponse>

    /**
     * Uses the same paging defaults as getUserTopics but identifies the user by the Authorization
     * header instead of a path id.
     */
    @GET("users/me/topics")
    suspend fun getMyTopics(
        @Header("Authorization") token: String,
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 50,
    ): Response<UserTopicsResponse>
}
