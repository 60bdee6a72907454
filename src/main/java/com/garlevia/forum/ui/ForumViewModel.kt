/*
 * Holds the forum screens' state as read-only StateFlows, each backed by a private
 * MutableStateFlow that only this class writes. Each action launches a coroutine in viewModelScope
 * that calls the repository, sets isLoading around the call, then stores the result or the
 * failure's message in errorMessage. On startup the stored session is checked first; its result
 * decides whether the user's profile loads, and sections load after it either way. Category and
 * topic pages are appended to the data already held, and the running load jobs are kept so that
 * "load more" never starts a second page while one is in flight.
 */
package com.garlevia.forum.ui

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.garlevia.forum.data.Category
import com.garlevia.forum.data.CategoryResponse
import com.garlevia.forum.data.ForumRepository
import com.garlevia.forum.data.Section
import com.garlevia.forum.data.Topic
import com.garlevia.forum.data.TopicResponse
import com.garlevia.forum.data.User
import com.garlevia.forum.data.UserProfileResponse
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The Application from AndroidViewModel is what the repository is built from, so the repository
 * lives exactly as long as this view model.
 */
class ForumViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Public so that its authStorage cache can be read directly here, for example by loadMyTopics.
     */
    val repository = ForumRepository(application)

    // Auth State
    private val _currentUser = MutableStateFlow<User?>(null)
    val currentUser = _currentUser.asStateFlow()

    /**
     * Starts true so the UI can wait for checkSession to settle before deciding whether a user is
     * signed in.
     */
    private val _isCheckingSession = MutableStateFlow(true)
    val isCheckingSession = _isCheckingSession.asStateFlow()

    // General UI States
    private val _isLoading = MutableStateFlow(false)
    val isLoading = _isLoading.asStateFlow()

    /**
     * Null means no error to show; most actions reset it to null before their call, and
     * clearErrorMessage resets it after the UI has shown it.
     */
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage = _errorMessage.asStateFlow()

    // Data States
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

    // User Profile States
    private val _currentUserProfile = MutableStateFlow<UserProfileResponse?>(null)
    val currentUserProfile = _currentUserProfile.asStateFlow()

    private val _viewedProfile = MutableStateFlow<UserProfileResponse?>(null)
    val viewedProfile = _viewedProfile.asStateFlow()

    // Active pagination states
    private val _activeCategoryPage = MutableStateFlow(1)
    private val _activeTopicPage = MutableStateFlow(1)
    /**
     * The most recent loadCategory job, which loadMoreCategoryTopics checks so a second page
     * request cannot overlap a running one; topicLoad does the same for topics.
     */
    private var categoryLoad: Job? = null
    private var topicLoad: Job? = null
    /**
     * The last query that passed the length check in searchTopics, used to drop answers to older
     * searches.
     */
    private var latestQuery = ""

    /**
     * checkSession only launches a coroutine, so loadMyTopics puts the cached list on screen
     * before the session check has finished.
     */
    init {
        // Check the stored session and show cached topics on startup
        checkSession()
        loadMyTopics()
    }

    /**
     * isCheckingSession is cleared before sections start loading, and sections load whether or not
     * the session was valid.
     */
    private fun checkSession() {
        viewModelScope.launch {
            _isCheckingSession.value = true
            val result = repository.checkSession()
            if (result.isSuccess) {
                _currentUser.value = result.getOrNull()
                // After successful session check, load my profile info
                loadCurrentUserProfile()
            } else {
                _currentUser.value = null
            }
            _isCheckingSession.value = false
            loadSections()
        }
    }

    /**
     * Does nothing when no user is known, so calling it before login or after logout is harmless.
     */
    fun loadCurrentUserProfile() {
        val uid = _currentUser.value?.id ?: return
        viewModelScope.launch {
            val res = repository.getUserProfile(uid)
            if (res.isSuccess) {
                _currentUserProfile.value = res.getOrNull()
            }
        }
    }

    /**
     * The cached list is shown synchronously; it is replaced and saved again only when the user is
     * logged in and the server call succeeds, so on failure the cached list stays.
     */
    fun loadMyTopics() {
        // Show cached topics first
        _myTopics.value = repository.authStorage.myTopics
        
        viewModelScope.launch {
            if (repository.authStorage.isLoggedIn) {
                val result = repository.getMyTopics()
                if (result.isSuccess) {
                    val topics = result.getOrNull() ?: emptyList()
                    _myTopics.value = topics
                    repository.authStorage.saveMyTopics(topics)
                }
            }
        }
    }

    /**
     * isLoading is cleared before the result is handled; on success the profile and topic reloads
     * run in their own coroutines and onSuccess is called without waiting for them. The fixed text
     * is used when the failure carries no message.
     */
    fun login(username: String, password: String, onSuccess: () -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            val result = repository.login(username, password)
            _isLoading.value = false
            if (result.isSuccess) {
                _currentUser.value = result.getOrNull()
                loadCurrentUserProfile()
                loadMyTopics()
                onSuccess()
            } else {
                _errorMessage.value = result.exceptionOrNull()?.message ?: "Ошибка входа"
            }
        }
    }

    /**
     * The repository's logout result is not checked, so local user state is cleared in every case,
     * while sections and any open category or topic are kept.
     */
    fun logout(onSuccess: () -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            repository.logout()
            _currentUser.value = null
            _currentUserProfile.value = null
            _myTopics.value = emptyList()
            _isLoading.value = false
            onSuccess()
        }
    }

    /**
     * On failure the previously loaded sections are kept and only the error is set.
     */
    fun loadSections() {
        viewModelScope.launch {
            _isLoading.value = true
            val result = repository.getSections()
            _isLoading.value = false
            if (result.isSuccess) {
                _sections.value = result.getOrNull() ?: emptyList()
            } else {
                _errorMessage.value = result.exceptionOrNull()?.message
            }
        }
    }

    /**
     * Only page 1 of each category is fetched, so the merged list holds at most the first page of
     * every category plus its pinned topics.
     */
    fun loadAllTopics() {
        viewModelScope.launch {
            _isLoading.value = true
            
            // 1. Ensure sections are loaded
            var currentSections = _sections.value
            if (currentSections.isEmpty()) {
                val sectionsResult = repository.getSections()
                if (sectionsResult.isSuccess) {
                    currentSections = sectionsResult.getOrNull() ?: emptyList()
                    _sections.value = currentSections
                }
            }
            
            // With no sections even after a fetch, there are no categories to query, so loading
            // ends with allTopics unchanged.
            if (currentSections.isEmpty()) {
                _isLoading.value = false
                return@launch
            }

            // 2. Collect all categories
            val allCategories = mutableListOf<Category>()
            currentSections.forEach { section ->
                allCategories.addAll(section.categories)
            }

            // 3. Fetch topics for all categories in parallel
            val fetchedTopics = mutableListOf<Topic>()
            // Each launch is a child of the outer coroutine, so the category requests run
            // concurrently; a category whose request fails is skipped without setting an error.
            val jobs = allCategories.map { cat ->
                launch {
                    val res = repository.getCategory(cat.id, 1)
                    if (res.isSuccess) {
                        val catData = res.getOrNull()
                        val regularTopics = catData?.topics ?: emptyList()
                        val pinnedTopics = catData?.pinned ?: emptyList()
                        // The lock keeps additions from different children from interleaving if
                        // their continuations run on different threads.
                        synchronized(fetchedTopics) {
                            fetchedTopics.addAll(regularTopics)
                            fetchedTopics.addAll(pinnedTopics)
                        }
                    }
                }
            }
            // Waits for every child so the sort below sees all fetched topics.
            jobs.forEach { it.join() }

            // 4. Drop duplicates and sort by last_reply_time / updated_at, then id, descending
            val uniqueTopics = fetchedTopics.distinctBy { it.id }
            // Keys are compared as strings; a topic with neither time gets an empty string and
            // sorts last. Ties go to the larger id, so ids 7 and 12 with the same key come out as
            // 12 then 7.
            val sortedTopics = uniqueTopics.sortedWith(
                compareByDescending<Topic> { it.last_reply_time ?: it.updated_at ?: "" }
                    .thenByDescending { it.id }
            )
            
            _allTopics.value = sortedTopics
            _isLoading.value = false
        }
    }

    /**
     * Page 1 replaces the held category; a later page appends its topics while pinned and
     * pagination come from the new page. Example: 20 held topics plus 20 from page 2 give 40, with
     * pagination now saying page 2, so the next load-more asks for page 3.
     */
    fun loadCategory(categoryId: Int, page: Int = 1) {
        categoryLoad = viewModelScope.launch {
            _isLoading.value = true
            _activeCategoryPage.value = page
            val result = repository.getCategory(categoryId, page)
            _isLoading.value = false
            if (result.isSuccess) {
                val newData = result.getOrNull()
                if (page == 1) {
                    _currentCategory.value = newData
                } else {
                    val existing = _currentCategory.value
                    // A later page that arrives with no page-1 data, or another category's, held is
                    // dropped.
                    if (existing != null && newData != null && existing.category?.id == categoryId) {
                        val combinedTopics = (existing.topics ?: emptyList()) + (newData.topics ?: emptyList())
                        _currentCategory.value = newData.copy(topics = combinedTopics)
                    }
                }
            } else {
                _errorMessage.value = result.exceptionOrNull()?.message
            }
        }
    }

    /**
     * Works like loadCategory but appends messages; a later page for a different topic than the
     * one held is dropped.
     */
    fun loadTopic(topicId: Int, page: Int = 1) {
        topicLoad = viewModelScope.launch {
            _isLoading.value = true
            _activeTopicPage.value = page
            val result = repository.getTopic(topicId, page)
            _isLoading.value = false
            if (result.isSuccess) {
                val newData = result.getOrNull()
                if (page == 1) {
                    _currentTopic.value = newData
                } else {
                    val existing = _currentTopic.value
                    if (existing != null && newData != null && existing.topic?.id == topicId) {
                        val combinedMsgs = (existing.messages ?: emptyList()) + (newData.messages ?: emptyList())
                        _currentTopic.value = newData.copy(messages = combinedMsgs)
                    }
                }
            } else {
                _errorMessage.value = result.exceptionOrNull()?.message
            }
        }
    }

    /**
     * The page to request comes from the held pagination, which after an append is the newest
     * page's pagination.
     */
    fun loadMoreTopicMessages(topicId: Int) {
        val currentData = _currentTopic.value ?: return
        val pagination = currentData.pagination
        // Example: page 2 of total_pages 3 loads page 3. On page 3 of 3, with no pagination, or
        // while a topic load still runs, nothing loads.
        if (pagination != null && pagination.page < pagination.total_pages && topicLoad?.isActive != true) {
            loadTopic(topicId, pagination.page + 1)
        }
    }

    /**
     * Example: pagination saying page 1 of 1 loads nothing; page 1 of 4 loads page 2 unless a
     * category load is still active.
     */
    fun loadMoreCategoryTopics(categoryId: Int) {
        val currentData = _currentCategory.value ?: return
        val pagination = currentData.pagination
        if (pagination != null && pagination.page < pagination.total_pages && categoryLoad?.isActive != true) {
            loadCategory(categoryId, pagination.page + 1)
        }
    }

    /**
     * On success the category is reloaded from page 1, replacing any appended pages, and onSuccess
     * runs without waiting for either reload.
     */
    fun createTopic(categoryId: Int, title: String, message: String, imageUri: Uri?, onSuccess: () -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            val result = repository.createTopic(categoryId, title, message, imageUri)
            _isLoading.value = false
            if (result.isSuccess) {
                loadMyTopics()
                // Reload the category to show newly created topic
                loadCategory(categoryId, 1)
                onSuccess()
            } else {
                _errorMessage.value = result.exceptionOrNull()?.message
            }
        }
    }

    /**
     * Updates the title locally by id instead of reloading, so lists keep their appended pages and
     * scroll state.
     */
    fun editTopicTitle(topicId: Int, newTitle: String, onSuccess: () -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            val result = repository.editTopicTitle(topicId, newTitle)
            _isLoading.value = false
            if (result.isSuccess) {
                loadMyTopics()
                
                // Update category local state immediately if present
                val cat = _currentCategory.value
                if (cat != null) {
                    // The held category is patched without checking its id; only topics whose id
                    // matches change, and null lists stay null through ?.map.
                    val updatedPinned = cat.pinned?.map { if (it.id == topicId) it.copy(title = newTitle) else it }
                    val updatedTopics = cat.topics?.map { if (it.id == topicId) it.copy(title = newTitle) else it }
                    _currentCategory.value = cat.copy(pinned = updatedPinned, topics = updatedTopics)
                }
                
                // Update current topic local state immediately if present
                val topic = _currentTopic.value
                // The open topic is changed only when it is the edited one.
                if (topic != null && topic.topic?.id == topicId) {
                    _currentTopic.value = topic.copy(topic = topic.topic?.copy(title = newTitle))
                }
                
                onSuccess()
            } else {
                _errorMessage.value = result.exceptionOrNull()?.message
            }
        }
    }

    /**
     * Reloading page 1 replaces any appended message pages, so the topic view falls back to its
     * first page after a reply.
     */
    fun replyToTopic(topicId: Int, text: String, replyToId: Int? = null, imageUri: Uri? = null, onSuccess: () -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            val result = repository.reply(topicId, text, replyToId, imageUri)
            _isLoading.value = false
            if (result.isSuccess) {
                loadTopic(topicId, 1)
                onSuccess()
            } else {
                _errorMessage.value = result.exceptionOrNull()?.message
            }
        }
    }

    /**
     * Reloads page 1 of the topic on success, dropping appended pages just as replyToTopic does.
     */
    fun editMessage(messageId: Int, topicId: Int, newText: String, deleteAttachment: Boolean, imageUri: Uri?, onSuccess: () -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            val result = repository.editMessage(messageId, newText, deleteAttachment, imageUri)
            _isLoading.value = false
            if (result.isSuccess) {
                loadTopic(topicId, 1)
                onSuccess()
            } else {
                _errorMessage.value = result.exceptionOrNull()?.message
            }
        }
    }

    /**
     * Has no success callback, so the only visible result is the reloaded page 1 or the error.
     */
    fun deleteMessage(messageId: Int, topicId: Int) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            val result = repository.deleteMessage(messageId)
            _isLoading.value = false
            if (result.isSuccess) {
                loadTopic(topicId, 1)
            } else {
                _errorMessage.value = result.exceptionOrNull()?.message
            }
        }
    }

    fun searchTopics(query: String) {
        // Queries shorter than 3 characters after trimming are ignored and the previous results
        // stay. The untrimmed query is what gets sent. An answer that comes after a newer search
        // has started is dropped.
        if (query.trim().length < 3) return
        latestQuery = query
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            val result = repository.search(query)
            _isLoading.value = false
            // Example: searching "abc" then "abcd"; when the "abc" answer arrives latestQuery is
            // "abcd", so it is discarded, though isLoading has already been cleared.
            if (query != latestQuery) return@launch
            if (result.isSuccess) {
                _searchResults.value = result.getOrNull() ?: emptyList()
            } else {
                // A failed search clears the results instead of leaving an older query's results
                // on screen.
                _searchResults.value = emptyList()
                _errorMessage.value = result.exceptionOrNull()?.message
            }
        }
    }

    /**
     * Stored apart from currentUserProfile so viewing another user never replaces the signed-in
     * user's profile; on failure the previously viewed profile stays.
     */
    fun viewUserProfile(userId: Int) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            val result = repository.getUserProfile(userId)
            _isLoading.value = false
            if (result.isSuccess) {
                _viewedProfile.value = result.getOrNull()
            } else {
                _errorMessage.value = result.exceptionOrNull()?.message
            }
        }
    }

    /**
     * Lets the UI consume a shown error so it is not shown again.
     */
    fun clearErrorMessage() {
        _errorMessage.value = null
    }
}
