/*
 * Builds one shared Moshi instance and, on first use, an OkHttp client and a Retrofit
 * ForumApiService on top of it. The service sends its requests through that client and reads and
 * writes JSON bodies with that Moshi, so every call shares the base path and the 30-second
 * timeouts.
 */
package com.garlevia.forum.data

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object ApiClient {
    private const val BASE_URL = "https://forum.example/api/v1/"

    val moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(
                HttpLoggingInterceptor().apply {
                    // Bodies carry credentials and tokens, so only request lines are logged
                    level = HttpLoggingInterceptor.Level.BASIC
                }
            )
            .build()
    }

    /**
     * Endpoint paths in ForumApiService resolve against BASE_URL; its trailing slash makes
     * relative paths land under api/v1 instead of replacing the last path segment.
     */
    val apiService: ForumApiService by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(ForumApiService::class.java)
    }
}
