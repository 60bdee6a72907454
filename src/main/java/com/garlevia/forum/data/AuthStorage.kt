/*
 * Persists the login session and a list of the user's own topics in one private SharedPreferences
 * file. Each session field is a plain accessor over its own key; saveSession writes all four and
 * clearSession removes them together. The topic list is kept as a single JSON string and rewritten
 * in full on every change.
 */
package com.garlevia.forum.data

import android.content.Context
import android.content.SharedPreferences
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AuthStorage(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("forum_prefs", Context.MODE_PRIVATE)

    private val moshi: Moshi = Moshi.Builder().build()
    private val topicListType = Types.newParameterizedType(List::class.java, Topic::class.java)
    private val topicAdapter = moshi.adapter<List<Topic>>(topicListType)

    var token: String?
        get() = prefs.getString(KEY_TOKEN, null)
        set(value) = prefs.edit().putString(KEY_TOKEN, value).apply()

    /**
     * Returns -1 when no user id has been stored.
     */
    var userId: Int
        get() = prefs.getInt(KEY_USER_ID, -1)
        set(value) = prefs.edit().putInt(KEY_USER_ID, value).apply()

    var userLogin: String?
        get() = prefs.getString(KEY_USER_LOGIN, null)
        set(value) = prefs.edit().putString(KEY_USER_LOGIN, value).apply()

    var userPrava: Int
        get() = prefs.getInt(KEY_USER_PRAVA, 0)
        set(value) = prefs.edit().putInt(KEY_USER_PRAVA, value).apply()

    /**
     * Depends only on the token, so stored user fields alone do not count as a login.
     */
    val isLoggedIn: Boolean
        get() = !token.isNullOrEmpty()

    fun saveSession(token: String, user: User) {
        this.token = token
        this.userId = user.id
        this.userLogin = user.login
        // A null prava is stored as 0, the same value the getter returns when nothing is stored.
        this.userPrava = user.prava ?: 0
    }

    fun clearSession() {
        // Only session keys are removed; the saved topic list survives logout.
        prefs.edit()
            .remove(KEY_TOKEN)
            .remove(KEY_USER_ID)
            .remove(KEY_USER_LOGIN)
            .remove(KEY_USER_PRAVA)
            .apply()
    }

    val myTopics: List<Topic>
        get() {
            val json = prefs.getString(KEY_MY_TOPICS, null) ?: return emptyList()
            return try {
                topicAdapter.fromJson(json) ?: emptyList()
            } catch (_: Exception) {
                emptyList()
            }
        }

    fun saveMyTopic(topic: Topic) {
        val list = myTopics.toMutableList()
        // Drops any entry with the same id before inserting at the front, so saving an existing
        // topic moves it to the top without duplicating it.
        list.removeAll { it.id == topic.id }
        list.add(0, topic)
        val json = topicAdapter.toJson(list)
        prefs.edit().putString(KEY_MY_TOPICS, json).apply()
    }

    /**
     * Replaces the whole stored list.
     */
    fun saveMyTopics(topics: List<Topic>) {
        val json = topicAdapter.toJson(topics)
        prefs.edit().putString(KEY_MY_TOPICS, json).apply()
    }

    fun removeMyTopic(topicId: Int) {
        val list = myTopics.toMutableList()
        list.removeAll { it.id == topicId }
        val json = topicAdapter.toJson(list)
        prefs.edit().putString(KEY_MY_TOPICS, json).apply()
    }

    companion object {
        private const val KEY_TOKEN = "auth_token"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_USER_LOGIN = "user_login"
        private const val KEY_USER_PRAVA = "user_prava"
        private const val KEY_MY_TOPICS = "my_topics"
    }
}
