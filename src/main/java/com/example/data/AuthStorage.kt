/*
 * Persists the login session and a locally kept list of the user's topics in the private
 * SharedPreferences file forum_prefs. Session fields are read and written one key at a time
 * through properties, with saveSession and clearSession covering them together; the topic list is
 * one JSON string that each change reads, edits and writes back.
 */
package com.example.data

import android.content.Context
import android.content.SharedPreferences
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AuthStorage(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("forum_prefs", Context.MODE_PRIVATE)

    private val moshi = Moshi.Builder().build()
    private val topicListType = Types.newParameterizedType(List::class.java, Topic::class.java)
    private val topicAdapter = moshi.adapter<List<Topic>>(topicListType)

    companion object {
        private const val KEY_TOKEN = "auth_token"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_USER_LOGIN = "user_login"
        private const val KEY_USER_PRAVA = "user_prava"
        private const val KEY_MY_TOPICS = "my_topics"
    }

    var token: String?
        get() = prefs.getString(KEY_TOKEN, null)
        set(value) = prefs.edit().putString(KEY_TOKEN, value).apply()

    /**
     * -1 means no user id has been stored.
     */
    var userId: Int
        get() = prefs.getInt(KEY_USER_ID, -1)
        set(value) = prefs.edit().putInt(KEY_USER_ID, value).apply()

    var userLogin: String?
        get() = prefs.getString(KEY_USER_LOGIN, null)
        set(value) = prefs.edit().putString(KEY_USER_LOGIN, value).apply()

    /**
     * 0 is returned when nothing is stored; saveSession also stores 0 when the user's prava is
     * null.
     */
    var userPrava: Int
        get() = prefs.getInt(KEY_USER_PRAVA, 0)
        set(value) = prefs.edit().putInt(KEY_USER_PRAVA, value).apply()

    /**
     * Each assignment is its own apply, so the four values are committed as separate edits.
     */
    fun saveSession(token: String, user: User) {
        this.token = token
        this.userId = user.id
        this.userLogin = user.login
        this.userPrava = user.prava ?: 0
    }

    /**
     * The saved topic list under my_topics is left untouched.
     */
    fun clearSession() {
        prefs.edit()
            .remove(KEY_TOKEN)
            .remove(KEY_USER_ID)
            .remove(KEY_USER_LOGIN)
            .remove(KEY_USER_PRAVA)
            .apply()
    }

    fun isLoggedIn(): Boolean = !token.isNullOrEmpty()

    fun getMyTopics(): List<Topic> {
        // A missing key or JSON that fails to parse gives an empty list rather than an error.
        val json = prefs.getString(KEY_MY_TOPICS, null) ?: return emptyList()
        return try {
            topicAdapter.fromJson(json) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Any stored topic with the same id is dropped first, so the topic appears once, at the front.
     */
    fun saveMyTopic(topic: Topic) {
        val current = getMyTopics().toMutableList()
        current.removeAll { it.id == topic.id }
        current.add(0, topic)
        val json = topicAdapter.toJson(current)
        prefs.edit().putString(KEY_MY_TOPICS, json).apply()
    }

    fun saveMyTopics(topics: List<Topic>) {
        val json = topicAdapter.toJson(topics)
        prefs.edit().putString(KEY_MY_TOPICS, json).apply()
    }

    fun removeMyTopic(topicId: Int) {
        val current = getMyTopics().toMutableList()
        current.removeAll { it.id == topicId }
        val json = topicAdapter.toJson(current)
        prefs.edit().putString(KEY_MY_TOPICS, json).apply()
    }
}
