/*
 * Holds the forum screen state as read-only StateFlows, each backed by a private MutableStateFlow
 * that only this view model writes. Each public action launches a coroutine in viewModelScope that
 * calls ForumRepository, then stores the result or, in most actions, puts the failure's message
 * into errorMessage. Construction shows cached own topics at once and starts a session check,
 * which then loads the profile and the section list. Category and topic pages are merged for
 * infinite scroll. Write actions reload the affected page 1 or patch the held state in memory.
 */
package com.example.ui

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.CategoryResponse
import com.example.data.ForumRepository
import com.example.data.Section
import com.example.data.Topic
import com.example.data.TopicResponse
import com.example.data.User
import com.example.data.UserProfileResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ForumViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The repository also exposes authStorage, which loadMyTopics reads directly for the cached
     * topic list and the logged-in check.
     */
    private val repository = ForumRepository(application)

    private val _currentUser = MutableStateFlow<User?>(null)
    val currentUser = _currentUser.asStateFlow()

    /**
     * Starts true, so it is already true before the first session check begins; checkSession sets
     * it true again and sets it false when it finishes.
     */
    private val _isCheckingSession = MutableStateFlow(true)
    val isCheckingSession = _isCheckingSession.asStateFlow()

    /**
     * One flag shared by the actions below. Each sets it true before its repository call and false
     * right after that call returns, before the result is handled.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading = _isLoading.asStateFlow()

    /**
     * Holds the last failure message. Most actions reset it to null when they start, and
     * clearErrorMessage resets it directly.
     */
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage = _errorMessage.asStateFlow()

    // Forum Navigation State
    private val _sections = MutableStateFlow<List<Section>>(emptyList())
    val sections = _sections.asStateFlow()

    private val _currentCategory = MutableStateFlow<CategoryResponse?>(null)
    val currentCategory = _currentCategory.asStateFlow()

    private val _currentTopic = MutableStateFlow<TopicResponse?>(null)
    val currentTopic = _currentTopic.asStateFlow()

    private val _myTopics = MutableStateFlow<List<Topic>>(emptyList())
    val myTopics = _myTopics.asStateFlow()

    private val _allTopics = MutableStateFlow<List<Topic>>(emptyList())
    val allTopics = _allTopics.asStateFlow()

    private val _searchResults = MutableStateFlow<List<Topic>>(emptyList())
    val searchResults = _searchResults.asStateFlow()

    private val _currentUserProfile = MutableStateFlow<UserProfileResponse?>(null)
    val currentUserProfile = _currentUserProfile.asStateFlow()

    /**
     * Kept apart from currentUserProfile, so opening another user's profile does not replace the
     * signed-in user's own profile.
     */
    private val _viewedProfile = MutableStateFlow<UserProfileResponse?>(null)
    val viewedProfile = _viewedProfile.asStateFlow()

    // Track current pages for infinite scroll
    private val _activeCategoryPage = MutableStateFlow(1)
    private val _activeTopicPage = MutableStateFlow(1)
    /**
     * These hold the latest launched category and topic page jobs. The loadMore methods check them
     * to avoid a second request while one is still running.
     */
    private var categoryLoad: Job? = null
    private var topicLoad: Job? = null
    /**
     * Written before each search is launched and compared when its answer arrives, so only the
     * newest query may set searchResults.
     */
    private var latestQuery = ""

    /**
     * Runs once per view model. loadMyTopics puts the cached list in place synchronously, before
     * the session check has finished.
     */
    init {
        checkSession()
        loadMyTopics()
    }

    private fun checkSession() {
        viewModelScope.launch {
            _isCheckingSession.value = true
            val result = repository.checkSession()
            if (result.isSuccess) {
                // The user must be set before loadCurrentUserProfile is called, because that
                // method returns at once when currentUser is null.
                _currentUser.value = result.getOrNull()
                loadCurrentUserProfile()
            } else {
                _currentUser.value = null
            }
            _isCheckingSession.value = false
            // Also preload forum sections in the background
            loadSections()
        }
    }

    fun loadCurrentUserProfile() {
        // Without a signed-in user there is no id to request, so nothing is loaded. A failed
        // request keeps the previous profile and sets no error.
        val user = _currentUser.value ?: return
        viewModelScope.launch {
            val result = repository.getUserProfile(user.id)
            if (result.isSuccess) {
                _currentUserProfile.value = result.getOrNull()
            }
        }
    }

    fun loadMyTopics() {
        // The cached list is shown first, even when logged out. The network refresh below replaces
        // both the flow and the cache only on success, so a failed request leaves the cached
        // topics in place.
        _myTopics.value = repository.authStorage.getMyTopics()
        viewModelScope.launch {
            if (!repository.authStorage.isLoggedIn()) return@launch
            val result = repository.getMyTopics()
            if (result.isSuccess) {
                val topics = result.getOrNull() ?: emptyList()
                _myTopics.value = topics
                repository.authStorage.saveMyTopics(topics)
            }
        }
    }

    fun login(username: String, password: String, onSuccess: () -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            val result = repository.login(username, password)
            // On success, onSuccess runs right after the profile and own-topic loads are launched,
            // without waiting for either to finish.
            _isLoading.value = false
            if (result.isSuccess) {
                _currentUser.value = result.getOrNull()
                loadCurrentUserProfile()
                loadMyTopics()
                onSuccess()
            } else {
                // Uses the exception's message when there is one, otherwise a fixed fallback text.
                _errorMessage.value = result.exceptionOrNull()?.message ?: "Ошибка входа"
            }
        }
    }

    fun logout(onSuccess: () -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            // Local user state is cleared after this call without looking at any result, and then
            // onSuccess runs.
            repository.logout()
            _currentUser.value = null
            _currentUserProfile.value = null
            _myTopics.value = emptyList()
            _isLoading.value = false
            onSuccess()
        }
    }

    // --- Forum Browse Methods ---
    fun loadSections() {
        viewModelScope.launch {
            _isLoading.value = true
            val result = repository.getSections()
            // On failure the earlier sections list stays and only the error message is set.
            _isLoading.value = false
            if (result.isSuccess) {
                _sections.value = result.getOrNull() ?: emptyList()
            } else {
                _errorMessage.value = result.exceptionOrNull()?.message
            }
        }
    }

    fun loadAllTopics() {
        viewModelScope.launch {
            _isLoading.value = true
            
            // Ensure sections are loaded so we can iterate through categories
            var currentSections = _sections.value
            // Sections already held are reused; otherwise they are fetched and stored. If that
            // fetch fails or returns nothing, the method stops and leaves allTopics unchanged.
            if (currentSections.isEmpty()) {
                val sectionRes = repository.getSections()
                if (sectionRes.isSuccess) {
                    currentSections = sectionRes.getOrNull() ?: emptyList()
                    _sections.value = currentSections
                }
            }

            if (currentSections.isEmpty()) {
                _isLoading.value = false
                return@launch
            }

            // Only page 1 of each category is requested, so allTopics covers the first page of
            // every category plus its pinned topics. A category whose request fails is skipped
            // without setting an error.
            val allCategories = currentSections.flatMap { it.categories }
            val collectedTopics = mutableListOf<Topic>()

            // Make concurrent requests to fetch topics for all categories
            val categoryJobs = allCategories.map { category ->
                launch {
                    val res = repository.getCategory(category.id, page = 1)
                    if (res.isSuccess) {
                        val cat = res.getOrNull()
                        val pinned = cat?.pinned ?: emptyList()
                        val topics = cat?.topics ?: emptyList()
                        // The lock makes each category's two appends one step on the shared list,
                        // so appends from different category coroutines cannot interleave.
                        synchronized(collectedTopics) {
                            collectedTopics.addAll(topics)
                            collectedTopics.addAll(pinned)
                        }
                    }
                }
            }
            // Wait for all concurrent category requests to finish
            categoryJobs.forEach { it.join() }

            // Deduplicate topics by their ID
            val uniqueTopics = collectedTopics.distinctBy { it.id }
                .sortedWith(
                    compareByDescending<Topic> { it.last_reply_time ?: it.updated_at ?: "" }
                        .thenByDescending { it.id }
                )

            // distinctBy keeps the first copy of each id, so a topic listed twice appears once.
            // The sort is descending by last_reply_time, else updated_at, compared as strings. A
            // topic with neither gets an empty key and sorts after every topic that has a time.
            // Equal keys put the higher id first: ids 12 and 7 with the same time come out 12,
            // then 7.
            _allTopics.value = uniqueTopics
            _isLoading.value = false
        }
    }

    fun loadCategory(categoryId: Int, page: Int = 1) {
        // The job is stored in categoryLoad for the guard in loadMoreCategoryTopics. Page 1 calls
        // from other methods start regardless of any job that is still running.
        categoryLoad = viewModelScope.launch {
            _isLoading.value = true
            _activeCategoryPage.value = page
            val result = repository.getCategory(categoryId, page)
            _isLoading.value = false
            if (result.isSuccess) {
                val newCat = result.getOrNull()
                // Page 1 replaces the category. A later page appends only its topics to the held
                // list; pinned and pagination come from the newest response. A later page that
                // arrives with no category, or another category, held is dropped.
                if (page == 1) {
                    _currentCategory.value = newCat
                } else {
                    // Append new topics to existing
                    val existing = _currentCategory.value
                    if (existing != null && newCat != null && existing.category?.id == categoryId) {
                        val mergedTopics = (existing.topics ?: emptyList()) + (newCat.topics ?: emptyList())
                        // For example, 20 held topics plus 20 from page 2 give 40 topics with page
                        // 2's pagination, so the next loadMore asks for page 3.
                        _currentCategory.value = newCat.copy(topics = mergedTopics)
                    }
                }
            } else {
                _errorMessage.value = result.exceptionOrNull()?.message
            }
        }
    }

    fun loadTopic(topicId: Int, page: Int = 1) {
        // The job is stored in topicLoad for the guard in loadMoreTopicMessages.
        topicLoad = viewModelScope.launch {
            _isLoading.value = true
            _activeTopicPage.value = page
            val result = repository.getTopic(topicId, page)
            _isLoading.value = false
            if (result.isSuccess) {
                val newTopic = result.getOrNull()
                // Same merge rule as categories: page 1 replaces, later pages append messages and
                // take the rest from the new response, and one for another topic is dropped.
                if (page == 1) {
                    _currentTopic.value = newTopic
                } else {
                    // Append new messages to existing
                    val existing = _currentTopic.value
                    // A held response whose topic is null gives a null id that never equals
                    // topicId, so a later page is also dropped in that case.
                    if (existing != null && newTopic != null && existing.topic?.id == topicId) {
                        val mergedMessages = (existing.messages ?: emptyList()) + (newTopic.messages ?: emptyList())
                        _currentTopic.value = newTopic.copy(messages = mergedMessages)
                    }
                }
            } else {
                _errorMessage.value = result.exceptionOrNull()?.message
            }
        }
    }

    fun loadMoreTopicMessages(topicId: Int) {
        val currentPagination = _currentTopic.value?.pagination ?: return
        // Loads only while pages remain. For example, at page 2 of 3 it requests page 3; at 3 of 3
        // it does nothing. Without pagination, or while a topic load still runs, it also does
        // nothing.
        if (currentPagination.page < currentPagination.total_pages && topicLoad?.isActive != true) {
            loadTopic(topicId, currentPagination.page + 1)
        }
    }

    fun loadMoreCategoryTopics(categoryId: Int) {
        val currentPagination = _currentCategory.value?.pagination ?: return
        // Same guard as for messages: at page 1 of 4 it requests page 2. At 4 of 4, without
        // pagination, or while categoryLoad is active it does nothing.
        if (currentPagination.page < currentPagination.total_pages && categoryLoad?.isActive != true) {
            loadCategory(categoryId, currentPagination.page + 1)
        }
    }

    // --- Forum Write Methods ---
    fun createTopic(categoryId: Int, title: String, message: String, imageUri: Uri?, onSuccess: () -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            val result = repository.createTopic(categoryId, title, message, imageUri)
            _isLoading.value = false
            if (result.isSuccess) {
                loadMyTopics()
                // Reloading page 1 replaces the held category, so topics appended from later pages
                // are dropped and scrolling starts over.
                loadCategory(categoryId, page = 1) // Instant Refresh
                onSuccess()
            } else {
                _errorMessage.value = result.exceptionOrNull()?.message
            }
        }
    }

    fun editTopicTitle(topicId: Int, newTitle: String, onSuccess: () -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            val result = repository.editTopicTitle(topicId, newTitle)
            _isLoading.value = false
            if (result.isSuccess) {
                // Refresh local states
                loadMyTopics()
                
                // Update the current category list in memory instantly
                val cat = _currentCategory.value
                if (cat != null) {
                    // map on a null list gives null, so a category without pinned or topics keeps
                    // that field null. Only entries whose id matches get the new title.
                    val updatedPinned = cat.pinned?.map { if (it.id == topicId) it.copy(title = newTitle) else it }
                    val updatedTopics = cat.topics?.map { if (it.id == topicId) it.copy(title = newTitle) else it }
                    _currentCategory.value = cat.copy(pinned = updatedPinned, topics = updatedTopics)
                }
                
                // Update the current topic page instantly
                val topicRes = _currentTopic.value
                if (topicRes != null && topicRes.topic?.id == topicId) {
                    // topicRes.topic is known to be non-null here because its id matched the
                    // non-null topicId.
                    _currentTopic.value = topicRes.copy(topic = topicRes.topic.copy(title = newTitle))
                }
                onSuccess()
            } else {
                _errorMessage.value = result.exceptionOrNull()?.message
            }
        }
    }

    fun replyToTopic(topicId: Int, text: String, replyToId: Int? = null, imageUri: Uri? = null, onSuccess: () -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            val result = repository.reply(topicId, text, replyToId, imageUri)
            _isLoading.value = false
            if (result.isSuccess) {
                // Page 1 replaces the held topic, so messages appended from later pages are
                // dropped.
                loadTopic(topicId, page = 1) // Instant Refresh topic messages
                onSuccess()
            } else {
                _errorMessage.value = result.exceptionOrNull()?.message
            }
        }
    }

    fun editMessage(messageId: Int, topicId: Int, newText: String, deleteAttachment: Boolean, imageUri: Uri?, onSuccess: () -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            val result = repository.editMessage(messageId, newText, deleteAttachment, imageUri)
            _isLoading.value = false
            if (result.isSuccess) {
                loadTopic(topicId, page = 1) // Instant Refresh
                onSuccess()
            } else {
                _errorMessage.value = result.exceptionOrNull()?.message
            }
        }
    }

    /**
     * Unlike the other write actions, this takes no callback; a failure shows up only through
     * errorMessage.
     */
    fun deleteMessage(messageId: Int, topicId: Int) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            val result = repository.deleteMessage(messageId)
            _isLoading.value = false
            if (result.isSuccess) {
                loadTopic(topicId, page = 1) // Instant Refresh
            } else {
                _errorMessage.value = result.exceptionOrNull()?.message
            }
        }
    }

    fun searchTopics(query: String) {
        // Queries under 3 characters after trimming are ignored and earlier results stay. The
        // untrimmed query is what gets sent. An answer that comes after a newer search has started
        // is dropped.
        if (query.trim().length < 3) return
        latestQuery = query
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            val result = repository.search(query)
            _isLoading.value = false
            // isLoading is already cleared before this check, so a stale answer that gets dropped
            // still ends the loading state. Example: searching "abc" and then "abcd" sends both
            // requests. If the "abc" answer comes last, it is ignored because latestQuery is
            // "abcd".
            if (query != latestQuery) return@launch
            if (result.isSuccess) {
                _searchResults.value = result.getOrNull() ?: emptyList()
            } else {
                // A failure clears the old results. A query that is too short returns before this
                // point, so its old results stay shown.
                _searchResults.value = emptyList()
                _errorMessage.value = result.exceptionOrNull()?.message
            }
        }
    }

    fun viewUserProfile(userId: Int) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            val result = repository.getUserProfile(userId)
            _isLoading.value = false
            if (result.isSuccess) {
                // On failure viewedProfile keeps whatever profile it held before.
                _viewedProfile.value = result.getOrNull()
            } else {
                _errorMessage.value = result.exceptionOrNull()?.message
            }
        }
    }

    fun clearErrorMessage() {
        _errorMessage.value = null
    }
}
