/*
 * Helpers that wrap ForumStub's MockWebServer dispatcher, plus tests that drive ForumRepository
 * and its AuthStorage directly against that server. Each helper captures the dispatcher installed
 * at call time and delegates to it, so the calls stack. A failure installed after a recorder
 * answers before the recorder sees the request, while a recorder installed after a failure records
 * it. Four of the five tests sign in through the real login call first.
 */
package com.garlevia.forum

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.AuthStorage
import com.example.data.ForumRepository
import com.example.data.Topic
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.ForumStub
import java.util.Collections

/** Wraps the stand-in so that every request it gets is recorded (method, path, headers, body). */
internal fun recordStandInRequests(): MutableList<RecordedRequest> {
    // Synchronized because MockWebServer calls dispatch on its own threads while the test reads
    // the list.
    val seen = Collections.synchronizedList(mutableListOf<RecordedRequest>())
    val forum = ForumStub.server.dispatcher
    ForumStub.server.dispatcher = object : Dispatcher() {
        // Records before delegating, so requests that the wrapped dispatcher fails are still
        // counted. The returned list keeps growing for the rest of the test.
        override fun dispatch(request: RecordedRequest): MockResponse { seen += request; return forum.dispatch(request) }
    }
    return seen
}

/** Lets the stand-in answer, except that paths containing [part] get [answer]. */
internal fun failStandIn(part: String, answer: MockResponse) {
    val forum = ForumStub.server.dispatcher
    ForumStub.server.dispatcher = object : Dispatcher() {
        // Plain substring match on the path, query included: part "auth/me" matches
        // "/api/v1/auth/me". A null path is treated as empty.
        override fun dispatch(request: RecordedRequest) =
            if (request.path.orEmpty().contains(part)) answer else forum.dispatch(request)
    }
}

/**
 * The server drops the socket before answering, so the client gets an I/O failure instead of any
 * HTTP status.
 */
internal fun dropConnections() = MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)

/** The session and cache rules the account screens rest on, through ForumRepository and AuthStorage. */
@RunWith(AndroidJUnit4::class)
class AccountRulesTest {
    @get:Rule val stub = StubRule()
    // Built after StubRule has started the stand-in, so ApiClient picks up its address.
    private val repo by lazy { ForumRepository(ApplicationProvider.getApplicationContext()) }
    // A getter, so each use reads repo.authStorage afresh.
    private val storage get() = repo.authStorage

    // getOrThrow turns a failed login into an immediate test failure.
    private fun signIn() = runBlocking { repo.login(ForumStub.USER_LOGIN, ForumStub.USER_PASSWORD).getOrThrow() }

    @Test
    fun checkSessionKeepsTheTokenOnNetworkFailureAndDropsItOnRefusal() = runBlocking {
        signIn()
        val token = storage.token!!
        // With auth/me unreachable, checkSession fails, but the stored token and login must stay
        // as they were.
        failStandIn("auth/me", dropConnections())
        assertTrue(repo.checkSession().isFailure)
        assertEquals(token, storage.token)
        assertEquals(ForumStub.USER_LOGIN, storage.userLogin)

        ForumStub.reset() // the stand-in forgets the token: auth/me answers 401
        assertTrue(repo.checkSession().isFailure)
        assertNull(storage.token)
        assertNull(storage.userLogin)
        // A refusal clears everything, and the user id goes back to -1.
        assertEquals(-1, storage.userId)
    }

    @Test
    fun bearerPrefixIsAddedOnlyWhenTheStoredTokenLacksIt() = runBlocking {
        signIn()
        val token = storage.token!!
        val seen = recordStandInRequests()
        assertEquals(ForumStub.USER_LOGIN, repo.checkSession().getOrThrow().login)
        // Even when stored with the prefix already, the token must go out with a single Bearer, as
        // the header list below checks.
        storage.token = "Bearer $token"
        assertEquals(ForumStub.USER_LOGIN, repo.checkSession().getOrThrow().login)
        assertEquals(listOf("Bearer $token", "Bearer $token"), seen.map { it.getHeader("Authorization") })
        assertEquals("Bearer $token", storage.token) // re-saved as it was read
    }

    @Test
    fun logoutEndsTheServerSessionAndClearsEvenWhenTheServerIsUnreachable() = runBlocking {
        signIn()
        val seen = recordStandInRequests()
        assertTrue(repo.logout().isSuccess)
        // single() also proves that logout makes exactly one request.
        assertEquals("/api/v1/auth/logout", seen.single().path)
        assertNull(storage.token)

        signIn()
        // Second round: the logout request never reaches the server, yet logout still reports
        // success and clears the token.
        failStandIn("auth/logout", dropConnections())
        assertTrue(repo.logout().isSuccess)
        assertNull(storage.token)
        assertTrue(!storage.isLoggedIn())
    }

    @Test
    fun saveMyTopicPutsTheTopicFirstWithoutDuplicates() {
        // Three topics with ids 1, 2 and 3 and titles A, B and C.
        val (a, b, c) = listOf("A", "B", "C").mapIndexed { i, t -> topic(i + 1, t) }
        storage.saveMyTopics(listOf(a, b, c))
        // Same id as b, so the saved copy replaces b and moves to the front, giving B2, A, C. A
        // new id 9 is then prepended, giving ids 9, 2, 1, 3.
        storage.saveMyTopic(b.copy(title = "B2"))
        assertEquals(listOf("B2", "A", "C"), storage.getMyTopics().map { it.title })
        storage.saveMyTopic(topic(9, "D"))
        assertEquals(listOf(9, 2, 1, 3), storage.getMyTopics().map { it.id })
        // A fresh AuthStorage reads the same list back from the preferences.
        assertEquals(4, AuthStorage(ApplicationProvider.getApplicationContext()).getMyTopics().size)
    }

    @Test
    fun renamingATopicRenamesOnlyItsCachedCopy() = runBlocking {
        signIn()
        val mine = repo.getMyTopics().getOrThrow()
        storage.saveMyTopics(mine)
        val last = mine.last()
        repo.editTopicTitle(last.id, "Новое название").getOrThrow()
        val cached = storage.getMyTopics()
        assertEquals(mine.size, cached.size)
        // The list keeps its size, and the renamed topic, which was last, is now first.
        assertEquals(last.id to "Новое название", cached.first().id to cached.first().title)

        storage.saveMyTopics(emptyList()) // a topic unknown locally is not added
        repo.editTopicTitle(last.id, "Ещё название").getOrThrow()
        assertTrue(storage.getMyTopics().isEmpty())
    }

    private fun topic(id: Int, title: String) = Topic(id, title, 1, 1, "ivan", "2024-01-01 00:00:00", "2024-01-01 00:00:00")
}
